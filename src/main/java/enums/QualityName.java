package enums;

/**
 * An image quality characteristic the detect service can check, by its service name.
 */
public final class QualityName {
    private final String value;

    public QualityName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
