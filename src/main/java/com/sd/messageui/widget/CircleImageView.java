/*
 * Draws the image view's bitmap clipped to a circle. onMeasure stores the measured size and a
 * radius of half the shorter side. onDraw then builds a shader from the current bitmap, scales it
 * so the bitmap covers the whole view, and paints a circle centered in the view. A drawable that
 * is not a BitmapDrawable is not drawn at all.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {

    private float viewWidth, viewHeight, radius;
    private Paint paint = new Paint();
    private Matrix matrix;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    private BitmapShader createShader() {
        // Only a BitmapDrawable can be drawn; anything else gives no shader.
        if (!(getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two ratios makes the bitmap cover both dimensions. For example, a
        // 200x100 view with a 100x100 bitmap gives max(2, 1) = 2, so the bitmap becomes 200x200.
        // The shader is anchored at the top-left, so the overflow is cut from the right and
        // bottom.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    @Override
    public void onDraw(Canvas canvas) {
        BitmapShader shader = createShader();
        if (shader == null) {
            return;
        }
        paint.setShader(shader);
        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        radius = Math.min(viewWidth, viewHeight) / 2;
    }
}
