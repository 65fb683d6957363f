/*
 * Covers three list screens of the long-video section: the latest-favourites list with its per-row
 * menu, the latest-searches list and a playlist. Each test logs in, starts the screen through its
 * static start method and takes the started activity. It then waits on the fragment's adapter
 * data, lays rows out with LongVideoTests.row and clicks them, reading the started intents from
 * the activity's shadow. Some results are checked straight against the backend through
 * TestBackend.call rather than on screen.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.host;
import static com.sd.huolient.longvideo.LongVideoSession.openStarted;
import static com.sd.huolient.longvideo.LongVideoTests.fragment;
import static com.sd.huolient.longvideo.LongVideoTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestBackend.call;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouListItemBean;
import com.sd.huolient.beans.YouMoreListItemBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiService2;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class YouMoreListsTest {

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Finds a video's position in the adapter data so no fixed order of the favourites is relied
     * on; fails the test when the id is missing.
     */
    private static int indexOf(List<YouMoreListItemBean> items, String videoId) {
        for (int i = 0; i < items.size(); i++) {
            if (videoId.equals(items.get(i).getVideo_id())) return i;
        }
        throw new AssertionError(videoId + " not listed");
    }

    /**
     * Opens the row's more menu and returns the newest popup window, the one just shown; the tests
     * open the menu afresh before each action.
     */
    private static PopupWindow openRowMenu(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.search_more).performClick();
        return shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void latestFavouritesListEveryonesFavouritesWithChannelHomeAndFavouriteMenu() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000010", "123456");
        // The path chooses which list the shared more-list screen loads, and the title is shown in
        // its toolbar.
        YouMoreListActivity.start(host(), "/you_new_fav", "最新收藏");
        YouMoreListActivity activity = openStarted(YouMoreListActivity.class);
        assertEquals("最新收藏", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        YouMoreListFragment fragment = fragment(activity, YouMoreListFragment.class);
        // The list includes other users' favourites, such as user 12's v06, not only those of the
        // logged-in user 10.
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() == 3);
        RecyclerView list = activity.findViewById(R.id.hot_grid_view);
        // the seed favourite of user 12: v06
        int position = indexOf(fragment.adapter.getData(), "v06");
        YouMoreListItemBean item = fragment.adapter.getItem(position);

        openRowMenu(list, position).getContentView().findViewById(R.id.action_channel).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(item.getChannel_id(), channel.getStringExtra("channel_id"));

        openRowMenu(list, position).getContentView().findViewById(R.id.action_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouHomePageActivity.class.getName(), home.getComponent().getClassName());
        // The home action opens the page of the user who made the favourite, uid 12, not the
        // logged-in user 10.
        assertEquals("12", home.getStringExtra("uid"));

        openRowMenu(list, position).getContentView().findViewById(R.id.action_collect).performClick();
        TestBackend.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> mine = new ArrayList<>();
        // Reads user 10's favourites from the backend to confirm the menu's collect action stored
        // v06.
        BaseListBean<YouListItemBean> favourites = call(o -> ApiService2.getFavoriteVideos(app(), "10", "1", "30", o));
        for (YouListItemBean b : favourites.getList()) mine.add(b.getVideo_id());
        // The collected ids are the failure message, so a miss shows what was stored.
        assertTrue(mine.toString(), mine.contains("v06"));

        // a tap on the row plays the video
        row(list, position).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v06", play.getStringExtra("videoId"));
    }

    @Test
    public void latestSearchesListTheUsersSearchesAndOpenSearch() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000012", "123456");
        // A search is recorded through the API before the screen opens, so the history has the one
        // entry the wait below expects.
        call(o -> ApiService2.recordSearch(app(), "爵士舞", o));
        YouMoreSearchActivity.start(host());
        YouMoreSearchActivity activity = openStarted(YouMoreSearchActivity.class);
        assertEquals("最新搜索", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The history fragment sits in the layout's R.id.fragment container, so it is fetched by
        // id rather than by type.
        YouSearchHistoryFragment fragment = (YouSearchHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        TestBackend.idleUntil(() -> fragment.historyAdapter.getData().size() == 1);
        RecyclerView list = activity.findViewById(R.id.hot_grid_view);
        View first = row(list, 0);
        assertEquals("爵士舞", ((TextView) first.findViewById(R.id.words)).getText().toString());

        // A tap on a history row opens the search screen with that row's words as the keyword
        // extra.
        first.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("爵士舞", search.getStringExtra("keyword"));
    }

    @Test
    public void playlistListsItsVideosAndPlaysOne() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        YouPlayListActivity.start(host(), "pl1");
        YouPlayListActivity activity = openStarted(YouPlayListActivity.class);
        YouPlayListFragment fragment = fragment(activity, YouPlayListFragment.class);
        // The adapter field may still be null when the wait starts, hence the null check before
        // reading its size.
        TestBackend.idleUntil(() -> fragment.adapter != null && fragment.adapter.getData().size() > 0);
        assertEquals("v01", fragment.adapter.getItem(0).getId());
        RecyclerView list = activity.findViewById(R.id.hot_grid_view);
        View first = row(list, 0);
        // The row's title view must show the same title as the adapter's first item.
        assertEquals(fragment.adapter.getItem(0).getTitle(), ((TextView) first.findViewById(R.id.title)).getText().toString());

        first.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v01", play.getStringExtra("videoId"));
    }
}
