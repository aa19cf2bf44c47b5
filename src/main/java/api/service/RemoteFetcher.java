package api.service;

/**
 * Sends a CoreRequest to the face service and tells what it answered.
 */
interface RemoteFetcher {
    ResultMessage fetch(CoreRequest request);
}
