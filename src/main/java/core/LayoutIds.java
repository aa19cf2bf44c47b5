package core;

import com.ralnevio.facesdk.R;

/**
 * Layout resources of the SDK's fragments.
 */
public final class LayoutIds {
    public static final int processingScreen = R.layout.processing_screen;
}
