/*
 * An immutable value holding a detect request's image string, scenario, ProcessParams and tag, all
 * set once in the constructor. No field is checked, so any of them may be null.
 */
package params;

/**
 * A face detect request: the image (base64-encoded) and what to do with it.
 */
public final class DetectFacesRequest {
    private final String image;
    private final String scenario;
    private final ProcessParams processParams;
    private final String tag;

    public DetectFacesRequest(String image, String scenario, ProcessParams processParams, String tag) {
        this.image = image;
        this.scenario = scenario;
        this.processParams = processParams;
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public String getScenario() {
        return scenario;
    }

    public ProcessParams getProcessParams() {
        return processParams;
    }

    public String getTag() {
        return tag;
    }
}
