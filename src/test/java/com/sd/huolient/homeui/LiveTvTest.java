/*
 * Opens the TV tab of the main screen, waits for the channel list and its three-page banner to
 * load, and checks two clicks. A channel row starts PlayerActivity on a live stream URL. A banner
 * page opens its URL in BrowserActivity. Expected URLs are built from the backend host given as
 * the huolient.host system property.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.browser.BrowserActivity;
import com.sd.messageui.activity.PlayerActivity;
import com.youth.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    @BeforeClass
    public static void start() {
        TestBackend.start();
    }

    @Test
    public void channelsWithBannerOpenPlayerAndBrowser() throws Exception {
        // Base URL of the test backend, which prefixes the stream and banner URLs it serves.
        String host = System.getProperty("huolient.host");
        MainActivity main = HomeScreens.openMain();
        // Clicking the tab title in the top indicator switches to the TV page. beautyPage then
        // finds LiveFragment among BeautyFragment's child fragments.
        Screens.findText(main.findViewById(R.id.magic_indicator_top0), "电视").performClick();
        LiveFragment live = HomeScreens.beautyPage(main, LiveFragment.class);
        RecyclerView grid = live.getView().findViewById(R.id.hot_grid_view);

        // Waits for 4 adapter items, the banner view, and the banner's inner ViewPager holding 3
        // pages.
        TestBackend.idleUntil(() -> live.tvAdapter.getData().size() == 4 && grid.findViewById(R.id.banner) != null
                && ((ViewPager) ((Banner) grid.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount() == 3);
        Banner banner = grid.findViewById(R.id.banner);
        assertTrue(Screens.findText(banner, "新人福利上线") != null);
        // Position 1 is the first channel, since the banner occupies position 0.
        assertEquals("新闻频道", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text)).getText().toString());

        // a channel opens the player on its stream, as live
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(host + "/stream.php?video_id=tv0&format_id=18", player.getStringExtra("url"));
        assertTrue(player.getBooleanExtra("isLive", false));

        // the banner opens its page in the browser
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(host + "/page/banner?id=0", browser.getDataString());
    }
}
