package api.resources;

import com.ralnevio.facesdk.R;

/**
 * Drawable resources of the SDK's views.
 */
public final class IconRes {
    public static final int placeholderIcon = R.drawable.placeholder_icon;
    public static final int animatedIcon = R.drawable.animated_icon;
}
