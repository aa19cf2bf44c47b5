/*
 * Immutable holder of a detect request's options: central-face-only, attributes, quality checks
 * and crop. Both lists are stored as passed, not copied, so later changes by the caller show
 * through here. Any field may be null.
 */
package params;

import java.util.List;

import enums.FaceAttribute;

/**
 * What the detect service should do besides finding faces.
 */
public final class ProcessParams {
    private final Boolean onlyCentralFace;
    private final List<FaceAttribute> attributes;
    private final List<QualityConfig> quality;
    private final CropParams crop;

    public ProcessParams(Boolean onlyCentralFace, List<FaceAttribute> attributes, List<QualityConfig> quality, CropParams crop) {
        this.onlyCentralFace = onlyCentralFace;
        this.attributes = attributes;
        this.quality = quality;
        this.crop = crop;
    }

    public Boolean getOnlyCentralFace() {
        return onlyCentralFace;
    }

    public List<FaceAttribute> getAttributes() {
        return attributes;
    }

    public List<QualityConfig> getQuality() {
        return quality;
    }

    public CropParams getCrop() {
        return crop;
    }
}
