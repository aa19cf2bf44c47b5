package resources;

import com.ralnevio.facesdk.R;

/**
 * View ids of the liveness screen.
 */
public final class ViewIds {
    public static final int statusContainer = R.id.status_container;
}
