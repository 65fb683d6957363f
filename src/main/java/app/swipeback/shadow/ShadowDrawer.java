/*
 * Paints and measures the strip of rootView left uncovered when decorView is shifted inside it.
 * drawShadow fills that strip with the caller's Paint, and getEdgeRect returns the same region as
 * a Rect. Both take their bounds from rootView's measured size and decorView's current left, top,
 * right or bottom, so the results only make sense after layout. For HORIZONTAL and VERTICAL, the
 * side is chosen by whether decorView's left or top is positive.
 */
package app.swipeback.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

import app.swipeback.config.EdgePosition;

/**
 * 阴影绘制者.
 */
public final class ShadowDrawer {
    // rect.
    private final Rect rect;
    // root view.
    private final View rootView;
    // 装饰布局.
    private final View decorView;

    /**
     * 阴影绘制者.
     *
     * @param rootView root view
     */
    public ShadowDrawer(@NonNull View rootView, @NonNull View decorView) {
        this.rootView = rootView;
        this.decorView = decorView;
        // Every getEdgeRect call reuses this one Rect, so a caller that keeps a returned rect sees
        // it change on the next call.
        this.rect = new Rect();
    }

    /**
     * 绘制左边阴影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawLeftShadow(Canvas canvas, Paint paint) {
        // Example: with a 1080x1920 root and decorView dragged to left 300, this fills (0, 0, 300,
        // 1920); at left 0 the strip has zero width and nothing is drawn.
        canvas.drawRect(0, 0, decorView.getLeft(), rootView.getMeasuredHeight(), paint);
    }

    /**
     * 绘制右边阴影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawRightShadow(Canvas canvas, Paint paint) {
        // RIGHT.
        canvas.drawRect(decorView.getRight(), 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), paint);
    }

    /**
     * 绘制上部分投影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawTopShadow(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, rootView.getMeasuredWidth(), decorView.getTop(), paint);
    }

    /**
     * 绘制底部分阴影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawBottomShadow(Canvas canvas, Paint paint) {
        // The strip runs from decorView's bottom to the root's measured height; with decorView
        // moved up so that its bottom is 1500 in a 1920 root, the strip is 420 px tall.
        canvas.drawRect(0, decorView.getBottom(), rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), paint);
    }

    /**
     * 绘制上或下阴影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawTopOrBottomShadow(Canvas canvas, Paint paint) {
        // A top of 0 or below selects the bottom strip; at rest (top 0, bottom equal to the root
        // height) that strip has zero height.
        if (decorView.getTop() > 0) {
            drawTopShadow(canvas, paint);
        } else {
            drawBottomShadow(canvas, paint);
        }
    }

    /**
     * 绘制左右阴影.
     *
     * @param canvas canvas
     * @param paint  paint
     */
    private void drawLeftOrRightShadow(Canvas canvas, Paint paint) {
        // Example: decorView at left -200 and 1080 wide has right 880, so the right strip (880, 0,
        // 1080, 1920) is filled.
        if (decorView.getLeft() > 0) {
            drawLeftShadow(canvas, paint);
        } else {
            drawRightShadow(canvas, paint);
        }
    }

    /**
     * 绘制阴影.
     *
     * @param canvas       canvas
     * @param edgePosition 拖动方向
     * @param paint        paint
     */
    public void drawShadow(Canvas canvas, EdgePosition edgePosition, Paint paint) {
        // Switching on a null edgePosition throws NullPointerException; all six EdgePosition
        // constants have a case.
        switch (edgePosition) {
            case LEFT:
                drawLeftShadow(canvas, paint);
                break;

            case RIGHT:
                drawRightShadow(canvas, paint);
                break;

            case TOP:
                drawTopShadow(canvas, paint);
                break;

            case BOTTOM:
                drawBottomShadow(canvas, paint);
                break;

            case HORIZONTAL:
                drawLeftOrRightShadow(canvas, paint);
                break;

            case VERTICAL:
                drawTopOrBottomShadow(canvas, paint);
                break;
        }
    }

    /**
     * 获取边界.
     *
     * @param edgePosition 拖动方向.
     * @return rect
     */
    public Rect getEdgeRect(EdgePosition edgePosition) {
        // Matches drawShadow case by case, so the rect is exactly the area drawShadow fills for
        // the same position and view state.
        switch (edgePosition) {
            case LEFT:
                rect.set(0, 0, decorView.getLeft(), rootView.getMeasuredHeight());
                break;

            case RIGHT:
                rect.set(decorView.getRight(), 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                break;

            case TOP:
                rect.set(0, 0, rootView.getMeasuredWidth(), decorView.getTop());
                break;

            case BOTTOM:
                rect.set(0, decorView.getBottom(), rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                break;

            case HORIZONTAL:
                if (decorView.getLeft() > 0) {
                    rect.set(0, 0, decorView.getLeft(), rootView.getMeasuredHeight());
                } else {
                    rect.set(decorView.getRight(), 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                }
                break;

            case VERTICAL:
                if (decorView.getTop() > 0) {
                    rect.set(0, 0, rootView.getMeasuredWidth(), decorView.getTop());
                } else {
                    rect.set(0, decorView.getBottom(), rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                }
                break;
        }
        return rect;
    }
}
