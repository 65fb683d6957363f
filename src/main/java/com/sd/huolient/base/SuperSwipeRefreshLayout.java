/*
 * Lays out a header of fixed height above the first non-header child, both shifted down by offset,
 * and turns downward drags into a pull distance. onInterceptTouchEvent takes a gesture only once
 * the child can no longer scroll up and the finger has moved down past touchSlop. onTouchEvent
 * then clamps the travel to 0..2×headerHeight, moves the views and reports to the listener.
 * Releasing with offset at least headerHeight enters refreshing and calls onRefresh; otherwise
 * offset snaps to 0. While refreshing, touches are ignored until setRefreshing(false).
 */
package com.sd.huolient.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.sd.huolient.R;

/**
 * Pull-to-refresh container for one scrolling child. Pulling the child down from its top moves the
 * header in; releasing past the header height starts a refresh until setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    private final int touchSlop;
    private final int headerHeight;
    private View headerView;
    private View target;
    private OnPullRefreshListener listener;
    /**
     * When false, only the header moves and the child stays at the top.
     */
    private boolean targetScrollWithLayout = true;
    private boolean refreshing;
    private boolean dragging;
    /**
     * Last value sent to onPullEnable, so that callback fires only when the threshold is crossed.
     */
    private boolean pullEnabled;
    private float downY;
    /**
     * Drag origin, placed touchSlop below downY so the distance starts near 0 instead of jumping
     * by the slop.
     */
    private float startY;
    /**
     * Pull in pixels: 0 hides the header above the top, and headerHeight shows it fully.
     */
    private int offset;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
    }

    /**
     * Replaces any previous header; the new one is appended as a child and skipped by getTarget.
     */
    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
    }

    public void setTargetScrollWithLayout(boolean scrollWithLayout) {
        targetScrollWithLayout = scrollWithLayout;
        requestLayout();
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only moves the views; it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setOffset(refreshing ? headerHeight : 0);
    }

    /**
     * Cached, and looked up again once the cached child is no longer attached here; null when the
     * header is the only child.
     */
    private View getTarget() {
        if (target == null || target.getParent() != this) {
            target = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View child = getTarget();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View child = getTarget();
        if (child != null) {
            int childTop = top + (targetScrollWithLayout ? offset : 0);
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
        if (headerView != null) {
            // The header's bottom edge sits at top + offset. Example: headerHeight 150 and offset
            // 60 put the header at -90..60 and the child at 60.
            int headerTop = top + offset - headerHeight;
            headerView.layout(left, headerTop, left + headerView.getMeasuredWidth(), headerTop + headerHeight);
        }
    }

    private boolean canChildScrollUp() {
        View child = getTarget();
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        // While the child can still scroll up, downY follows the finger, so once it reaches its
        // top the slop is measured from there.
        if (canChildScrollUp()) {
            downY = ev.getY();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: touchSlop 24 and downY 100; at y 130 dragging starts with startY 124,
                // so the first distance is 6.
                if (!dragging && ev.getY() - downY > touchSlop) {
                    startY = downY + touchSlop;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Reached on DOWN only when no child took the event; returning true keeps the rest
                // of the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop) {
                    startY = downY + touchSlop;
                    dragging = true;
                }
                if (dragging) {
                    // Example: headerHeight 150 caps the distance at 300.
                    pull((int) Math.max(0, Math.min(ev.getY() - startY, 2 * headerHeight)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never triggers a refresh, even past the threshold.
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (release && offset >= headerHeight) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setOffset(0);
                }
                // Reset without a callback, so the next pull reports onPullEnable(true) again when
                // it crosses headerHeight.
                pullEnabled = false;
                return true;
        }
        return false;
    }

    private void pull(int distance) {
        setOffset(distance);
        if (listener == null) {
            return;
        }
        listener.onPullDistance(distance);
        boolean enable = distance >= headerHeight;
        if (enable != pullEnabled) {
            pullEnabled = enable;
            listener.onPullEnable(enable);
        }
    }

    private void setOffset(int offset) {
        // Skips the layout pass when the value is unchanged; onLayout applies the new offset.
        if (this.offset != offset) {
            this.offset = offset;
            requestLayout();
        }
    }

    public interface OnPullRefreshListener {

        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }
}
