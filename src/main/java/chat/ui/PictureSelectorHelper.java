package chat.ui;

import android.app.Activity;

import com.sd.huolient.R;

public class PictureSelectorHelper {

    public static void startVideoPicker(Activity activity, int requestCode) {

        // Video picker built with this chain; requestCode comes back with the result.
        d.t.a.b_2 rxGalleryFinal = new d.t.a.b_2()
                .d(activity).l(requestCode)
                .h(true)
                .j(true);
        rxGalleryFinal.c();
    }


    public static void startImagePicker(Activity activity, int requestCode) {
        startImagePickerOptions(activity, requestCode, false);
    }

    /**
     * @param multi       是否允许多选
     */
    public static void startImagePickerOptions(Activity activity, int requestCode, boolean multi) {

        d.q.a.a.c_2.a(activity)
                .l(d.q.a.a.f.b_2.p())
                .K(R.style.picture_my_style)
                .s(1)
                .m(3)
                .E(multi ? 2 : 1)
                .y(true)
                .z(true)
                .g(true)
                .n(true)
                .q(true)
                .f(false)
                .b(true)
                .J(true)
                .j(160, 160)
                .k(true)
                .p(true)
                .i(true)
                .x(true)
                .t(100)
                .h(requestCode);
    }

    /** 可以选择多个本地视频 */
    public static void startMultiVideoPicker(Activity activity, int requestCode) {
        // Same as startVideoPickerOptions with multi set to true.
        startVideoPickerOptions(activity, requestCode, true);
    }

    /**
     * The chain matches startImagePickerOptions except for the media type passed to l and the
     * extra r(6), so keep the two in step when one changes.
     */
    public static void startVideoPickerOptions(Activity activity, int requestCode, boolean multi) {
        d.q.a.a.c_2.a(activity)
                .l(d.q.a.a.f.b_2.o())
                .K(R.style.picture_my_style)
                .r(6)
                .s(1)
                .m(3)
                .E(multi ? 2 : 1)
                .y(true)
                .z(true)
                .g(true)
                .n(true)
                .q(true)
                .f(false)
                .b(true)
                .J(true)
                .j(160, 160)
                .k(true)
                .p(true)
                .i(true)
                .x(true)
                .t(100)
                .h(requestCode);
    }
}
