package enums;

/**
 * Screens of the liveness check that a configuration may name in its process steps.
 */
public enum ProcessStep {
    ONBOARDING_STEP,
    SUCCESS_STEP
}
