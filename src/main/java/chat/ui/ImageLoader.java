/*
 * Loads a remote image into an ImageView and sizes the view to the picture before showing it.
 * Glide first fetches the URL into a target that is not bound to the view. When the drawable
 * arrives, ImageSizeCalculator measures its bitmap and the view's layout size is set from the
 * result. The same drawable then goes through Glide again to be shown in the view.
 */
package chat.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {

    public static void load(final Context context, String imgUrl, final ImageView imageView) {

        // The placeholder and the error image are the same. These options are reused by the second
        // request, so the view gets them too.
        final RequestOptions requestOptions = new RequestOptions()
                .placeholder(com.sd.huolient.R.mipmap.default_img_failed)
                .error(com.sd.huolient.R.mipmap.default_img_failed);

        Glide.with(context)
                .load(imgUrl)
                .apply(requestOptions)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Assumes the result is a BitmapDrawable; any other drawable type makes
                        // this cast throw ClassCastException.
                        ImageSize imageSize = ImageSizeCalculator.measure(((BitmapDrawable) resource).getBitmap());

                        // The view's parent must be a RelativeLayout, otherwise this cast of its
                        // layout params fails.
                        RelativeLayout.LayoutParams RelativeParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        RelativeParams.width = imageSize.getWidth();
                        RelativeParams.height = imageSize.getHeight();
                        imageView.setLayoutParams(RelativeParams);
                        Glide.with(context)
                                .load(resource)
                                .apply(requestOptions)
                                .into(imageView);
                    }
                });
    }
}
