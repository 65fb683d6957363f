/*
 * Opens media pickers from an Activity, and each picker reports back to that activity under the
 * given request code. The image and video option builders set up PictureSelector the same way,
 * apart from the media type and the video cap. The shorter entry points only fix the multi flag.
 */
package chat.ui;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.sd.huolient.R;

public class PictureSelectorHelper {

    public static void startVideoPicker(Activity activity, int requestCode) {

        d.t.a.b_2 rxGalleryFinal = new d.t.a.b_2()
                .d(activity).l(requestCode)
                .h(true)
                .j(true);
        rxGalleryFinal.c();
    }


    /**
     * Allows a single selection only.
     */
    public static void startImagePicker(Activity activity, int requestCode) {
        startImagePickerOptions(activity, requestCode, false);
    }

    /**
     * @param multi       是否允许多选
     */
    public static void startImagePickerOptions(Activity activity, int requestCode, boolean multi) {

        // multi switches selectionMode between 2 and 1, the library's multiple and single modes.
        // No maxSelectNum is set here, so the library's default cap applies. Grid thumbnails are
        // requested at 160 by 160, and compression is on but skips files below the
        // minimumCompressSize threshold.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(multi ? 2 : 1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .previewEggs(true)
                .minimumCompressSize(100)
                .forResult(requestCode);
    }

    /** 可以选择多个本地视频 */
    public static void startMultiVideoPicker(Activity activity, int requestCode) {
        // Allows picking up to six videos, the cap set in startVideoPickerOptions.
        startVideoPickerOptions(activity, requestCode, true);
    }

    /**
     * The chain matches startImagePickerOptions except for the media type passed to openGallery and the
     * extra maxSelectNum(6), so keep the two in step when one changes.
     */
    public static void startVideoPickerOptions(Activity activity, int requestCode, boolean multi) {
        // When multi is false, single mode makes the cap of six irrelevant.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_my_style)
                .maxSelectNum(6)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(multi ? 2 : 1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .previewEggs(true)
                .minimumCompressSize(100)
                .forResult(requestCode);
    }
}
