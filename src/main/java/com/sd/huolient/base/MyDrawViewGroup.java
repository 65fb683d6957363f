/*
 * FrameLayout whose first child is dragged through ViewDragHelper, while the same drag stretches
 * the child's head_cover view between its measured height and twice that. The helper is created in
 * every constructor, and onInterceptTouchEvent and onTouchEvent feed it the touch stream; the
 * callback clamps positions and resizes the header. onFinishInflate must find both views before
 * measuring and layout, since those passes use contentView directly. The header's real height is
 * read only later through post, so until then 188 is the base.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sd.huolient.R;

public class MyDrawViewGroup extends FrameLayout {

    public View contentView;
    public View headCoverView;
    public ViewGroup.LayoutParams headLayoutParams;
    private ViewDragHelper dragHelper;
    /**
     * Base header height; it is replaced by head_cover's measured height once syncHeadHeight runs.
     */
    private int headHeight = 188;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            /**
             * 控制child能否被拖动
             */
            return child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A zero horizontal range keeps horizontal motion from passing the helper's touch-slop
            // check as a drag start.
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return 188;
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            /**
             * 水平方向不移动
             */
            //容错处理
            if (left < 0) {
                // Keeps the child inside the parent horizontally: left stays within 0..(parent
                // width − child width).
                left = 0;
            } else if (left > (getMeasuredWidth() - child.getMeasuredWidth())) {
                left = getMeasuredWidth() - child.getMeasuredWidth();
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            /**
             * 垂直方向，拖动时在头部原高度与其两倍之间调整头部高度
             */
            Log.e("mamz", "top="+top);
            Log.e("mamz", "dy="+dy);
            Log.e("mamz", "layoutParams.height="+headLayoutParams.height);
            // Applies dy only if the new height stays strictly between headHeight and twice it.
            // With base 188 and current 200, a dy of 10 gives 210 and is kept, but a step reaching
            // 376 or more, or 188 or less, is dropped whole.
            if(headLayoutParams.height+dy > headHeight && headLayoutParams.height+dy< headHeight*2){
                headLayoutParams.height += dy;
                headCoverView.setLayoutParams(headLayoutParams);
            }

            //容错处理
            if (top < 0) {
                // Top is held within 0..(parent measured height − child measured height); when the
                // child measures as tall as the parent this is always 0, so only the header grows.
                top = 0;
            } else if (top > (getMeasuredHeight() - child.getMeasuredHeight())) {
                top = getMeasuredHeight() - child.getMeasuredHeight();
            }
            Log.e("mamz", "after top="+top);
            return top;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
        }
    };

    public MyDrawViewGroup(@NonNull Context context) {
        super(context);
        setupDragHelper();
    }

    public MyDrawViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupDragHelper();
    }

    public MyDrawViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDragHelper();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyDrawViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupDragHelper();
    }

    private void setupDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    private void syncHeadHeight() {
        headHeight = headCoverView.getMeasuredHeight();
        // Resets the shared params to the measured height so later drags start from the actual
        // size.
        headLayoutParams.height = headHeight;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances any settle animation the helper is running and requests another frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);//取子VIew,下标从0开始
        headCoverView = contentView.findViewById(R.id.head_cover);
        headLayoutParams = headCoverView.getLayoutParams();
        post(() -> {
            syncHeadHeight();
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reuses the child's current left and top so a dragged offset survives relayout, while
        // sizing it to the parent's full bounds; no other children are laid out here.
        int left = contentView.getLeft();
        int top = contentView.getTop();
        contentView.layout(left, top, left + (r - l), top + (b - t));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }
}
