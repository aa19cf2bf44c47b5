/*
 * Sends HTTP requests for the service clients and turns each reply into a ServiceResponse with a
 * numbered CodedException. sendRequest checks the INTERNET permission, builds the request for the
 * given method, lets settings execute it with the request hook, then hands status and body to
 * parseResponse. parseResponse runs the subclass's validateResponse first and parseError second on
 * any JSON body, so subclasses decide what a well-formed and a failed reply look like.
 */
package api.service;

import android.Manifest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import listeners.RequestCallback;
import com.github.kevinsawicki.http.HttpRequest;
import utils.ContextHolder;
import utils.PermissionUtils;

abstract class BaseApiClient extends JsonErrorParser {
    protected final String baseUrl;
    protected final RequestCallback requestHook;
    protected final SessionSettings settings;

    protected BaseApiClient(String baseUrl, RequestCallback requestHook, SessionSettings settings) {
        this.baseUrl = baseUrl;
        this.requestHook = requestHook;
        this.settings = settings;
    }

    /**
     * Returns null when the reply counts as success. The emptiness test runs first, so an empty
     * body gives code 3 whatever the status; codes 1 and 2 and any code from validateResponse can
     * only come from status 200, 201 or 400.
     */
    final CodedException parseResponse(int statusCode, String response, boolean checkForError) {
        if (response == null || response.isEmpty()) {
            return new CodedException(3, "Empty service response");
        } else {
            JSONObject jsonObject = null;

            if (statusCode == 200 || statusCode == 201 || statusCode == 400) {
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    // With checkForError false, an unparsable body leaves jsonObject null and the
                    // reply counts as success.
                    if (checkForError) {
                        com.ralnevio.facesdk.SdkCore.getInstance().logger.error(e);
                        return new CodedException(1, e.getMessage());
                    }
                }

                if (jsonObject == null) {
                    return null;
                }

                CodedException wrongFormatException = validateResponse(jsonObject);
                if (wrongFormatException != null) {
                    return wrongFormatException;
                }

                Exception internalError = parseError(jsonObject);
                if (internalError != null) {
                    CodedException responseException = new CodedException(2, internalError.getMessage());
                    responseException.setInnerException(internalError);
                    return responseException;
                }

                return null;
            } else if (statusCode == 204) {
                return null;
            } else {
                // The raw body becomes the message: a 500 reply with body "oops" gives code 4 with
                // message "oops".
                return new CodedException(4, response);
            }
        }
    }

    protected abstract CodedException validateResponse(JSONObject content);

    final ServiceResponse sendRequest(String requestMethod, String url, Map headers, byte[] requestBody, boolean checkForError) {
        int statusCode = 0;
        String responseBody = null;
        CodedException error = null;

        boolean hasInternet = PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.INTERNET);
        if (!hasInternet)
            return new ServiceResponse(null, new CodedException(6, "Permission denied (missing INTERNET permission?)"));

        try {
            HttpRequest request;
            // Any other method string, misspelt ones included, is sent as POST.
            switch (requestMethod) {
                case "GET":
                    request = HttpRequest.get(url);
                    break;
                case "PUT":
                    request = HttpRequest.put(url);
                    break;
                case "DELETE":
                    request = HttpRequest.delete(url);
                    break;
                default:
                    request = HttpRequest.post(url);
            }

            // The map must hold the status under "statusCode" and the body under "response"; a map
            // without a status is handled as a transport failure, code 5.
            HashMap httpResponse = settings.execute(request, headers, requestBody, requestHook);
            if (!httpResponse.containsKey("statusCode")) {
                throw new HttpRequest.HttpRequestException(new IOException("Invalid response"));
            }

            statusCode = (Integer) httpResponse.get("statusCode");
            responseBody = (String) httpResponse.get("response");
            error = parseResponse(statusCode, responseBody, checkForError);
        } catch (HttpRequest.HttpRequestException httpException) {
            httpException.printStackTrace();
            com.ralnevio.facesdk.SdkCore.getInstance().logger.debug("Http error from URL: " + requestMethod + " " + url + " is " + httpException.getMessage());
            error = new CodedException(5, httpException.getMessage());
            error.setInnerException(httpException);
        } catch (Exception exception) {
            com.ralnevio.facesdk.SdkCore.getInstance().logger.error(exception);
        }

        return new ServiceResponse(responseBody, error, statusCode);
    }
}
