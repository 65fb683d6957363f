/*
 * The delivery state kept in each CallbackWrapper's status field.
 */
package chat.model;

public enum SendStatus {
    SENDING, SENT, FAILED
}
