// Stand-in for an unidentified video-picker builder (d(Activity), l(requestCode), h/j flags, c() = start): opens the PictureSelector video picker.
package d.t.a;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

public class b_2 {

    private Activity activity;
    private int requestCode;

    public b_2 d(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b_2 l(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    // Two options of the unidentified builder; the plain picker has no use for them.
    public b_2 h(boolean value) {
        return this;
    }

    public b_2 j(boolean value) {
        return this;
    }

    public void c() {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo()).forResult(requestCode);
    }
}
