/*
 * Builds a ResultMessage from either a file path or encoded data, and encoded data always wins
 * over a path.
 */
package api.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ImageRequestBuilder {
    private String filePath;
    private String encodedData;
    /**
     * Turns false once non-null encoded data is set and never turns back.
     */
    private boolean pathSource = true;

    @NonNull
    public final ResultMessage build() {
        ResultMessage message = new ResultMessage(filePath, encodedData);
        message.dismissable = pathSource;
        return message;
    }


    @NonNull
    public final ImageRequestBuilder setEncodedData(@Nullable String encodedData) {
        // Null is ignored, so earlier data and the source flag stay as they were.
        if (encodedData == null) return this;
        else pathSource = false;

        this.encodedData = encodedData;
        this.filePath = null;

        return this;
    }

    @NonNull
    public final ImageRequestBuilder setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
        // So setEncodedData("x") then setFilePath("p") still builds with a null path and
        // dismissable false.
        if (encodedData != null) {
            this.filePath = null;
        }

        return this;
    }
}
