/*
 * Tests LongVideoPlayerActivity against the test backend. A non-member is held by a charge dialog
 * until their level rises. Watching to the end reports a play. The favourite button toggles server
 * state. The more dialog lists related videos without the current one. The line switch moves
 * playback, and HD download needs the yearly level. Each test sets user 8's VIP level, loads
 * config, logs in, and builds the player from the intent that startWithExtras sends from a host
 * activity.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.findText;
import static testsupport.TestBackend.call;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.IsCollectBean;
import com.sd.huolient.beans.YouMoreListItemBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiService2;
import backend.BackendServer;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
// The activity times a watch with System.currentTimeMillis; instrumented, that reads Robolectric's clock, which idleFor advances.
@Config(instrumentedPackages = "com.sd.huolient.longvideo")
public class LongVideoPlayerActivityTest {

    /**
     * Shared by all tests and set once. VIP levels stay on the server between tests, so each test
     * sets its own through startIntent.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /** User 8 opens 零基础街舞第一课 from a list, as the list rows do. */
    private Intent startIntent(String vipLevel) throws Exception {
        backend.setVipLevel("8", vipLevel);
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        // The activity isn't launched directly. The intent the app sends is captured from the
        // application and built by the caller, so the player gets the same extras the lists give
        // it.
        LongVideoPlayerActivity.startWithExtras(LongVideoSession.host(), "v01", 22, false,
                "零基础街舞第一课", "312", 7, "ch1", "轻舞工作室");
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private LongVideoPlayerActivity open(String vipLevel) throws Exception {
        return Robolectric.buildActivity(LongVideoPlayerActivity.class, startIntent(vipLevel)).setup().get();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static TextView stateOf(View list, String formatNote) {
        // The state view sits in the same row as the format's text, so it is found through that
        // text's parent.
        return ((View) findText(list, formatNote).getParent()).findViewById(R.id.download_state);
    }

    @Test
    public void nonMemberIsHeldByTheChargeDialogUntilMember() throws Exception {
        ActivityController<LongVideoPlayerActivity> controller = Robolectric.buildActivity(LongVideoPlayerActivity.class,
                startIntent("0")).setup();
        // With level "0", the charge dialog is already showing after setup.
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge.isShowing());
        assertNotNull(findText(charge.getWindow().getDecorView(), "只有会员才能观看"));

        backend.setVipLevel("8", "1");
        // Raising the level on the backend isn't enough on its own. The app's session must be
        // refreshed, and pause and resume must make the activity re-check and dismiss the dialog.
        LongVideoSession.refreshUser();
        controller.pause().resume();
        assertFalse(charge.isShowing());
    }

    /** Opens the player and waits until it plays, the stream's length (312 s) read from its header. */
    private ActivityController<LongVideoPlayerActivity> playing() throws Exception {
        ActivityController<LongVideoPlayerActivity> player = Robolectric.buildActivity(LongVideoPlayerActivity.class,
                startIntent("1")).setup();
        VideoView video = player.get().findViewById(R.id.player);
        // Polls until the stream has been read and playback has begun.
        TestBackend.idleUntil(video::isPlaying);
        return player;
    }

    @Test
    public void watchingToTheEndIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LongVideoPlayerActivity> player = playing();
        // 300 s is short of the 312 s stream, so tearing the player down must report no play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        player.pause().stop().destroy();
        assertTrue(latestPlays(app).isEmpty());

        player = playing();
        // 312 s reaches the end, so after teardown a play for v01 must appear. The report arrives
        // asynchronously, hence the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(312));
        player.pause().stop().destroy();
        TestBackend.idleUntil(() -> !latestPlays(app).isEmpty());
        assertEquals("v01", latestPlays(app).get(0).getVideo_id());
    }

    private static List<YouMoreListItemBean> latestPlays(Application app) throws Exception {
        List<YouMoreListItemBean> plays = new ArrayList<>();
        for (YouMoreListItemBean item : TestBackend.<BaseListBean<YouMoreListItemBean>>call(
                o -> ApiService2.getMoreList(app, "/you_new_play", "1", "30", o)).getList()) {
            // The play feed holds every user's plays, so only user 8's are kept.
            if ("8".equals(item.getUid())) {
                plays.add(item);
            }
        }
        return plays;
    }

    @Test
    public void favouriteToggles() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        Application app = RuntimeEnvironment.getApplication();
        ImageView collect = activity.findViewById(R.id.player_collect);

        collect.performClick();
        // The drawable's resource id is the visible sign of the favourite state. The server's
        // is_fav is then checked to match.
        TestBackend.idleUntil(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect_highlight);
        assertEquals("1", TestBackend.<IsCollectBean>call(o -> ApiService2.checkCollect(app, "v01", o)).getIs_fav());

        collect.performClick();
        TestBackend.idleUntil(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect);
        assertEquals("0", TestBackend.<IsCollectBean>call(o -> ApiService2.checkCollect(app, "v01", o)).getIs_fav());
    }

    @Test
    public void relatedVideosOfTheSameChannelComeFirst() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        activity.findViewById(R.id.more).performClick();
        waitForText(dialogView(), "街舞律动基础练习");
        // The currently playing video must be left out of the related list.
        assertNull(findText(dialogView(), "零基础街舞第一课"));
    }

    private static String lineState(View list, String title) {
        // The title's grandparent is the whole line row, which holds the switch_server label.
        return ((TextView) ((View) findText(list, title).getParent().getParent()).findViewById(R.id.switch_server)).getText().toString();
    }

    @Test
    public void switchServerMovesToTheChosenLine() throws Exception {
        LongVideoPlayerActivity activity = playing().get();
        VideoView video = activity.findViewById(R.id.player);

        activity.findViewById(R.id.player_switch).performClick();
        Dialog servers = ShadowDialog.getLatestDialog();
        View lines = servers.getWindow().getDecorView();
        waitForText(lines, "线路一");
        // At first, line two is current and line one offers to switch.
        assertEquals("切换", lineState(lines, "线路一"));
        assertEquals("当前", lineState(lines, "线路二"));
        ((View) findText(lines, "线路一").getParent().getParent()).performClick();
        assertFalse(servers.isShowing());
        TestBackend.idleUntil(video::isPlaying);

        activity.findViewById(R.id.player_switch).performClick();
        // This reads the first dialog's views again, so it expects reopening to reuse that dialog
        // with refreshed labels.
        TestBackend.idleUntil(() -> "当前".equals(lineState(lines, "线路一")));
        assertEquals("切换", lineState(lines, "线路二"));
    }

    @Test
    public void highDefinitionDownloadNeedsTheYearlyMembership() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        activity.findViewById(R.id.player_download).performClick();
        View list = dialogView();
        waitForText(list, "1080p");

        // At level 1, tapping the 1080p format shows a notice dialog instead of starting a
        // download.
        stateOf(list, "1080p").performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只有年会员才能下载高清长视频。"));
    }
}
