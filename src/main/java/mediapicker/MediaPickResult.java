package mediapicker;

import android.content.Intent;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Reads the media chosen in the picker from its result intent.
 */
public class MediaPickResult {
    public static List<LocalMedia> fromIntent(Intent data) {
        return PictureSelector.obtainMultipleResult(data);
    }
}
