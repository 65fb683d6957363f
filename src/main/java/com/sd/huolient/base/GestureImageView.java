/*
 * Image view that is moved and scaled by resetting its frame directly from touch events a caller
 * passes in. handleDrag shifts it by each move's delta, and handlePinch grows or shrinks it by a
 * fixed 5% step per side whenever the two-finger distance changes. Neither method is hooked to
 * touch dispatch here, so the caller must forward the same MotionEvent stream to them. lastX/lastY
 * and lastDistance carry the previous sample between calls, so ACTION_DOWN or ACTION_POINTER_DOWN
 * must arrive before moves for the deltas to mean anything.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GestureImageView extends AppCompatImageView {

    private float lastX;
    private float lastY;
    private float lastDistance;

    private float currentX;
    private float currentY;
    private float currentDistance;

    private float zoomStep = 0.05f;

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Type 0 grows the frame by zoomStep of its size on every side, but only while its width is
     * below three screen widths (on a 1080 px screen it stops once the width reaches 3240). Type 1
     * shrinks it the same way: for example, width 100 loses 5 per side because 100 > 5*2+50 = 60.
     */
    private void zoom(float zoomStep, int type) {
        switch (type) {
            case 0:  // 放大
                if (this.getWidth() < getContext().getResources().getDisplayMetrics().widthPixels*3) {
                    this.setFrame(this.getLeft() - (int) (this.getWidth()*zoomStep),
                            this.getTop() - (int)(this.getHeight()*zoomStep),
                            this.getRight() + (int) (this.getWidth()*zoomStep),
                            this.getBottom() + (int)(this.getHeight()*zoomStep));
                }
                break;
            case 1:  // 缩小
                if (this.getWidth() > (int)(this.getWidth()*zoomStep)*2 + 50) {
                    this.setFrame(this.getLeft() + (int)((this.getWidth()*zoomStep)),
                            this.getTop() + (int) (this.getHeight()*zoomStep),
                            this.getRight() - (int)(this.getWidth()*zoomStep),
                            this.getBottom() - (int) (this.getHeight()*zoomStep));
                }
                break;
        }
    }

    public void handleDrag(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = motionEvent.getX();
                currentY = motionEvent.getY();
                //移动图片位置
                translate((int) (currentX - lastX), (int) (currentY - lastY));
                // Storing the current point makes each move apply only the change since the
                // previous event, not since the first touch.
                lastX = currentX;
                lastY = currentY;
                break;
        }
    }

    public void handlePinch(MotionEvent event) {
        try {
            // Index 1 needs a second pointer; the catch below swallows the
            // IllegalArgumentException thrown when it is missing.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastDistance = (float) Math.sqrt(x * x + y * y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentDistance = (float) Math.sqrt(x * x + y * y);
                    float distanceOffset = currentDistance - lastDistance;
                    if (distanceOffset > 0) {
                        zoom(zoomStep, 0);        //距离差>0， 放大图片
                    } else if (distanceOffset < 0) {
                        zoom(zoomStep, 1);        //距离差<0， 缩小图片
                    } else if (distanceOffset == 0) {
                        return;
                    }
                    // Only the direction of the change matters, not its size: any growth of the
                    // distance applies one full step, so the zoom speed follows the event rate.
                    lastDistance = currentDistance;
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void translate(int offsetX, int offsetY) {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        this.setFrame(offsetX + this.getLeft(), offsetY + this.getTop(), offsetX + this.getRight(), offsetY + this.getBottom());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
