package enums;

/**
 * How the person proves liveness: by turning the head to target sectors (active) or by holding still
 * (passive).
 */
public enum LivenessType {
    ACTIVE,
    PASSIVE
}
