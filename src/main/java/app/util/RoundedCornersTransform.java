/*
 * Glide bitmap transformation that redraws an image with rounded corners whose radius is given in
 * dp. transform passes the source to roundBitmap. roundBitmap paints the source through a clamped
 * BitmapShader into a same-size ARGB_8888 bitmap, reusing one from the pool when it can. The disk
 * cache key, equals and hashCode all depend on the radius, so Glide can tell transforms with
 * different radii apart.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Description:　自定义圆角
 */
public class RoundedCornersTransform extends BitmapTransformation {
    private final float radius;

    /**
     * 设置圆弧度
     *
     * @param dp 圆弧
     */
    public RoundedCornersTransform(Context context, int dp) {
        super();
        // Converts dp to pixels with the system display density; e.g. density 3.0 and 8 dp give a
        // 24 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public RoundedCornersTransform(Context context) {
        // A radius of 0 draws square corners, leaving the image shape unchanged.
        this(context, 0);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;

        // The result always matches the source size; a new bitmap is created only when the pool
        // has none to offer.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The shader fills only the rounded rectangle with source pixels, so the corners outside
        // it stay transparent.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    private static final String CACHE_KEY = "com.zq.huolient.utils.GlideRoundTransform";
    private static final byte[] cacheKeyBytes = CACHE_KEY.getBytes(Key.CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // The radius is truncated to int here, e.g. 24.6 becomes 24, while equals compares the
        // exact float.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int) radius).array());
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform &&
                ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Combines a fixed seed with the radius hash, so transforms that are equal by radius also
        // hash equally.
        return Util.hashCode(169779758, Util.hashCode(radius));
    }

}
