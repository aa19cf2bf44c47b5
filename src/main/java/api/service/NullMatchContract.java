package api.service;

import api.images.ImageInput;
import api.recognition.RecognitionResult;

/**
 * Matcher that does nothing: every match returns null.
 */
final class NullMatchContract implements MatchContract {
    @Override
    public RecognitionResult match(ImageInput request) {
        return null;
    }
}
