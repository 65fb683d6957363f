package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.call;
import static com.sd.huolient.longvideo.LongVideoSession.findText;
import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.downloader.DownloadQuery;
import com.sd.huolient.R;
import com.sd.huolient.beans.IsCollectBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.network.ApiService2;
import backend.BackendServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LongVideoPlayerActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /** User 8 opens 零基础街舞第一课 from a list, as the list rows do. */
    private LongVideoPlayerActivity open(String vipLevel) throws Exception {
        backend.setVipLevel("8", vipLevel);
        LongVideoSession.logIn("13800000008");
        LongVideoPlayerActivity.startWithExtras(LongVideoSession.host(), "v01", 22, false,
                "零基础街舞第一课", "312", 7, "ch1", "轻舞工作室");
        return LongVideoSession.openStarted(LongVideoPlayerActivity.class);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static TextView stateOf(View list, String formatNote) {
        return ((View) findText(list, formatNote).getParent()).findViewById(R.id.download_state);
    }

    @Test
    public void nonMemberIsHeldByTheChargeDialogUntilMember() throws Exception {
        backend.setVipLevel("8", "0");
        LongVideoSession.logIn("13800000008");
        LongVideoPlayerActivity.startWithExtras(LongVideoSession.host(), "v01", 22, false,
                "零基础街舞第一课", "312", 7, "ch1", "轻舞工作室");
        ActivityController<LongVideoPlayerActivity> controller = Robolectric.buildActivity(LongVideoPlayerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Dialog charge = ShadowDialog.getLatestDialog();
        assertTrue(charge.isShowing());
        assertNotNull(findText(charge.getWindow().getDecorView(), "只有会员才能观看"));

        backend.setVipLevel("8", "1");
        LongVideoSession.refreshUser();
        controller.pause().resume();
        assertFalse(charge.isShowing());
    }

    @Test
    public void favouriteToggles() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        Application app = RuntimeEnvironment.getApplication();
        ImageView collect = activity.findViewById(R.id.player_collect);

        collect.performClick();
        TestBackend.idleUntil(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect_highlight);
        assertEquals("1", LongVideoSession.<IsCollectBean>call(o -> ApiService2.checkCollect(app, "v01", o)).getIs_fav());

        collect.performClick();
        TestBackend.idleUntil(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.player_collect);
        assertEquals("0", LongVideoSession.<IsCollectBean>call(o -> ApiService2.checkCollect(app, "v01", o)).getIs_fav());
    }

    @Test
    public void relatedVideosOfTheSameChannelComeFirst() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        activity.findViewById(R.id.more).performClick();
        waitForText(dialogView(), "街舞律动基础练习");
        assertNull(findText(dialogView(), "零基础街舞第一课"));
    }

    @Test
    public void switchServerListsTheLinesWithTheCurrentOneMarked() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        activity.findViewById(R.id.player_switch).performClick();
        View servers = dialogView();
        waitForText(servers, "线路一");
        // The stand-in names its own address for every line, so each is the host playing now.
        assertNotNull(findText(servers, "当前"));
        assertNull(findText(servers, "切换"));
    }

    @Test
    public void formatListDownloadsAFormatAndGatesHighDefinition() throws Exception {
        LongVideoPlayerActivity activity = open("1");
        activity.findViewById(R.id.player_download).performClick();
        View list = dialogView();
        waitForText(list, "360p");

        // 1080p needs the yearly membership (level 2).
        stateOf(list, "1080p").performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只有年会员才能下载高清长视频。"));

        stateOf(list, "360p").performClick();
        TestBackend.idleUntil(() -> "播放".equals(stateOf(list, "360p").getText().toString()));
        com.downloader.DownloadItem item = DownloadQuery.findByVideoAndFormat("v01", "18");
        assertTrue(new File(item.getDirPath(), item.getFileName()).length() > 0);
    }
}
