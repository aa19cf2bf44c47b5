/*
 * Pairs each customisable colour with a colour resource of the SDK as its default. Two constants,
 * ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT and ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, share
 * R.color.text_secondary.
 */
package enums;

import com.ralnevio.facesdk.R;

/**
 * Colours a host may customise, each with the SDK's own colour as default.
 */
public enum CustomizationColor {
    CAMERA_SCREEN_BACKGROUND(R.color.face_overlay),
    CAMERA_SCREEN_OVAL(R.color.oval_fit_face),
    PROCESSING_SCREEN_BACKGROUND(R.color.processing_background),
    PROCESSING_SCREEN_PROGRESS(R.color.processing_progress),
    ONBOARDING_SCREEN_BACKGROUND(R.color.onboarding_background),
    ONBOARDING_SCREEN_START_BUTTON_BACKGROUND(R.color.button_background),
    ONBOARDING_SCREEN_START_BUTTON_TITLE(R.color.button_text),
    ONBOARDING_SCREEN_TITLE_LABEL_TEXT(R.color.text_primary),
    ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT(R.color.text_secondary),
    ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT(R.color.text_secondary);

    /**
     * This is an R.color resource id, not an ARGB value, so it has to be resolved through the
     * app's resources before it can be drawn.
     */
    public final int defaultColor;

    CustomizationColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }
}
