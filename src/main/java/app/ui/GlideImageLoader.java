/*
 * Lets the banner library load images through Glide, which fetches the given path into the
 * ImageView using the application context.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }

}
