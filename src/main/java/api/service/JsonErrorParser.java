package api.service;

import org.json.JSONObject;

/**
 * Maps an error response body to an exception for the caller.
 */
abstract class JsonErrorParser {
    /**
     * Parses an error response to a proper exception.
     *
     * @param errorResponseBody A JSON object containing the result to parse
     * @return An exception to present specifying the error
     */
    protected abstract Exception parseError(JSONObject errorResponseBody);
}
