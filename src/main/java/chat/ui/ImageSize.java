/*
 * Mutable width and height pair; ImageLoader copies both values into a view's layout params, so
 * they are pixels.
 */
package chat.ui;

public class ImageSize {
    private int width;   // 宽
    private int height;  // 高

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
