/*
 * Checks that the follow and fans list screens fill their RecyclerView from the test backend for
 * the logged-in user, showing each user's name and description, and that a row click opens a
 * profile. The backend starts once for the class. Each test then logs in, builds the activity, and
 * waits in loaded until rows are bound before it reads any view holders.
 */
package com.sd.huolient.interact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before every test in the class, because each test logs in and loads its lists
        // over this backend.
        TestBackend.start();
    }

    private static RecyclerView loaded(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list);
        // Both counts are needed. The adapter can report items before layout has attached their
        // views, and findViewHolderForAdapterPosition returns null for a row that isn't attached,
        // so name would fail. With >=, extra rows never stall the wait.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() >= count && list.getChildCount() >= count);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // Only valid after loaded has waited for the row at this position to be attached.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_name)).getText().toString();
    }

    @Test
    public void followListOpensAProfile() throws Exception {
        LogIn.as("13800000010", "123456");
        Activity activity = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        RecyclerView list = loaded(activity, 2);
        assertEquals("关注", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("晴天小鱼", name(list, 0));
        // Clicking the first followed user should start the profile screen with that user's uid as
        // a string extra ("8" here).
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("8", profile.getStringExtra("uid"));
    }

    @Test
    public void fansList() throws Exception {
        LogIn.as("13800000008", "123456");
        Activity activity = Robolectric.buildActivity(FansListActivity.class).setup().get();
        RecyclerView list = loaded(activity, 2);
        assertEquals("山间清风", name(list, 0));
        assertEquals("橘子汽水", name(list, 1));
        assertEquals("周末爱爬山", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.desc)).getText().toString());
    }
}
