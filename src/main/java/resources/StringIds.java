package resources;

import com.ralnevio.facesdk.R;

/**
 * String resources of the liveness screen.
 */
public final class StringIds {
    public static final int hintInitial = R.string.hint_fit_face;
    public static final int hintSessionStarted = R.string.hint_session_started;
    public static final int resultFailedTitle = R.string.result_failed_title;
    public static final int resultFailedMessage = R.string.result_failed_message;
}
