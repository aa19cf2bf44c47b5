package api.service;

/**
 * A message with a title and a text.
 */
public final class ResultMessage {

    String title;
    String message;

    /**
     * Messages are dismissable unless this flag is cleared.
     */
    boolean dismissable = true;

    ResultMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Get the textual representation of a message.
     *
     * @return the textual representation of a message, or a default text if there is none.
     */
    public final String getMessage() {
        // Only the text has a fallback; the title may still be null.
        return message == null ? "Something went wrong!" : message;
    }
}
