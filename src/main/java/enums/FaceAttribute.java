package enums;

/**
 * A face attribute the detect service can evaluate, by the name the service knows it under.
 */
public final class FaceAttribute {
    private final String value;

    public FaceAttribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
