/*
 * Carries one HTTP exchange's outcome to the response parsers: the answer body, a status code, and
 * an error that they check first.
 */
package api.service;

final class ServiceResponse {
    final String body;
    final int statusCode;
    final CodedException error;

    /**
     * The status code defaults to 0 here.
     */
    ServiceResponse(String body, CodedException error) {
        this.body = body;
        this.error = error;
        statusCode = 0;
    }

    ServiceResponse(String body, CodedException error, int statusCode) {
        this.body = body;
        this.error = error;
        this.statusCode = statusCode;
    }
}
