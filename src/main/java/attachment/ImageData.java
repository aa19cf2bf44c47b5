package attachment;

import android.util.Base64;

/**
 * An encoded image (PNG, JPEG...) sent with a request.
 */
public final class ImageData {
    private final byte[] image;

    public ImageData(byte[] image) {
        this.image = image;
    }

    public String getBase64() {
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
