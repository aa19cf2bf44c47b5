/*
 * Keeps the host's overrides in three EnumMaps and checks them on each lookup. A setter replaces
 * any earlier value for the same key. Colours and images fall back to the key's defaultColor or
 * defaultImage resource. Fonts are applied only when overridden, so a view with no font override
 * keeps its current typeface.
 */
package model;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.EnumMap;
import java.util.Map;

import enums.CustomizationColor;
import enums.CustomizationFont;
import enums.CustomizationImage;

/**
 * The host's look of the SDK's screens: colours, images and fonts it sets; whatever it leaves
 * keeps the SDK's own.
 */
public final class SdkState {
    private final Map<CustomizationColor, Integer> colors = new EnumMap<>(CustomizationColor.class);
    private final Map<CustomizationImage, Integer> images = new EnumMap<>(CustomizationImage.class);
    private final Map<CustomizationFont, Integer> fonts = new EnumMap<>(CustomizationFont.class);

    public SdkState setColor(CustomizationColor key, int color) {
        colors.put(key, color);
        return this;
    }

    /**
     * @param drawable a drawable resource
     */
    public SdkState setImage(CustomizationImage key, int drawable) {
        images.put(key, drawable);
        return this;
    }

    /**
     * @param font a font resource
     */
    public SdkState setFont(CustomizationFont key, int font) {
        fonts.put(key, font);
        return this;
    }

    public int getColor(CustomizationColor key, Resources resources) {
        Integer color = colors.get(key);
        // An override is a ready colour value. The fallback is a colour resource, resolved against
        // the given Resources with no theme.
        return color != null ? color : ResourcesCompat.getColor(resources, key.defaultColor, null);
    }

    public void applyBackgroundColor(View view, Resources resources, CustomizationColor key) {
        view.setBackgroundColor(getColor(key, resources));
    }

    public void applyImage(ImageView view, Resources resources, CustomizationImage key) {
        view.setImageDrawable(ResourcesCompat.getDrawable(resources, image(key), null));
    }

    public void applyButtonImage(View button, Resources resources, CustomizationImage key) {
        button.setBackground(ResourcesCompat.getDrawable(resources, image(key), null));
    }

    private int image(CustomizationImage key) {
        Integer drawable = images.get(key);
        // Overrides and defaults are both drawable resource ids, so applyImage and
        // applyButtonImage resolve either one the same way.
        return drawable != null ? drawable : key.defaultImage;
    }

    public void applyLabelFont(CustomizationFont key, Context context, TextView label) {
        Integer font = fonts.get(key);
        // With no font override the label is left as it is, not reset to some default typeface.
        if (font != null) {
            label.setTypeface(ResourcesCompat.getFont(context, font));
        }
    }

    public void applyButtonFont(CustomizationFont key, Context context, TextView button) {
        // Buttons use the same font lookup as labels.
        applyLabelFont(key, context, button);
    }
}
