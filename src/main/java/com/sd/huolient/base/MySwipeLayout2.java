/*
 * onInterceptTouchEvent decides whether a downward drag belongs to this layout; onTouchEvent then
 * moves the first child and reports the distance. distance is shared state: only moveContent
 * writes it, and it is read on release to choose between refresh and cancel. While refreshing,
 * both touch methods return false, so the children get every touch and the content stays shifted
 * until stopRefresh resets it.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.sd.huolient.globalstatic.BaseActivity;

import app.util.DisplayUtils;

/**
 * Pull-down-to-refresh around its first child. A pull starts only while the host activity's
 * content is at its top; the first child follows the finger at half speed, and a release past
 * 125dp refreshes until stopRefresh.
 */
public class MySwipeLayout2 extends FrameLayout {

    public interface PullRefreshListener {
        void onPull(int distance);

        void onRefresh();

        void onCancel();
    }

    private PullRefreshListener listener;
    /**
     * The minimum downward travel before the drag is taken from the children.
     */
    private final int touchSlop;
    /**
     * 125dp in pixels; it is compared with the content's offset, not the finger's travel.
     */
    private final int refreshDistance;
    private float startY;
    private int distance;
    private boolean dragging;
    private boolean refreshing;

    public MySwipeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = DisplayUtils.dpToPx(context, 125f);
    }

    public void setOnPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        moveContent(0);
    }

    private boolean atTop() {
        // Any context other than a BaseActivity counts as always at the top.
        return !(getContext() instanceof BaseActivity) || ((BaseActivity) getContext()).getTopOffset() == 0;
    }

    private void moveContent(int y) {
        distance = y;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !atTop()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop claims the gesture; an upward move leaves
                // it with the children.
                if (ev.getY() - startY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // A down reaching here means no child took it, so this layout takes the whole
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content moves half the finger's travel and never above its rest position: a
                // 300px pull offsets it 150px.
                moveContent(Math.max(0, (int) (ev.getY() - startY) / 2));
                if (listener != null) {
                    listener.onPull(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With refreshDistance at 250px the finger has to travel 500px; the content then
                // stays where it is until stopRefresh.
                if (distance >= refreshDistance) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveContent(0);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
