/*
 * An immutable holder for a detect request's crop options: the crop type, a pad colour, a target
 * size and whether to return the original rectangle. All fields are boxed, and none is checked for
 * null.
 */
package params;

import android.util.Size;

import enums.CropType;

public final class CropParams {
    private final CropType type;
    private final Integer padColor;
    private final Size size;
    private final Boolean returnOriginalRect;

    public CropParams(CropType type, Integer padColor, Size size, Boolean returnOriginalRect) {
        this.type = type;
        this.padColor = padColor;
        this.size = size;
        this.returnOriginalRect = returnOriginalRect;
    }

    public CropType getType() {
        return type;
    }

    public Integer getPadColor() {
        return padColor;
    }

    public Size getSize() {
        return size;
    }

    public Boolean getReturnOriginalRect() {
        return returnOriginalRect;
    }
}
