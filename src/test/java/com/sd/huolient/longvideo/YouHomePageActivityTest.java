/*
 * Opens another user's home page, uid "12", while logged in as user 8. It waits for the nickname,
 * the counts of collections and subscriptions, and a collected playlist title. Tapping the
 * subscription count must then bring up the name of a channel that user subscribes to. The two
 * empty strings passed to start are the remaining start arguments.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static testsupport.Screens.findText;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class YouHomePageActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void anotherUsersHomeListsCollectionsAndSubscriptions() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        YouHomePageActivity.start(LongVideoSession.host(), "12", "", "");
        YouHomePageActivity activity = LongVideoSession.openStarted(YouHomePageActivity.class);
        View root = activity.getWindow().getDecorView();
        waitForText(root, "橘子汽水");
        waitForText(root, "1收藏");
        waitForText(root, "1订阅");
        waitForText(root, "钢琴夜曲合集");

        findText(root, "1订阅").performClick();
        waitForText(root, "旋律小站");
    }
}
