/*
 * Adds DynamicFragment to a plain AppCompatActivity and waits until the feed data, the banner
 * header and the first feed row are all ready. It then checks that the row shows the poster's name
 * and that clicking it opens PersonalCenterActivity with uid 8.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBackend;

/** Nothing in the app hosts DynamicFragment, so the test hosts it in a bare activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DynamicFragmentTest {

    @BeforeClass
    public static void start() {
        TestBackend.start();
    }

    @Test
    public void feedWithBannerOpensThePostersProfile() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DynamicFragment feed = new DynamicFragment();
        // commitNow attaches the fragment synchronously, so getView on the next line is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        RecyclerView list = feed.getView().findViewById(R.id.hot_grid_view);
        // Data, the banner view and the laid-out row arrive at different times, so all three
        // conditions are polled together.
        TestBackend.idleUntil(() -> feed.adapter.getData().size() == 3 && list.findViewById(R.id.banner) != null
                && list.findViewHolderForAdapterPosition(1) != null);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1); // 0 is the banner
        assertEquals("晴天小鱼", ((TextView) first.itemView.findViewById(R.id.user_name)).getText().toString());
        first.itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), opened.getComponent().getClassName());
        // The poster's uid travels as a string extra.
        assertEquals("8", opened.getStringExtra("uid"));
    }
}
