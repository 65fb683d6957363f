/*
 * Checks how the player screen picks its orientation from the launch intent. Both tests start the
 * shared test backend, launch the player activity through `play`, and wait for the `VideoView` to
 * report playback before checking the requested orientation. A downloaded local file must leave
 * orientation unspecified and stop playing once the activity is torn down. A stream flagged as
 * live must request landscape.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Copies the given extras onto an explicit intent for the player activity; `setup()` drives it
     * through create, start and resume, so the view tree exists when this returns.
     */
    private static ActivityController<PlayerActivity> play(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void aDownloadedFilePlaysInPortrait() throws Exception {
        // The clip is fetched from the backend's stream endpoint into the app cache dir, so the
        // activity receives a plain local file path rather than a URL.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (InputStream in = new URL(TestBackend.start().url() + "stream.php?video_id=v01&format_id=18").openStream()) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<PlayerActivity> controller = play(new Intent().putExtra("url", video.getPath()));
        VideoView player = controller.get().findViewById(R.id.player);
        // Playback starts asynchronously, so the orientation is only checked once the player
        // reports it is playing.
        TestBackend.idleUntil(player::isPlaying);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());

        // Pausing, stopping and destroying the activity must also stop the player it owns.
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aLiveStreamPlaysInLandscape() throws Exception {
        String stream = TestBackend.start().url() + "stream.php?video_id=tv0&format_id=18";
        // The same stream endpoint is passed as a URL, with the `isLive` extra set to true; that
        // flag is what turns on landscape.
        ActivityController<PlayerActivity> controller = play(new Intent().putExtra("url", stream).putExtra("isLive", true));
        VideoView player = controller.get().findViewById(R.id.player);
        TestBackend.idleUntil(player::isPlaying);
        assertTrue(controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
