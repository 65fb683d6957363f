package chat.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The size a chat picture is shown at: its aspect ratio kept, the longer side 150dp and the shorter
 * at least 50dp.
 */
public class ImageSizeCalculator {

    public static ImageSize measure(Bitmap bitmap) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int max = (int) (150 * density);
        int min = (int) (50 * density);
        int w = Math.max(1, bitmap.getWidth());
        int h = Math.max(1, bitmap.getHeight());
        ImageSize size = new ImageSize();
        if (w >= h) {
            size.setWidth(max);
            size.setHeight(Math.max(min, max * h / w));
        } else {
            size.setHeight(max);
            size.setWidth(Math.max(min, max * w / h));
        }
        return size;
    }
}
