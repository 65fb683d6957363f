/*
 * One Robolectric test for PhotoActivity. It saves two blank PNGs of different sizes, then opens
 * the viewer on the second with the tapped thumbnail's location and size as extras. It checks that
 * the SmoothImageView placed as the content's first child shows the 120x80 bitmap.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.sd.messageui.widget.SmoothImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * Saves a blank bitmap of the given size as PNG in the cache dir and returns its path; the
     * size is all that tells the pictures apart.
     */
    private static String savePicture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void showsThePictureAtThePositionTapped() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(savePicture("first.png", 40, 40));
        images.add(savePicture("second.png", 120, 80));
        // Position 1 selects the second path in "images"; the location and size extras describe
        // the tapped thumbnail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("images", images).putExtra("position", 1)
                .putExtra("locationX", 10).putExtra("locationY", 200).putExtra("width", 60).putExtra("height", 40);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        SmoothImageView view = (SmoothImageView) content.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 120x80 matches second.png, not the 40x40 first.png, so the viewer opened the tapped
        // position.
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }
}
