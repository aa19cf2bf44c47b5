/*
 * Plain mutable holder of one byte array and four strings.
 */
package api.service;

public final class RequestPayload {
    public byte[] data;
    public String name;
    public String tag;
    public String contentType;
    public String transactionId;
}
