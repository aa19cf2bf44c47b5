/*
 * Holds the outcome of one detect request, built through the nested Builder. build() accepts any
 * combination of the two fields, including both null, so readers must check the exception and the
 * face list each for null.
 */
package detectresponse;

import android.graphics.Rect;

import java.util.List;

import errors.RequestException;

/**
 * The answer to a detect request: the faces found, or the exception that stopped the request.
 */
public final class DetectFacesResponse {
    private final RequestException exception;
    private final List<Rect> faces;

    private DetectFacesResponse(RequestException exception, List<Rect> faces) {
        this.exception = exception;
        // The list reference is kept as passed, so changes the caller makes to it afterwards show
        // through getFaces().
        this.faces = faces;
    }

    public RequestException getException() {
        return exception;
    }

    public List<Rect> getFaces() {
        return faces;
    }

    public static final class Builder {
        private RequestException exception;
        private List<Rect> faces;

        public Builder setException(RequestException exception) {
            this.exception = exception;
            return this;
        }

        public Builder setFaces(List<Rect> faces) {
            this.faces = faces;
            return this;
        }

        /**
         * Every call makes a new response from the builder's current fields, so one builder can
         * produce several responses.
         */
        public DetectFacesResponse build() {
            return new DetectFacesResponse(exception, faces);
        }
    }
}
