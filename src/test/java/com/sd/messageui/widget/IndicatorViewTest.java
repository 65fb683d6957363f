/*
 * Checks that an indicator view with three dots, placed in a 100x20 parent, draws exactly once
 * when the parent goes through one measure, layout and draw pass.
 */
package com.sd.messageui.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndicatorViewTest {

    @Test
    public void itsDotsAreDrawnWithinItsParent() {
        Context context = RuntimeEnvironment.getApplication();
        // The counter is a one-element array so the anonymous subclass below can increment it.
        int[] draws = {0};
        IndicatorView dots = new IndicatorView(context) {
            @Override
            public void onDraw(Canvas canvas) {
                draws[0]++;
                super.onDraw(canvas);
            }
        };
        dots.setIndicatorCount(3);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(dots, 100, 20);
        // Exact 100x20 specs match the child's layout size, so the child gets a nonzero area and
        // is not skipped when drawing.
        parent.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 20);
        parent.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        // One parent draw onto a bitmap canvas should reach `onDraw` exactly once.
        assertEquals(1, draws[0]);
    }
}
