/*
 * Single-method callback through which a ResultMessage is passed to its receiver.
 */
package api.service;

public interface MessageCallback {
    void onMessage(ResultMessage message);
}
