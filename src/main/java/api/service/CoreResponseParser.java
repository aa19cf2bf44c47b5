/*
 * Checks a reply from the core, read by CoreResponseReader, and wraps it into a ServiceResponse
 * carrying the body and a numbered CodedException.
 */
package api.service;

import org.json.JSONObject;

/**
 * Turns a core response into a ServiceResponse. The body is handed back even when an error is
 * set, so callers can still inspect it.
 */
abstract class CoreResponseParser extends JsonErrorParser {
    protected CoreResponseParser() {
    }

    protected CoreResponseParser(int ignored) {
    }

    /**
     * Codes: 9 for a missing reply or a nonzero core code other than 5, 8 for core code 5, 3 for
     * an empty body, 1 for unparsable JSON, 2 for an error found by parseError.
     */
    final ServiceResponse parseCoreResponse(String responseString) {
        CodedException error = null;
        String body = null;
        CoreResponse coreResponse = CoreResponseReader.read(responseString);
        if (coreResponse == null)
            return new ServiceResponse(null, new CodedException(9, "Empty core response object"));

        // Core code 5 is the one failure whose body is dropped.
        if(coreResponse.code == 5) {
            return new ServiceResponse(null, new CodedException(8, "something wrong with license"));
        } else if (coreResponse.code != 0) {
            error = new CodedException(9, "error code from core: " + coreResponse.code + " with response: " + coreResponse.body);
            if (coreResponse.body != null && !coreResponse.body.isEmpty()) {
                body = coreResponse.body;
            }

            return new ServiceResponse(body, error);
        }

        // With core code 0, an empty body gives code 3 but is still returned as is, null or empty.
        if (coreResponse.body == null || coreResponse.body.isEmpty()) {
            error = new CodedException(3, "Empty core response");
        } else {
            JSONObject json;
            try {
                json = new JSONObject(coreResponse.body);
            } catch (Exception e) {
                com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
                return new ServiceResponse(coreResponse.body,
                        new CodedException(1, e.getMessage()));
            }

            Exception responseError = parseError(json);
            if (responseError != null) {
                error = new CodedException(2, responseError.getMessage());
                error.setInnerException(responseError);
            }
        }

        body = coreResponse.body;
        return new ServiceResponse(body, error);
    }
}
