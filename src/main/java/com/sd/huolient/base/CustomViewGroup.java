/*
 * Holds one child view, which the group drags with one finger through ViewDragHelper and
 * pinch-scales with two fingers through ScaleGestureDetector. Both paths update the shared
 * offsetX, offsetY, childWidth and childHeight, clamp them so the child keeps covering a window
 * set by minX, minY, rangeX and rangeY, then re-measure and re-lay out the child from those
 * fields. targetView is taken from the first inflated child and must exist before setup, measuring
 * or layout run. Setup supplies the window, the initial size and which axis may be dragged.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class CustomViewGroup extends ViewGroup {
    private View targetView;
    private ViewDragHelper dragHelper;
    private int offsetX;
    private int offsetY;
    private int childWidth;
    private int childHeight;
    /**
     * Set to 100 by setup and reported to ViewDragHelper as the drag range of the movable axis
     * only.
     */
    private int dragRange;
    /**
     * Together with minX and minY, these describe the window that the child must always cover.
     */
    private int rangeX;
    private int rangeY;
    private int minX;
    private int minY;
    private boolean vertical;
    public int viewWidth = 1920;
    public int viewHeight = 2560;

    private ScaleGestureDetector scaleDetector;
    /**
     * Time the last pinch ended; single-finger events within 300 ms of it are not used for
     * dragging.
     */
    private long mLastScaleTime;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Set after the first measure pass; from then on, measuring uses the stored child size instead
     * of re-deriving it from the parent's specs.
     */
    private boolean sizeInitialized = false;
    private float baseScale = 1.0f;
    private float curScale = 1.0f;


    public CustomViewGroup(Context context) {
        super(context);
        init(context);
    }

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateSize() {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    private void init(Context context) {
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Posted, so the width and height are read later on the UI thread rather than now; until
        // it runs, viewWidth and viewHeight keep their initial values.
        this.post(() -> updateSize());
    }

    private OriginCallback originCallback;

    private void setOriginCallBack(OriginCallback callBack) {
        originCallback = callBack;
    }

    // Declare Listener
    public interface OriginCallback {
        void onOriginReset();
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.e("mamz", "curScale=" + curScale);
            // A new scale is computed from baseScale and the detector's factor. Outside 0.8 to 3.0
            // it is dropped, baseScale stays 1.0, and the child is not resized.
            curScale = baseScale * detector.getScaleFactor();
            Log.e("mamz", "curScale2=" + curScale);
            if (curScale > 3.0f || curScale < 0.8f) {
                baseScale = 1.0f;
                return true;
            }
            //scale
            int oldWidth = childWidth;
            int oldHeight = childHeight;

            // The detector's factor is relative to the previous scale event, so sizes compound
            // across events; the float product is truncated to int (1000 * 1.2 gives 1200).
            childWidth *= curScale;
            childHeight *= curScale;

            // Only the size along the draggable axis is bounded, to between one and three window
            // lengths, and the other side follows the old aspect ratio. Example: rangeX 500 with
            // an old size of 1000x2000 scaled to 1600 wide is capped at 1500, so the height
            // becomes 3000.
            if (vertical) {
                if (childWidth > rangeX * 3) {
                    childWidth = (rangeX * 3);
                    childHeight = (rangeX * 3 * oldHeight / oldWidth);
                }
                if (childWidth < rangeX) {
                    childWidth = rangeX;
                    childHeight = (rangeX * oldHeight / oldWidth);
                }
            } else {
                if (childHeight > rangeY * 3) {
                    childWidth = rangeY * 3 * oldWidth / oldHeight;
                    childHeight = (rangeY * 3);
                }
                if (childHeight < rangeY) {
                    childWidth = rangeY * oldWidth / oldHeight;
                    childHeight = rangeY;
                }
            }
            // Half the size change goes into each offset, so the child grows or shrinks around its
            // centre; a width going from 1000 to 1200 moves offsetX left by 100.
            int csW = (oldWidth - childWidth) / 2;
            int csH = (oldHeight - childHeight) / 2;
            offsetY += csH;
            clampOffsetY();
            offsetX += csW;
            clampOffsetX();
            relayoutTarget();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mLastScaleTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截所有触摸事件，由本控件处理拖动与缩放
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int pCount = e.getPointerCount();
        if (pCount == 1) {
            // A finger still on screen just after a pinch ends is passed to the base class rather
            // than started as a drag.
            if ((System.currentTimeMillis() - mLastScaleTime) <= 300)
                return super.onTouchEvent(e);
            // Checked before processing, so the event counts as handled only if it landed on the
            // child.
            boolean isV = dragHelper.isViewUnder(targetView , (int) e.getX(), (int) e.getY());
            try {
                // An IllegalArgumentException from the helper is caught and printed, and the next
                // event is handled normally.
                dragHelper.processTouchEvent(e);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return isV;
        } else if (pCount == 2) {
            // Two pointers go only to the scale detector; three or more get the base behaviour.
            scaleDetector.onTouchEvent(e);
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    //viewDragHelper回调
    public class DragCallback extends ViewDragHelper.Callback {

        private DragCallback() {
        }

        @Override
        public boolean tryCaptureView(View view, int i) {
            //捕获View，如果控制多个View的拖动，在这里做处理
            return view == targetView;
        }

        /**
         * The proposed left is stored in offsetX and clamped. onViewPositionChanged then lays the
         * child out from offsetX by calling relayoutTarget.
         */
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            //left为即将移动到的位置的left的值，dx为这一次移动的量，需要对left边界进行判定。
            offsetX = left;
            clampOffsetX();
            return super.clampViewPositionHorizontal(child, left, dx);

        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            offsetY = top;
            clampOffsetY();
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            //当拖动View的位置变化时会调用到这里
            relayoutTarget();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            //当拖动的view被释放时调用这里
            super.onViewReleased(releasedChild, xvel, yvel);
        }

        /**
         * Returning 0 for the locked axis and dragRange for the other lets the helper treat only
         * that axis as draggable.
         */
        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            //返回值是控制拖动范围的
            if (vertical) {
                return 0;
            } else {
                return dragRange;
            }
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            if (vertical) {
                return dragRange;
            } else
                return 0;
        }
    }

    /**
     * For a vertical layout, the x window is minX with width childWidth, leaving no horizontal
     * slack, and the y window runs from minPos over posRange; a horizontal layout mirrors this.
     * The offsets start at minX and minY before any clamping.
     */
    public void setup(int minX, int minY, int childWidth, int childHeight, int minPos, int posRange, boolean vertical) {
        this.offsetX = minX;
        this.offsetY = minY;
        this.childWidth = childWidth;
        this.childHeight = childHeight;
        this.vertical = vertical;
        if (vertical) {
            this.minX = minX;
            this.rangeX = childWidth;
            this.minY = minPos;
            this.rangeY = posRange;
        } else {
            this.minX = minPos;
            this.rangeX = posRange;
            this.minY = minY;
            this.rangeY = childHeight;
        }
        this.dragRange = 100;
        layoutTarget();
    }

    private void layoutTarget() {
        targetView.layout(offsetX, offsetY, offsetX + childWidth, offsetY + childHeight);
    }

    private void measureTarget() {
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        targetView.measure(childWidthSpec, childHeightSpec);
    }

    private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildSpec(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only on the first pass is the child size derived from the parent spec, padding and layout
     * params; later passes measure the child at exactly childWidth and childHeight.
     */
    private void measureChildSpec(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        if (!sizeInitialized) {
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), params.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                    getPaddingBottom() + getPaddingTop(), params.height);

            childWidth = View.MeasureSpec.getSize(childWidthSpec);
            childHeight = View.MeasureSpec.getSize(childHeightSpec);

            measuredWidth = childWidth;
            measuredHeight = childHeight;
        }
        measureTarget();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureContent(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(heightSize, heightMeasureSpec, 0));
        // On the first pass only, the width is re-read from the measured child and the child's
        // bounds are reset to zero, before sizeInitialized is set.
        if (!sizeInitialized) {
            childWidth = targetView.getMeasuredWidth();
            resetTargetLayout();
            sizeInitialized = true;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.targetView = getChildAt(0);
    }

    @Override
    public void onLayout(boolean b, int i, int i1, int i2, int i3) {
        layoutTarget();
    }

    /**
     * Reads the child's actual laid-out bounds, in this group's coordinates.
     */
    public Rect getCurrentPosition() {
        Rect rect = new Rect();
        rect.left = targetView.getLeft();
        rect.right = targetView.getRight();
        rect.top = targetView.getTop();
        rect.bottom = targetView.getBottom();
        return rect;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps any ViewDragHelper settle animation running by asking for another frame while it
        // reports that it is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

    }

    private void resetTargetLayout() {
        targetView.setAlpha(1);
        targetView.setLeft(0);
        targetView.setRight(0);
        targetView.setTop(0);
        targetView.setBottom(0);
    }

    private void relayoutTarget() {
        // Measured before layout so the child's size matches childWidth and childHeight after a
        // scale.
        measureTarget();
        layoutTarget();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // 限制水平偏移，使子View始终覆盖水平可视范围
    private void clampOffsetX() {
        // Example: minX 0, rangeX 1080 and child width 1500 keep offsetX between -420 and 0. If
        // the child is narrower than the window, the second check runs last and wins, which lines
        // its right edge up with the window's right edge.
        if (offsetX > minX) {
            offsetX = minX;
        }
        if (offsetX + childWidth < minX + rangeX) {
            offsetX = minX + rangeX - childWidth;
        }
    }

    // 限制垂直偏移，使子View始终覆盖垂直可视范围
    private void clampOffsetY() {
        if (offsetY > minY) {
            offsetY = minY;
        }
        if (offsetY + childHeight < minY + rangeY) {
            offsetY = minY+ rangeY - childHeight;
        }
    }

}
