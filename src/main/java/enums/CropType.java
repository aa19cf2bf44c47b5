package enums;

/**
 * A kind of face crop the detect service can return, by its service name.
 */
public final class CropType {
    private final String value;

    public CropType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
