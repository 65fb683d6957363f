// Stand-in for the marvhong video trimmer: no encoder, so the chosen video comes back untrimmed, with a cover image.
package com.marvhong.videoeditor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class TrimVideoActivity extends Activity {

    /** Result extras (named as the caller reads them): the video's path and its cover image's path. */
    public static final String d_4 = "video_path";
    public static final String e_4 = "cover_path";

    private static final String EXTRA_SOURCE = "source_path";
    private static final int REQUEST_TRIM = 101;

    public static void startActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, TrimVideoActivity.class).putExtra(EXTRA_SOURCE, videoPath);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_TRIM);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_SOURCE);
        String cover = saveCover(path);
        if (path == null || cover == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(d_4, path).putExtra(e_4, cover));
        }
        finish();
    }

    /** The first frame when the platform can read one, else a plain dark frame; written as a JPEG. */
    private String saveCover(String videoPath) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // unreadable video: the plain frame below
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
        }
        File out = new File(getCacheDir(), "trim_cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
