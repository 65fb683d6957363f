package app.ui;

import android.content.Context;
import android.widget.ImageView;

import d.b0.a.g.a_2;
import d.e.a.d_2;

public class GlideImageLoader extends a_2 {
    @Override public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        d_2.D(context.getApplicationContext()).n(path).G(imageView);
    }

}
