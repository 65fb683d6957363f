package chat.model;

/**
 * Base of every chat message body.
 */
public abstract class MessageContent {
}
