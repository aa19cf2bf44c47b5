package api.service;

import detectresponse.DetectFacesResponse;
import params.DetectFacesRequest;

/**
 * Detects faces in the image of a request. Failures come back inside the response.
 */
interface DetectContract {
    DetectFacesResponse detect(DetectFacesRequest request);
}
