/*
 * Draws a row of round page dots, one for each counted page, with the dot at currentIndex in the
 * selected color. Dot colors, size in dp and alignment come from styled attributes.
 * setCurrentIndicator moves the highlight and sends a message to a handler, which calls invalidate
 * on the thread that created the view. setIndicatorCount does not redraw by itself, so a new count
 * appears at the next draw.
 */
package com.sd.messageui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sd.huolient.R;

public class IndicatorView extends LinearLayout {

    private int normalColor = Color.rgb(0, 0, 0);
    private int selectedColor = Color.rgb(0, 0, 0);
    private int dotSize = 0;
    private int alignment = 0;
    private int count = 0;
    private int currentIndex = 0;
    /**
     * Built with the no-argument constructor, this handler is bound to the looper of the thread
     * that constructs the view. The invalidate for message 0x12 therefore runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x12:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless drawing is enabled, and the dots are drawn there.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            // The indices are positions in the R.styleable.IndicatorView array: 0 is alignment, 1
            // is normal color, 2 is selected color and 3 is dot size. The dot size is read as an
            // integer in dp and converted to pixels once here.
            normalColor = types.getColor(1, Color.rgb(0, 0, 0));
            selectedColor = types.getColor(2, Color.rgb(0, 0, 0));
            dotSize = dipToPx(context, types.getInt(3, 0));
            alignment = types.getInt(0, 0);
            types.recycle();
        }
    }

    public IndicatorView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public int dipToPx(Context context, int dip) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 6 dp at density
        // 2.75 gives 16.5 + 0.5 = 17.
        return (int) (dip * density + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int bgWidth = getWidth();
        int bgHeight = getHeight();
        int dotSize = this.dotSize;
        // The total row width is count dots with a one-dot gap between neighbours, that is (2 ×
        // count − 1) × dotSize. For example, 3 dots of 10 px span 50 px, so in a 200 px view
        // centered dots start at 75, 95 and 115.
        int contentWidth = count * 2 - 1;
        contentWidth = contentWidth * dotSize;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (i == currentIndex) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }
                int mLeft = (bgWidth - contentWidth) / 2 + i * 2 * dotSize;
                int mTop = (bgHeight - dotSize) / 2;
                // Alignment 1 starts at the left edge, and 2 ends flush with the right edge. Any
                // other value keeps the centered position computed above.
                switch (alignment) {
                    case 0:
                        mLeft = (bgWidth - contentWidth) / 2 + i * 2 * dotSize;
                        break;
                    case 1:
                        mLeft = i * 2 * dotSize;
                        break;
                    case 2:
                        mLeft = (bgWidth - contentWidth) + i * 2 * dotSize;
                        break;
                }
                int mRight = mLeft + dotSize;
                int mBottom = mTop + dotSize;
                RectF rectF = new RectF(mLeft, mTop, mRight, mBottom);
                canvas.drawOval(rectF, paint);
            }
        }
    }

    public void setCurrentIndicator(int index) {
        currentIndex = index;
        handler.sendEmptyMessage(0x12);
    }

    public void setIndicatorCount(int count) {
        this.count = count;
    }
}
