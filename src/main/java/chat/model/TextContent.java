/*
 * A message body holding only the typed text.
 */
package chat.model;

public class TextContent extends MessageContent {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
