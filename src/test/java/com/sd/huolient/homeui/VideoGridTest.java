/*
 * Drives the home screen's video grids in one flow. The random and favourites grids load their
 * first pages, and the random grid shows its end-of-list footer. Pulling the favourites list
 * reloads it from the server, and tapping a cell opens TikTokActivity at that position. A
 * collect-changed result from the player reloads the favourites, while the random grid keeps its 8
 * items. BackendSeed changes server state between the steps.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sd.huolient.R;
import com.sd.huolient.playerui.TikTokActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {

    @BeforeClass
    public static void start() {
        TestBackend.start();
    }

    @Test
    public void gridsLoadRefreshEndAndOpenThePlayer() throws Exception {
        LogIn.as("13800000008", "123456");
        String auth = AppSession.getAuthCode(RuntimeEnvironment.getApplication());
        MainActivity main = HomeScreens.openMain();
        RandomFragment random = HomeScreens.beautyPage(main, RandomFragment.class);
        FavoriteFragment favorites = HomeScreens.beautyPage(main, FavoriteFragment.class);

        // first page: the whole catalogue of 8 is shorter than a page of 30, so loading ends
        TestBackend.idleUntil(() -> random.videoAdapter.getData().size() == 8 && favorites.videoAdapter.getData().size() == 2);
        RecyclerView grid = random.getView().findViewById(R.id.hot_grid_view);
        // Scrolls to the last item to bring the load-more footer into view, so the test can wait
        // for its end view to be shown.
        grid.scrollToPosition(random.videoAdapter.getItemCount() - 1);
        TestBackend.idleUntil(() -> {
            View end = grid.findViewById(R.id.load_more_load_end_view);
            return end != null && end.isShown();
        });

        // pull to refresh reloads page 1 with what the server now holds
        BackendSeed.post("/fav/create", "auth_code", auth, "vid", "1");
        HomeScreens.pullDown(favorites.refreshLayout);
        TestBackend.idleUntil(() -> favorites.videoAdapter.getData().size() == 3);

        // a tap opens the swipe player on that video of that list
        grid.scrollToPosition(0);
        // After scrolling back, waits for the first cell to be bound, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        TestBackend.idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(TikTokActivity.class.getName(), player.getComponent().getClassName());
        // The player intent carries the tapped position 0 and the data-source value 3 that this
        // grid passes.
        assertEquals(0, player.getIntExtra("EXTRA_POSITION", -1));
        assertEquals(3, player.getIntExtra("EXTRA_DATA_SOURCE", -1));

        // the player reports a changed favourite: the favourites tab reloads
        BackendSeed.post("/fav/create", "auth_code", auth, "vid", "4");
        // Hands RESULT_FLAG_COLLECT_CHANGED back to the main activity as if the player had
        // returned. A fourth favourite was seeded just before, so the reload has a visible effect.
        shadowOf(main).receiveResult(player, TikTokActivity.RESULT_FLAG_COLLECT_CHANGED, null);
        TestBackend.idleUntil(() -> favorites.videoAdapter.getData().size() == 4);
        // The random grid stays at 8, so this result reloads only the favourites tab.
        assertTrue(random.videoAdapter.getData().size() == 8);
    }
}
