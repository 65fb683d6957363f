/*
 * A plain data holder with no logic: each field is reached only through its own accessors.
 * receiverId and timestamp have setters but no getters.
 */
package chat.model;

/**
 * One chat message. It also travels with an upload as its tag, so the upload callbacks know which
 * message to update.
 */
public class CallbackWrapper {
    private String id;
    private String mid;
    private String senderId;
    private String receiverId;
    private long timestamp;
    /**
     * One of SENDING, SENT or FAILED, and null until set.
     */
    private SendStatus status;
    private MessageType type;
    /**
     * type and content are set separately; nothing here checks that the content subclass matches
     * the type.
     */
    private MessageContent content;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public SendStatus getStatus() {
        return status;
    }

    public void setStatus(SendStatus status) {
        this.status = status;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
