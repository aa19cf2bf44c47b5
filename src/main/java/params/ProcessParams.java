package params;

import java.util.List;

/**
 * What the detect service should do besides finding faces.
 */
public final class ProcessParams {
    private final Boolean onlyCentralFace;
    private final List attributes;
    private final List quality;
    private final CropParams crop;

    /**
     * @param attributes FaceAttribute items
     * @param quality    QualityConfig items
     */
    public ProcessParams(Boolean onlyCentralFace, List attributes, List quality, CropParams crop) {
        this.onlyCentralFace = onlyCentralFace;
        this.attributes = attributes;
        this.quality = quality;
        this.crop = crop;
    }

    public Boolean getOnlyCentralFace() {
        return onlyCentralFace;
    }

    public List getAttributes() {
        return attributes;
    }

    public List getQuality() {
        return quality;
    }

    public CropParams getCrop() {
        return crop;
    }
}
