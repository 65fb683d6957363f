/*
 * Shows an image through a matrix that the user can pinch-zoom. On the first global layout that
 * has a drawable, the image is translated so its center sits at the view center. After that, every
 * touch goes to a scale gesture detector, whose callbacks post-scale the shared drawMatrix around
 * the view center. Steps that would exceed MAX_SCALE, or reach 0.8 of MIN_SCALE or less, are
 * ignored, and a gesture that ends below MIN_SCALE is scaled back up to it. The layout listener is
 * added on attach and removed on detach.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener {

    private static float MIN_SCALE = 1.0f;

    private static int MAX_SCALE = 5;
    private boolean firstLayout = true;

    private ScaleGestureDetector scaleDetector;
    private Context context;
    private Matrix drawMatrix;

    public PhotoView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public static float readScale(PhotoView imageView) {
        return imageView.getScale();
    }

    public static int getMaxScale() {
        return MAX_SCALE;
    }

    public static float getMinScale() {
        return MIN_SCALE;
    }

    public static Matrix getDrawMatrix(PhotoView view) {
        return view.drawMatrix;
    }

    /**
     * Reads only MSCALE_X. This class only applies uniform scales and translations to the matrix,
     * so the X scale stands for the zoom level.
     */
    private float getScale() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void initialize() {
        drawMatrix = new Matrix();
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(this.context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float scale = scaleGestureDetector.getScaleFactor();
                float finallScale = scale * readScale(PhotoView.this);
                // For example, at zoom 4.5 a factor of 1.2 would give 5.4, which is more than 5,
                // so the step is dropped. At 1.0 a factor of 0.75 gives 0.75, which is at most
                // 0.8, and is dropped, while 0.85 is applied, so the image can shrink a little
                // below 1.0 during the gesture.
                if (finallScale > getMaxScale() || finallScale <= getMinScale() * 0.8) {
                    // Returning true still marks the factor as handled, so the detector measures
                    // the next factor from this event and the rejected change is not accumulated.
                    return true;
                }
                getDrawMatrix(PhotoView.this).postScale(scale, scale, getWidth() / 2, getHeight() / 2);      // 缩放的中心点一直是在控件中间
                setImageMatrix(getDrawMatrix(PhotoView.this));
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                // For example, a gesture ending at 0.9 applies 1.0 / 0.9 ≈ 1.11, which brings
                // MSCALE_X back to 1.0.
                float scale = readScale(PhotoView.this);
                if (scale < getMinScale()) {
                    float max = getMinScale() / scale;
                    getDrawMatrix(PhotoView.this).postScale(max, max, getWidth() / 2, getHeight() / 2);
                    setImageMatrix(getDrawMatrix(PhotoView.this));
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach limits the layout callback to
        // the time the view is attached to a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        // Centering happens only on the first global layout that has a drawable. The flag is
        // cleared after the drawable check, so a drawable set later is still centered.
        if (firstLayout) {
            int w = getWidth();
            int h = getHeight();
            Drawable drawable = getDrawable();
            int dw, dh;
            if (drawable == null) return;
            firstLayout = false;
            dw = drawable.getIntrinsicWidth();
            dh = drawable.getIntrinsicHeight();
            // Integer division is used here: a 1080 px wide view and a 500 px wide image give 540
            // − 250 = 290.
            drawMatrix.postTranslate(w / 2 - dw / 2, h / 2 - dh / 2);       // 平移图片至控件中间
            // MIN_SCALE is 1.0, so this step leaves the matrix unchanged and the image starts at
            // its intrinsic size whatever the view size.
            drawMatrix.postScale(MIN_SCALE, MIN_SCALE, w / 2, h / 2);       // 缩放图片(缩放为最小宽高)
            setImageMatrix(drawMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the scale detector sees touches, so there is no panning or tap handling, and the
        // detector's return value is what the view reports as consumed.
        return scaleDetector.onTouchEvent(event);
    }
}
