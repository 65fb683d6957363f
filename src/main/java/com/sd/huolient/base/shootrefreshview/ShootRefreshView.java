/*
 * Draws an arc in a square centred in the view, inset by the stroke width and shifted sideways by
 * offsetX; its sweep is 300 degrees times progress. pullProgress sets that sweep from the pull and
 * is ignored while refreshing. refreshing fixes a full 300-degree arc and turns its start with
 * elapsed time, redrawing each animation frame until reset clears all state.
 */
package com.sd.huolient.base.shootrefreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.sd.huolient.R;

/**
 * Pull-to-refresh header indicator: an arc that grows with the pull and spins while refreshing.
 */
public class ShootRefreshView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float offsetX;
    private float progress;
    private boolean refreshing;
    private long refreshStart;

    public ShootRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke 3 dp wide, converted to pixels by the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Shows the pull state; progress is clamped to 0..1, offsetX shifts the drawing. */
    public void pullProgress(float offsetX, float progress) {
        if (refreshing) {
            return;
        }
        this.offsetX = offsetX;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void refreshing() {
        refreshing = true;
        progress = 1f;
        refreshStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void reset() {
        refreshing = false;
        progress = 0f;
        offsetX = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f) {
            return;
        }
        // The stroke is centred on the oval, so insetting by its full width keeps it inside the
        // view when offsetX is 0.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2 + offsetX;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        float start = -90f;
        if (refreshing) {
            // 0.36 degrees per ms is one turn a second; after 250 ms the arc starts 90 degrees
            // further round.
            start += (SystemClock.uptimeMillis() - refreshStart) * 0.36f % 360f;
            // Requests the next frame, so the spin goes on for as long as refreshing stays true.
            postInvalidateOnAnimation();
        }
        canvas.drawArc(bounds, start, 300f * progress, false, paint);
    }
}
