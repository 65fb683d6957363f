/*
 * Checks the channel page opened from the player's home button. It lists the channel's videos, and
 * its subscribe and unsubscribe buttons swap visibility with each click. After each swap, isSub
 * reads the subscription straight from the backend, so the test checks both the screen and the
 * stored state.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.sd.huolient.R;
import com.sd.huolient.beans.IsSubBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiService2;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class YouChannelActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Asks the backend through the API client, independent of the screen, whether the logged-in
     * user follows the channel; "1" means yes and "0" no.
     */
    private static String isSub(String channelId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return TestBackend.<IsSubBean>call(o -> ApiService2.checkSubscription(app, channelId, o)).getIs_sub();
    }

    @Test
    public void channelVideosWithUnsubscribeAndSubscribe() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        // The extras put the video in channel ch1, so the player's home button opens that
        // channel's page.
        LongVideoPlayerActivity.startWithExtras(LongVideoSession.host(), "v01", 22, false, "零基础街舞第一课", "312", 7, "ch1", "轻舞工作室");
        LongVideoSession.openStarted(LongVideoPlayerActivity.class).findViewById(R.id.player_home).performClick();
        YouChannelActivity activity = LongVideoSession.openStarted(YouChannelActivity.class);
        waitForText(activity.getWindow().getDecorView(), "零基础街舞第一课");

        // User 8 follows this channel already.
        View sub = activity.findViewById(R.id.sub);
        View unsub = activity.findViewById(R.id.unsub);
        // The button states arrive separately from the video list, so the test waits for them
        // rather than reading them once the list shows.
        TestBackend.idleUntil(() -> unsub.getVisibility() == View.VISIBLE);
        unsub.performClick();
        // Both buttons must flip before the backend is queried, so the assert reads the state
        // after the unsubscribe request has returned.
        TestBackend.idleUntil(() -> sub.getVisibility() == View.VISIBLE && unsub.getVisibility() == View.GONE);
        assertEquals("0", isSub("ch1"));

        sub.performClick();
        TestBackend.idleUntil(() -> unsub.getVisibility() == View.VISIBLE && sub.getVisibility() == View.GONE);
        assertEquals("1", isSub("ch1"));
    }
}
