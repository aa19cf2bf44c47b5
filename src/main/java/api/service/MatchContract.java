package api.service;

import api.images.ImageInput;
import api.recognition.RecognitionResult;

/**
 * Compares the faces of a request's images. Failures come back inside the result.
 */
interface MatchContract {
    RecognitionResult match(ImageInput request);
}
