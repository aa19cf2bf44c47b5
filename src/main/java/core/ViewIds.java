package core;

import com.ralnevio.facesdk.R;

/**
 * View ids of the SDK's fragments.
 */
public final class ViewIds {
    public static final int progressBar = R.id.progress_bar;
}
