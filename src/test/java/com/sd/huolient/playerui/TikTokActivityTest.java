/*
 * Tests the vertical video player that pages through a shared list of hot videos. Before each test
 * the storage permission is granted and user 8 logs in. The hot list in AppSession under
 * DATA_SOURCE_HOT is then cleared and refilled from the backend, and TikTokActivity opens at
 * position 0; setup waits until its main player plays. The tests scroll pages, swap a stale
 * address, toggle the favourite, share, and use the comment popup, reading player state through
 * TikTokActivity's static accessors.
 */
package com.sd.huolient.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.homeui.FireActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.network.ApiService2;
import app.session.AppSession;
import app.util.AppPreferences;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TikTokActivityTest {

    private TikTokActivity activity;
    /**
     * Kept so fireAndCommentPopups can pause, stop and destroy the activity and then read what it
     * saved.
     */
    private ActivityController<TikTokActivity> controller;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The hot list as the home tab loads it, then the player opened on its first video. */
    @Before
    public void openHotVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogIn.as("13800000008", "123456");
        // Clearing first keeps items from an earlier test from piling up, which the check for
        // exactly eight items would catch.
        AppSession.clearItems(TikTokActivity.DATA_SOURCE_HOT);
        AppSession.addItems(TikTokActivity.DATA_SOURCE_HOT, TestBackend.<BaseListBean<HotVideoListItemBean>>call(
                o -> ApiService2.getHotVideoList(app, "/hot_video/getList", "1", "30", o)).getList());
        assertEquals(8, AppSession.getItemList(TikTokActivity.DATA_SOURCE_HOT).size());
        // The extras tell the activity which AppSession list to read and which position to open.
        Intent intent = new Intent(app, TikTokActivity.class)
                .putExtra("EXTRA_POSITION", 0).putExtra("EXTRA_DATA_SOURCE", TikTokActivity.DATA_SOURCE_HOT);
        controller = Robolectric.buildActivity(TikTokActivity.class, intent).setup();
        activity = controller.get();
        // Every test starts from a playing first video.
        TestBackend.idleUntil(() -> TikTokActivity.getMainPlayer(activity).isPlaying());
    }

    @Test
    public void playThroughTheList() throws Exception {
        RecyclerView pages = activity.findViewById(R.id.rv);
        for (int next = 1; next < 3; next++) {
            // Smooth scrolling runs over frames, so each poll also advances the main looper by 50
            // ms to let the scroll and page change finish.
            pages.smoothScrollToPosition(next);
            int page = next;
            TestBackend.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return TikTokActivity.getCurrentPosition(activity) == page && TikTokActivity.getMainPlayer(activity).isPlaying();
            });
            // The main player must now be a child of the container in the row for the page just
            // reached.
            assertTrue(pages.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.container)
                    == TikTokActivity.getMainPlayer(activity).getParent());
        }
    }

    @Test
    public void anAddressThatNoLongerOpensIsFetchedAgain() throws Exception {
        TikTokAdapter adapter = TikTokActivity.getVideoAdapter(activity);
        String src = adapter.getSrc(1);
        // Replacing "video_id=hot" with "video_id=expired" gives page 1 an address that no longer
        // opens; reaching that page must fetch the address again, restoring the original, and
        // play.
        adapter.setSrc(1, src.replace("video_id=hot", "video_id=expired"));
        ((RecyclerView) activity.findViewById(R.id.rv)).smoothScrollToPosition(1);
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return src.equals(adapter.getSrc(1)) && TikTokActivity.getMainPlayer(activity).isPlaying();
        });
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        TikTokAdapter adapter = TikTokActivity.getVideoAdapter(activity);
        // The favourite flag is held per item as a string, "0" or "1".
        assertEquals("0", adapter.getIsFav(0));
        activity.findViewById(R.id.player_collect).performClick();
        TestBackend.idleUntil(() -> "1".equals(adapter.getIsFav(0)));
        // A changed favourite is also reported through the activity's result code.
        assertEquals(TikTokActivity.RESULT_FLAG_COLLECT_CHANGED, shadowOf(activity).getResultCode());
        activity.findViewById(R.id.player_collect).performClick();
        TestBackend.idleUntil(() -> "0".equals(adapter.getIsFav(0)));
    }

    @Test
    public void shareAPoster() throws Exception {
        activity.findViewById(R.id.player_share).performClick();
        GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // Share target 0 must produce an intent for the package checked below; the intent is
        // started asynchronously, hence the wait before reading it.
        targets.performItemClick(null, 0, 0);
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
        // The image is passed as a content URI, not as a file path.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void fireAndCommentPopups() throws Exception {
        activity.findViewById(R.id.player_fire).performClick();
        Dialog fire = ShadowDialog.getLatestDialog();
        ListView comments = fire.findViewById(R.id.list_view);
        // The popup starts with comments already in it; their count is recorded so added comments
        // are found by index.
        int system = comments.getAdapter().getCount();

        fire.findViewById(R.id.add_comment).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.comment_edit_text)).setText("好看");
        ((GridView) input.findViewById(R.id.emojis)).performItemClick(null, 0, 0);
        // The emoji lands ahead of the typed words, so the added comment reads "😀好看".
        input.findViewById(R.id.ok).performClick();
        assertEquals(system + 1, comments.getAdapter().getCount());
        assertEquals("😀好看", comments.getAdapter().getItem(system));

        // Tapping a comment's text copies it to the clipboard.
        comments.getAdapter().getView(system, null, comments).findViewById(R.id.comment).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("😀好看", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit opens a dialog prefilled with the comment, and its ok replaces the entry at the
        // same index.
        comments.getAdapter().getView(system, null, comments).findViewById(R.id.edit_button).performClick();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.comment_edit_text);
        assertEquals("😀好看", edit.getText().toString());
        edit.setText("真好看");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("真好看", comments.getAdapter().getItem(system));

        // The test types into the earlier input dialog again, so the popup reuses that dialog for
        // a second comment.
        fire.findViewById(R.id.add_comment).performClick();
        ((EditText) input.findViewById(R.id.comment_edit_text)).setText("再来");
        input.findViewById(R.id.ok).performClick();
        // Deleting the second added comment brings the count back to system + 1.
        comments.getAdapter().getView(system + 1, null, comments).findViewById(R.id.delete_button).performClick();
        assertEquals(system + 1, comments.getAdapter().getCount());

        fire.findViewById(R.id.help).performClick();
        assertEquals(FireActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After destroy, the edited text, not the first version, must be among the comments stored
        // in AppPreferences.
        controller.pause().stop().destroy();
        assertTrue(AppPreferences.getUserComments(activity).contains("真好看"));
    }
}
