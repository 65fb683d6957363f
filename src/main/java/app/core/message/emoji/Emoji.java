package app.core.message.emoji;

/**
 * One key of the emoji panel; id 0 is the delete key.
 */
public class Emoji {
    private final int id;
    private final String content;

    public Emoji(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
