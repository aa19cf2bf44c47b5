package api.license;

/**
 * A licence to activate the core engine with: its bytes, and whether the engine should update it
 * (null leaves the engine's default).
 */
public final class LicenseInfo {
    private final byte[] data;
    private final Boolean update;

    public LicenseInfo(byte[] data, Boolean update) {
        this.data = data;
        this.update = update;
    }

    public byte[] getData() {
        return data;
    }

    public Boolean getUpdate() {
        return update;
    }
}
