package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.homeui.HomePagerAdapter;
import com.sd.huolient.playerui.TikTokActivity;
import com.sd.messageui.activity.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private static Activity open(String uid) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalCenterActivity.startForUid(host, uid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> ((TextView) activity.findViewById(R.id.user_name)).getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BasePersonalVideoFragment tab(Activity activity, int position) {
        return ((HomePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    @Test
    public void ownProfileWithItsVideoTabs() throws Exception {
        LogIn.as("13800000012", "123456");
        Activity activity = open("12");
        assertEquals("橘子汽水", text(activity, R.id.user_name));
        assertEquals("2", text(activity, R.id.fans_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());

        activity.findViewById(R.id.album_page).performClick();
        BasePersonalVideoFragment privateTab = tab(activity, 1);
        TestBackend.idleUntil(() -> privateTab.adapter.getData().size() == 1);
        privateTab.videoGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;

        Activity player = Robolectric.buildActivity(TikTokActivity.class, play).setup().get();
        player.findViewById(R.id.more).performClick();
        TextView publicPrivate = ShadowDialog.getLatestDialog().findViewById(R.id.public_private);
        assertEquals("设为公开", publicPrivate.getText().toString());
        publicPrivate.performClick();
        TestBackend.idleUntil(player::isFinishing);

        shadowOf(activity).receiveResult(play, shadowOf(player).getResultCode(), null);
        BasePersonalVideoFragment publicTab = tab(activity, 0);
        TestBackend.idleUntil(() -> privateTab.adapter.getData().isEmpty() && publicTab.adapter.getData().size() == 1);
        TestBackend.idleUntil(() -> "1".equals(text(activity, R.id.video_count)));
    }

    @Test
    public void anotherUsersProfileFollowUnfollowAndChat() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = open("12");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_attention).getVisibility());

        activity.findViewById(R.id.cancel_attention).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.attention).getVisibility() == View.VISIBLE
                && "1".equals(text(activity, R.id.fans_count)));
        activity.findViewById(R.id.attention).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.cancel_attention).getVisibility() == View.VISIBLE
                && "2".equals(text(activity, R.id.fans_count)));

        activity.findViewById(R.id.toolbar_right).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }
}
