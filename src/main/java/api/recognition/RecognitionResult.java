package api.recognition;

import java.util.List;

import exceptions.MatchFacesException;

/**
 * The answer to a match request: the compared pairs, or the exception that stopped the request.
 */
public final class RecognitionResult {
    private final MatchFacesException exception;
    private final List<ComparedPair> results;

    public RecognitionResult(MatchFacesException exception, List<ComparedPair> results) {
        this.exception = exception;
        this.results = results;
    }

    public MatchFacesException getException() {
        return exception;
    }

    public List<ComparedPair> getResults() {
        return results;
    }
}
