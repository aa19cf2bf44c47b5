/*
 * Collects an optional MatchFacesException and a list of compared pairs, then passes both to a new
 * RecognitionResult. Each setter returns the builder so calls can be chained, and any field left
 * unset reaches the result as null.
 */
package matchresponse;

import java.util.List;

import api.recognition.ComparedPair;
import api.recognition.RecognitionResult;
import exceptions.MatchFacesException;

public final class MatchFacesResponseBuilder {
    private MatchFacesException exception;
    private List<ComparedPair> results;

    public MatchFacesResponseBuilder setException(MatchFacesException exception) {
        this.exception = exception;
        return this;
    }

    public MatchFacesResponseBuilder setResults(List<ComparedPair> results) {
        this.results = results;
        return this;
    }

    public RecognitionResult build() {
        // Each call makes a new result from the current fields, and the list is passed as it
        // stands.
        return new RecognitionResult(exception, results);
    }
}
