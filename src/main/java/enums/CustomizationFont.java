package enums;

/**
 * Texts whose font a host may customise.
 */
public enum CustomizationFont {
    ONBOARDING_SCREEN_TITLE_LABEL,
    ONBOARDING_SCREEN_SUBTITLE_LABEL,
    ONBOARDING_SCREEN_MESSAGE_LABELS,
    ONBOARDING_SCREEN_START_BUTTON
}
