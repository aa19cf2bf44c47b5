package listeners;

/**
 * Told when a liveness video upload of a transaction has ended.
 */
public interface RequestListener {
    /**
     * @param success whether the service took the video (a 2xx status)
     */
    void onCompleted(String transactionId, boolean success);
}
