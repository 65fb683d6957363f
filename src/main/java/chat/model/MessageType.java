/*
 * The kind of a chat message, set alongside its content on CallbackWrapper.
 */
package chat.model;

public enum MessageType {
    TEXT, IMAGE, AUDIO, VIDEO, FILE
}
