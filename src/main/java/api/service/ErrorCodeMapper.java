package api.service;

abstract class ErrorCodeMapper {
    /**
     * Turns the match service's error code into the SDK's match error number (see
     * MatchServiceException). The service numbers its errors as the SDK does, so the number stays.
     */
    static int map(int serviceCode) {
        return serviceCode;
    }
}
