package api.service;

/**
 * Receives the start of a liveness transaction, on the main looper.
 */
public interface ProcessCallback {
    void onProcessResult(TransactionResponse response);
}
