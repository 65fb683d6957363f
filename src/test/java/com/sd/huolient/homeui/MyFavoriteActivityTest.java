/*
 * Checks that the favourites screen, opened for a logged-in account against the shared test
 * backend, lists that account's two collected videos with ids 3 then 2. It also checks that
 * destroying the activity leaves the session's item list under key 2 empty. The login happens
 * before the activity is built, so the first load already has a session.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.beans.HotVideoListItemBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.session.AppSession;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void myFavouritesListTheCollectedVideos() throws Exception {
        LogIn.as("13800000008", "123456");
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.hot_grid_view);
        BaseQuickAdapter adapter = (BaseQuickAdapter) grid.getAdapter();
        // Waits until both items are in the adapter and the second row is bound, so the list has
        // laid the data out and not only received it.
        TestBackend.idleUntil(() -> adapter.getData().size() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("3", ((HotVideoListItemBean) adapter.getData().get(0)).getId());
        assertEquals("2", ((HotVideoListItemBean) adapter.getData().get(1)).getId());

        controller.pause().stop().destroy();
        // Destroying the screen is expected to leave the session's item list for key 2 empty.
        assertEquals(0, AppSession.getItemList(2).size());
    }
}
