package res;

import com.ralnevio.facesdk.R;

/**
 * View ids of the capture screen's fragment containers.
 */
public final class Ids {
    public static final int cameraContainer = R.id.camera_layout;
    public static final int uiContainer = R.id.ui_container;
}
