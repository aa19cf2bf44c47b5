package res;

import com.ralnevio.facesdk.R;

/**
 * Dimension resources of the capture screen.
 */
public final class Dimens {
    public static final int cameraLayoutOffset = R.dimen.camera_layout_offset;
}
