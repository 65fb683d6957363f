/*
 * Tests the index-video lists and player against the test backend. Each list fragment is hosted in
 * a plain AppCompatActivity and awaited until its first row is bound. The newest list must stay at
 * the same 8 ids after load-more and refresh, and the random list must return 8 ids that are not
 * the same list. The second test favourites and shares a video from the player. It then checks
 * that the favourites list mixes that video with a long video, opens each in its own player, and
 * drops the video once the favourite is removed.
 */
package com.sd.huolient.indexvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ImageView;

import com.sd.huolient.R;
import com.sd.huolient.beans.IndexVideoListItemBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.huolient.longvideo.LongVideoPlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class IndexVideoTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Adds the fragment to a fresh host's content view with commitNow, so it is attached and
     * created before the wait. It then waits until data has arrived and row 0 is bound. The
     * generic type returns the caller's subclass, so its own methods stay callable.
     */
    private static <T extends BaseIndexVideoListFragment> T show(T fragment) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() > 0 && fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return fragment;
    }

    /**
     * Collects item ids in adapter order. It casts every item to IndexVideoListItemBean, so it is
     * not used on the favourites list, whose items are YouMoreListItemBean.
     */
    private static List<String> ids(BaseIndexVideoListFragment fragment) {
        List<String> ids = new ArrayList<>();
        for (Object item : fragment.adapter.getData()) {
            ids.add(((IndexVideoListItemBean) item).getId());
        }
        return ids;
    }

    /**
     * Clicks the row at the given position and returns the activity it started. The row must be
     * bound, or findViewHolderForAdapterPosition returns null.
     */
    private static Intent tap(Fragment fragment, int position) {
        ((BaseIndexVideoListFragment) fragment).recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    /**
     * Identifies the collect icon by the resource id Robolectric recorded when the drawable was
     * loaded, which tells the plain and highlighted mipmaps apart.
     */
    private static int collectIcon(IndexVideoPlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.player_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newestAndRandomPageByCursor() throws Exception {
        IndexVideoNewFragment newest = show(new IndexVideoNewFragment());
        List<String> first = ids(newest);
        assertEquals(8, first.size());
        // The catalogue has 8 videos, so load-more finds nothing new. After idling one second, the
        // ids are still the same 8 in the same order.
        newest.loadMore();
        TestBackend.idleUntil(() -> newest.adapter.getData().size() >= 8);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(first, ids(newest));
        // A refresh reloads the first page, which again matches the first result.
        newest.loadData(true);
        TestBackend.idleUntil(() -> ids(newest).equals(first));

        IndexVideoRandomFragment random = show(new IndexVideoRandomFragment());
        assertEquals(8, ids(random).size());
        assertNotEquals(first, ids(random));
    }

    @Test
    public void playerFavouriteAndShareThenTheFavouritesList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogIn.as("13800000008", "123456");
        IndexVideoNewFragment newest = show(new IndexVideoNewFragment());
        IndexVideoListItemBean second = (IndexVideoListItemBean) newest.adapter.getData().get(1);
        Intent open = tap(newest, 1);
        // The open intent passes the tapped item's id as videoId and its source as url.
        assertEquals(second.getId(), open.getStringExtra("videoId"));
        assertEquals(second.getSrc(), open.getStringExtra("url"));

        IndexVideoPlayerActivity player = Robolectric.buildActivity(IndexVideoPlayerActivity.class, open).setup().get();
        assertEquals(R.mipmap.player_collect, collectIcon(player));
        // Share is clicked again on every poll until the latest dialog holds the share grid, so a
        // click made before the player is ready does not stall the test.
        TestBackend.idleUntil(() -> {
            player.findViewById(R.id.player_share).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_grid) != null;
        });
        Dialog share = ShadowDialog.getLatestDialog();
        player.findViewById(R.id.player_collect).performClick();
        // The icon turning to the highlighted mipmap shows the favourite was accepted.
        TestBackend.idleUntil(() -> collectIcon(player) == R.mipmap.player_collect_highlight);
        GridView apps = share.findViewById(R.id.share_grid);
        // Choosing the first share target makes the player start an activity with share text and
        // an image stream.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        TestBackend.idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        // The shared text must be the video's share_url as the backend reports it.
        assertEquals(BackendSeed.post("/index_video/getInfo", "id", second.getId()).get("share_url"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        IndexVideoFavFragment favourites = new IndexVideoFavFragment();
        show(favourites);
        List<String> types = new ArrayList<>();
        for (Object item : favourites.adapter.getData()) {
            types.add(((YouMoreListItemBean) item).getType() + ":" + ((YouMoreListItemBean) item).getId());
        }
        // Favourites come back as type:id pairs: the video just collected as type 1, then the item
        // v03 as type 0.
        assertEquals("[1:" + second.getId() + ", 0:v03]", types.toString());
        // Type 1 opens IndexVideoPlayerActivity and type 0 opens LongVideoPlayerActivity.
        assertEquals(IndexVideoPlayerActivity.class.getName(), tap(favourites, 0).getComponent().getClassName());
        assertEquals(LongVideoPlayerActivity.class.getName(), tap(favourites, 1).getComponent().getClassName());

        // Clicking collect again removes the favourite: the icon goes back to the plain mipmap,
        // and a refresh leaves one item.
        player.findViewById(R.id.player_collect).performClick();
        TestBackend.idleUntil(() -> collectIcon(player) == R.mipmap.player_collect);
        favourites.loadData(true);
        TestBackend.idleUntil(() -> favourites.adapter.getData().size() == 1);
    }
}
