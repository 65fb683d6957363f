/*
 * setOriginalInfo stores a thumbnail's size and screen position. transformIn, which must come
 * after it, scales and shifts the view onto that rectangle and then animates it back to its own
 * place over 300 ms.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image view that grows out of a thumbnail's place on screen until it fills itself.
 */
public class SmoothImageView extends AppCompatImageView {

    private int originalWidth;
    private int originalHeight;
    private int originalX;
    private int originalY;

    public SmoothImageView(Context context) {
        super(context);
    }

    public void setOriginalInfo(int width, int height, int x, int y) {
        originalWidth = width;
        originalHeight = height;
        originalX = x;
        originalY = y;
    }

    public void transformIn() {
        // Posted so that it runs after layout, when the view's size and screen location are known.
        post(() -> {
            // Before layout the size is zero and the scale factors would be infinite, so the
            // animation is skipped.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            // With the pivot at the top-left, scaling and translating both line up on the
            // thumbnail's corner.
            setPivotX(0);
            setPivotY(0);
            // For example, a 200 px wide thumbnail over a 1000 px wide view starts at scale 0.2.
            setScaleX(originalWidth / (float) getWidth());
            setScaleY(originalHeight / (float) getHeight());
            setTranslationX(originalX - location[0]);
            setTranslationY(originalY - location[1]);
            animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
        });
    }
}
