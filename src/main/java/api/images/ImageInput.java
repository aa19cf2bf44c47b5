package api.images;

import java.util.List;

/**
 * A match request: the images (base64-encoded) whose faces are compared, each with each.
 */
public final class ImageInput {
    private final List<String> images;

    public ImageInput(List<String> images) {
        this.images = images;
    }

    public List<String> getImages() {
        return images;
    }
}
