package app.util;

import android.os.Environment;

/**
 * Folders on external storage where the app keeps downloads, shared images and chat media.
 */
public class StoragePaths {
    public static final String APP_DIR_NAME = "huolient";
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/" + APP_DIR_NAME;
    public static final String VIDEO_DIR = APP_DIR + "/video";
    public static final String SHARE_DIR = APP_DIR + "/share";
    public static final String MSG_IMAGE_DIR = APP_DIR + "/msg/image";
    public static final String MSG_AUDIO_DIR = APP_DIR + "/msg/audio";
    public static final String MSG_VIDEO_DIR = APP_DIR + "/msg/video";
}
