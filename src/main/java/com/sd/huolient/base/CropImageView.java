/*
 * Shows a dimmed overlay on every part of the view outside a crop rectangle, and keeps that
 * rectangle inside an image rectangle. setCropRect or setCropRectWithRatio sets both rectangles.
 * resizeCropRect moves the two edges that meet at the dragged corner, and moveCropRect shifts the
 * whole rectangle. Both first save the current rectangle in previousRect, so an edit that breaks a
 * limit can be rolled back, and both end with invalidate so draw repaints the four shade bands
 * from cropRect.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义的裁剪图片控件
 */
public class CropImageView extends View {
    private Context context;                // 当前上下文
    private Paint shadePaint;                // 裁剪区域外阴影背景
    /**
     * The resize switches compare handle codes with the literals 1 to 4, so these values must stay
     * 1, 2 and 3; the bottom-right handle has no constant and uses 4.
     */
    private static int HANDLE_TOP_LEFT = 1;        // 左上角点
    private static int HANDLE_TOP_RIGHT = 2;        //右上角
    private static int HANDLE_BOTTOM_LEFT = 3;    // 左下角点

    /**
     * Used both as the smallest crop width and height allowed and as the side of each square
     * handle touch area.
     */
    private int minSize = 46;// 裁剪区域的最小像素大小
    private int defaultHandle = HANDLE_TOP_LEFT;// 默认选中的移动点
    private int dragHandle;                    // 当前移动的点
    private float touchX;                    // 当前触点
    private float touchY;

    private RectF topLeftHandle;            // 左上角点的触摸区域
    private RectF topRightHandle;            // 右上角点的触摸区域
    private RectF bottomLeftHandle;            // 左下角点的触摸区域
    private RectF bottomRightHandle;        // 右下角点的触摸区域

    private RectF topShade = new RectF();    // 顶部阴影
    private RectF leftShade = new RectF();    // 左侧阴影
    private RectF rightShade = new RectF();    // 右侧阴影
    private RectF bottomShade = new RectF();// 底部阴影

    private RectF cropRect = new RectF();        // 裁剪区域
    private Rect tempRect = new Rect();        // 临时矩形
    private RectF imageRect = new RectF();    // 显示图像的矩形
    private RectF previousRect = new RectF();    // 前一次调整的撤销矩形
    /**
     * Read as width divided by height: the crop height is derived as width / ratio, so a ratio of
     * 2 with a width of 200 gives a height of 100.
     */
    private float ratio = -1;         // 裁剪区域的比例，-1为自由调整，否则长宽比由其决定

    public CropImageView(Context context) {
        super(context);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        shadePaint = new Paint();
        // ARGB black at alpha 0xB0 (176 of 255), so whatever lies outside the crop stays visible
        // but darkened.
        shadePaint.setColor(0xB0000000);
        // All four touch squares start at the origin with side minSize; each is a separate RectF,
        // so moving one does not move the others.
        topLeftHandle = new RectF(0, 0, minSize, minSize);
        topRightHandle = new RectF(topLeftHandle);
        bottomLeftHandle = new RectF(topLeftHandle);
        bottomRightHandle = new RectF(topLeftHandle);
    }

    /**
     * 确定触点在调整点上
     *
     * @param x 触点x
     * @param y 触点y
     * @return 触点所在的调整点编号，不在任何调整点上时为-1
     */
    private int hitTestHandle(float x, float y) {
        // Checked in corner order, so where squares overlap the earlier corner wins; a point in
        // none of them gives -1.
        if (topLeftHandle.contains(x, y)) {
            return HANDLE_TOP_LEFT;
        } else if (topRightHandle.contains(x, y)) {
            return HANDLE_TOP_RIGHT;
        } else if (bottomLeftHandle.contains(x, y)) {
            return HANDLE_BOTTOM_LEFT;
        } else if (bottomRightHandle.contains(x, y)) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * 调整裁剪矩形
     *
     * @param x x距离
     * @param y y距离
     */
    private void resizeCropRect(float x, float y) {
        // Saved before any edge changes, so clampCropRect or the ratio check below can restore the
        // last valid shape.
        previousRect.set(cropRect);// 保存上次调整位置
        // 调整指定边来调整裁剪区域
        switch (this.dragHandle) {
            case 1:
                cropRect.left = x;
                cropRect.top = y;
                break;
            case 2:
                cropRect.right = x;
                cropRect.top = y;
                break;
            case 3:
                cropRect.left = x;
                cropRect.bottom = y;
                break;
            case 4:
                cropRect.right = x;
                cropRect.bottom = y;
                break;
            default:
                break;
        }

        // 如果裁剪范围为自由的，只需要对裁剪区域进行限制
        if (ratio < 0) {
            clampCropRect();
            invalidate();
            return;
        }

        // The dragged width is kept and the height is recomputed from it. Top handles keep the new
        // top and move the bottom; bottom handles do the reverse. Example: left 0, right 300,
        // ratio 1.5, top 50 gives height 200 and bottom 250.
        switch (dragHandle) {
            case 1:
            case 2:
                cropRect.bottom = ((cropRect.right - cropRect.left) / ratio) + cropRect.top;
                break;
            case 3:
            case 4:
                cropRect.top = cropRect.bottom - ((cropRect.right - cropRect.left) / ratio);
                break;
            default:
                break;
        }
        // All or nothing: if any edge leaves the image or either side drops below minSize, the
        // whole rectangle reverts, rather than being clamped edge by edge as in free mode.
        if (cropRect.left < imageRect.left
                || cropRect.right > imageRect.right
                || cropRect.top < imageRect.top
                || cropRect.bottom > imageRect.bottom
                || cropRect.width() < minSize
                || cropRect.height() < minSize) {
            cropRect.set(previousRect);
        }
        invalidate();
    }

    /**
     * 拉伸矩形
     *
     * @param r     被拉伸的矩形
     * @param scale x与y方向的拉伸比例
     */
    private static void scaleRect(RectF r, float scale) {
        scaleRectXY(r, scale, scale);
    }

    /**
     * Scales about the centre. Example: width 100 at scale 0.5 gives deltaX -25, so left moves in
     * by 25 and right by 25, leaving width 50 with the same centre.
     */
    private static void scaleRectXY(RectF r, float scaleX, float scaleY) {
        float width = r.width();
        float height = r.height();

        float deltaX = (width * scaleX - width) / 2;
        float deltaY = (height * scaleY - height) / 2;

        r.left -= deltaX;
        r.top -= deltaY;
        r.right += deltaX;
        r.bottom += deltaY;
    }

    /**
     * 拖动裁剪矩形
     *
     * @param x x距离
     * @param y y距离
     */
    private void moveCropRect(float x, float y) {
        previousRect.set(cropRect);// 记录上次位置
        translateRect(cropRect, (float) x, (float) y);
        // 检查裁剪区域是否超过图像的范围
        float dl = imageRect.left - cropRect.left;
        if (dl > 0) {
            translateRect(cropRect, dl, 0);
        }
        float dr = imageRect.right - cropRect.right;
        if (dr < 0) {
            translateRect(cropRect, dr, 0);
        }
        float dt = imageRect.top - cropRect.top;
        if (dt > 0) {
            translateRect(cropRect, 0.0F, dt);
        }
        float db = imageRect.bottom - cropRect.bottom;
        if (db < 0) {
            translateRect(cropRect, 0, db);
        }
        invalidate();
    }

    /**
     * 指定矩形x与y方向的偏移量
     *
     * @param rect 被影响的矩形
     * @param dx   x的偏移量
     * @param dy   y的偏移量
     */
    private static final void translateRect(RectF rect, float dx, float dy) {
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;
    }

    /**
     * 对裁剪区域进行限制
     */
    private void clampCropRect() {
        // The size check comes first and restores both edges of an axis from previousRect; after
        // that, each edge is clamped to imageRect on its own.
        if (cropRect.width() < minSize) {
            cropRect.left = previousRect.left;
            cropRect.right = previousRect.right;
        }
        if (cropRect.height() < minSize) {
            cropRect.top = previousRect.top;
            cropRect.bottom = previousRect.bottom;
        }
        if (cropRect.left < imageRect.left) {
            cropRect.left = imageRect.left;
        }
        if (cropRect.right > imageRect.right) {
            cropRect.right = imageRect.right;
        }
        if (cropRect.top < imageRect.top) {
            cropRect.top = imageRect.top;
        }
        if (cropRect.bottom > imageRect.bottom) {
            cropRect.bottom = imageRect.bottom;
        }
    }

    /**
     * 绘制裁剪区域外的阴影
     *
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        // The top and bottom bands span the full width, while the left and right bands cover only
        // the crop's own height, so the four bands never overlap. Nothing is drawn before the view
        // has a size.
        super.draw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            topShade.set(0, 0, w, cropRect.top);
            leftShade.set(0, cropRect.top, cropRect.left, cropRect.bottom);
            rightShade.set(cropRect.right, cropRect.top, w, cropRect.bottom);
            bottomShade.set(0, cropRect.bottom, w, h);
            // 绘制
            canvas.drawRect(topShade, shadePaint);
            canvas.drawRect(leftShade, shadePaint);
            canvas.drawRect(rightShade, shadePaint);
            canvas.drawRect(bottomShade, shadePaint);

        }
    }

    /**
     * A negative ratio falls back to a free crop over all of r. Otherwise the crop starts centred
     * at half the shorter side. Example: r is 800x400 with ratio 1, so cropHeight and cropWidth
     * are both 200, xScale is 0.25 and yScale is 0.5, giving a centred 200x200 crop.
     */
    public void setCropRectWithRatio(RectF r, float ratio) {
        this.ratio = ratio;
        if (ratio < 0) {
            setCropRect(r);
        } else {
            imageRect.set(r);
            cropRect.set(r);
            float cropWidth, cropHeight;
            if (cropRect.width() >= cropRect.height()) {
                cropHeight = cropRect.height() / 2;
                cropWidth = cropHeight * this.ratio;
            } else {
                cropWidth = r.width() / 2;
                cropHeight = cropWidth / this.ratio;
            }
            float xScale = cropWidth / cropRect.width();
            float yScale = cropHeight / cropRect.height();
            scaleRectXY(cropRect, xScale, yScale);
            invalidate();
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal rectangle through it.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    public void onMeasure(int width, int height) {
        super.onMeasure(width, height);
    }

    /**
     * A null rectangle leaves everything unchanged; otherwise the crop starts out covering the
     * whole image area.
     */
    public void setCropRect(RectF r) {
        if (r == null) return;// 为空直接在这里结束
        // 设置在图像上显示的裁剪区域
        imageRect.set(r);
        cropRect.set(r);
        invalidate();
    }

    /**
     * Only stores the ratio; the current crop is not reshaped until the next resize applies it.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
