package hints;

import com.ralnevio.facesdk.R;

/**
 * Hints shown after a refused liveness check, as string resources.
 */
public final class FeedbackHints {
    public static final int CAPTURE = R.string.feedback_capture;
    public static final int APPEARANCE = R.string.feedback_appearance;
}
