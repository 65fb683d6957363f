/*
 * Scrolls its single child, which is wider than the row, sideways; the width beyond the row is the
 * menu. On lift or cancel it snaps fully open if dragged past half that width, else shut. While
 * disabled it neither intercepts nor handles touches.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A row whose content slides left to uncover the buttons behind it; it snaps open or closed on
 * release and does not slide while disabled.
 */
public class SlidingDeleteView extends HorizontalScrollView implements SwipeMenu {
    private boolean enable = true;

    public SlidingDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void close() {
        smoothScrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Example: child 1200 px and row 1000 px give a menu of 200; scrollX 120 is past 100,
            // so it opens to 200.
            int menuWidth = getChildAt(0).getWidth() - getWidth();
            smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
