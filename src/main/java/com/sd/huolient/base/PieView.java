/*
 * Draws a wheel of equal sectors, one per item in data, coloured from COLORS in turn and labelled
 * with each name. startRotate resets the stop state and posts frame, which adds SPIN_STEP degrees
 * to angle and redraws every FRAME_MS. Once a target id is present, frame fixes stopAngle and
 * clamps each later step to it, so the wheel lands there, clears rotating and hands the matching
 * item to the listener. startRotate clears targetPrize, so setTargetPrize must be called after it;
 * release stops the loop.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sd.huolient.beans.PrizeItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: one coloured sector per prize, the pointer at the top. startRotate spins it until
 * the target prize is known, then it stops with that prize's sector under the pointer.
 */
public class PieView extends View {

    public interface OnRotateEndListener {
        void onRotateEnd(PrizeItemBean prize);
    }

    /**
     * Sector i uses COLORS[i % 6], so a seventh item repeats the first colour.
     */
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF7043, 0xFF66BB6A, 0xFF42A5F5, 0xFFAB47BC, 0xFFEC407A};
    private static final long FRAME_MS = 16;
    /**
     * Degrees per frame; at one frame each 16 ms that is roughly 1500 degrees a second.
     */
    private static final float SPIN_STEP = 24f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<PrizeItemBean> data = new ArrayList<>();
    private OnRotateEndListener listener;
    private String targetPrize;
    private boolean rotating;
    private float angle;
    /**
     * -1 means no stop point yet; frame sets it once per spin.
     */
    private float stopAngle = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!rotating) {
                return;
            }
            if (stopAngle < 0 && targetPrize != null && !data.isEmpty()) {
                // At least one more full turn, then the middle of the target sector at the top.
                float sweep = 360f / data.size();
                // Java's % keeps the sign of its left side, hence the +720. Example: 6 items,
                // target index 2, angle 100 gives (360 - 150 - 100 + 720) % 360 = 110, so stop =
                // 570, and 570 + 150 = 720 puts the target's middle at the top.
                float rest = (360f - (indexOf(targetPrize) * sweep + sweep / 2) - angle % 360f + 720f) % 360f;
                stopAngle = angle + 360f + rest;
            }
            // Clamping makes the final step land exactly on stopAngle, which the equality test
            // below relies on.
            angle = stopAngle >= 0 ? Math.min(stopAngle, angle + SPIN_STEP) : angle + SPIN_STEP;
            invalidate();
            if (angle == stopAngle) {
                rotating = false;
                if (listener != null) {
                    listener.onRotateEnd(data.get(indexOf(targetPrize)));
                }
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<PrizeItemBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
        invalidate();
    }

    public void setListener(OnRotateEndListener listener) {
        this.listener = listener;
    }

    public void setTargetPrize(String prizeId) {
        targetPrize = prizeId;
    }

    public void startRotate() {
        targetPrize = null;
        stopAngle = -1;
        rotating = true;
        // Drops any pending frame so a restart never runs two frame chains at once.
        removeCallbacks(frame);
        post(frame);
    }

    public void release() {
        rotating = false;
        removeCallbacks(frame);
    }

    private int indexOf(String prizeId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(prizeId)) {
                return i;
            }
        }
        // An unknown id falls back to the first sector, both for the stop point and for the prize
        // reported.
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (data.isEmpty() || size == 0) {
            return;
        }
        float sweep = 360f / data.size();
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        paint.setTextSize(size / 16f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            // Sector i starts at the top (-90°) turned by the wheel's angle.
            float start = -90f + angle + i * sweep;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(Color.BLACK);
            // Each label sits a third of size from the centre, along its sector's middle.
            canvas.drawText(data.get(i).getName(), oval.centerX() + (float) Math.cos(mid) * size / 3,
                    oval.centerY() + (float) Math.sin(mid) * size / 3, paint);
        }
    }
}
