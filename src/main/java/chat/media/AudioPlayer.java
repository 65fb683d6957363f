/*
 * Holds one static MediaPlayer. Each play releases the previous player before creating the next,
 * and stop and release both free it.
 */
package chat.media;

import android.content.Context;
import android.media.MediaPlayer;

import chat.ui.ChatLog;

/**
 * Plays one voice clip at a time.
 */
public class AudioPlayer {

    private static MediaPlayer player;

    public static void play(Context context, String path, MediaPlayer.OnCompletionListener onDone) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(onDone);
            // prepare is synchronous, so the caller waits until the source is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            ChatLog.debug("播放失败：" + e);
            // On any failure the player is freed and onDone is never called.
            release();
        }
    }

    public static void stop() {
        release();
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
