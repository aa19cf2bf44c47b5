package res;

import com.ralnevio.facesdk.R;

/**
 * String resources of the capture screen.
 */
public final class Strings {
    public static final int fitFaceHint = R.string.hint_fit_face;
    public static final int followArrowHint = R.string.hint_follow_arrow;
    public static final int moveCloserHint = R.string.hint_move_closer;
    public static final int moveAwayHint = R.string.hint_move_away;
    public static final int processingHint = R.string.hint_processing;
    public static final int holdStillHint = R.string.hint_hold_still;
    public static final int turnHeadHint = R.string.hint_turn_head;
    public static final int lowBrightnessHint = R.string.hint_low_brightness;
    public static final int cameraErrorMessage = R.string.camera_error;
    public static final int hintTitle = R.string.onboarding_title;
    public static final int hintSubtitle = R.string.onboarding_subtitle;
    public static final int firstHint = R.string.onboarding_illumination;
    public static final int secondHint = R.string.onboarding_accessories;
    public static final int thirdHint = R.string.onboarding_camera_level;
    public static final int fourthHint = R.string.onboarding_hold_still;
}
