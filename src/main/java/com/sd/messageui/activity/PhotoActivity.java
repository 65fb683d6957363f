/*
 * Shows one local image full screen, read from the file path at the requested index of a path list
 * passed in the launching intent. onCreate first reads the list, the index and the thumbnail's
 * screen position and size from the extras. It hands those bounds to a SmoothImageView before
 * starting its transform-in, and makes that view the whole content. Only then does it decode the
 * file into a bitmap and set it on the view.
 */
package com.sd.messageui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.messageui.widget.SmoothImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {

    private SmoothImageView imageView;
    private ArrayList<String> images;
    private int position;
    /**
     * Screen position and size of the source thumbnail; each is 0 when its extra is absent, and
     * all four go to setOriginalInfo in width, height, x, y order.
     */
    private int locationX;
    private int locationY;
    private int width;
    private int height;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        // The cast is unchecked, so the extra must hold an ArrayList of file paths, and position
        // must index into it.
        images = (ArrayList<String>) getIntent().getSerializableExtra("images");
        position = getIntent().getIntExtra("position", 0);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        imageView = new SmoothImageView(this);
        // Start the enter transition from the thumbnail's on-screen bounds
        imageView.setOriginalInfo(width, height, locationX, locationY);
        imageView.transformIn();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        // Declared outside the try so the finally block can close it; it stays null when opening
        // the file throws, which the null check covers.
        FileInputStream in = null;
        try {
            in = new FileInputStream(images.get(position));
            Bitmap bm = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bm);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
