/*
 * Downloads a video format from the player's download dialog and follows its state label through
 * start, pause, resume and finish, then plays the saved file. User 8 is set to VIP level 2 on the
 * backend once for the class, before login. The label in the format row is both the progress
 * display and the button: clicking it starts, pauses, resumes or plays, depending on its state.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoTests.row;
import static com.sd.huolient.longvideo.LongVideoSession.host;
import static com.sd.huolient.longvideo.LongVideoSession.openStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.downloader.DownloadQuery;
import com.sd.huolient.R;
import com.sd.messageui.activity.PlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.Supplier;

import app.download.DownloadManager2;
import app.util.StoragePaths;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class YouDownloadViewTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start().setVipLevel("8", "2");
    }

    @Test
    public void formatListDownloadsAVideoFormatShowingProgressThroughPauseAndResume() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        LongVideoPlayerActivity.startWithExtras(host(), "v01", 22, false, "零基础街舞第一课", "5:12", -1, "ch1", "轻舞工作室");
        LongVideoPlayerActivity activity = openStarted(LongVideoPlayerActivity.class);
        activity.findViewById(R.id.player_download).performClick();
        YouDownloadView view = ShadowDialog.getLatestDialog().findViewById(R.id.download_view);
        // The dialog's first child is the format list; the test waits for three rows and uses row
        // 1, the 720p format.
        RecyclerView formats = (RecyclerView) view.getChildAt(0);
        TestBackend.idleUntil(() -> formats.getAdapter().getItemCount() == 3);
        assertEquals("720p", ((TextView) row(formats, 1).findViewById(R.id.type)).getText().toString());
        Supplier<TextView> state = () -> row(formats, 1).findViewById(R.id.download_state);
        assertEquals("下载", state.get().getText().toString());

        // The start and pause clicks run while holding the monitor of the object
        // DownloadsTest.downloaderStore() returns; afterwards zero downloaded bytes are asserted,
        // so the pause is expected before any bytes are stored.
        synchronized (DownloadsTest.downloaderStore()) {
            state.get().performClick();
            // The label reads "0%" once the download has started and "继续" once it is paused.
            TestBackend.idleUntil(() -> "0%".equals(state.get().getText().toString()));
            state.get().performClick();
            TestBackend.idleUntil(() -> "继续".equals(state.get().getText().toString()));
        }
        // The download id is looked up by video id and the format number 22 passed to the player.
        int id = DownloadManager2.getInstance().getDownloadId("v01", "22");
        assertEquals(0, DownloadQuery.findById(id).getDownloadedBytes());

        state.get().performClick();
        TestBackend.idleUntil(() -> "播放".equals(state.get().getText().toString()));
        File file = new File(StoragePaths.VIDEO_DIR, "零基础街舞第一课_22.mp4");
        // The expected length is 4096 + 312 * 16 = 9088 bytes, and the stored downloaded-byte
        // count must equal the file's length.
        assertEquals(4096 + 312 * 16, file.length());
        assertEquals(file.length(), DownloadQuery.findById(id).getDownloadedBytes());

        // Once finished, the same label starts PlayerActivity with the local file path as its url
        // extra instead of downloading again.
        state.get().performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("url"));
    }
}
