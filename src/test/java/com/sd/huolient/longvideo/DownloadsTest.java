/*
 * Exercises downloads end to end. DownloadManager2 prepares downloads of catalogue videos served
 * by the test backend, the downloader fetches them, and the backend records finished ones.
 * DownloadActivity's two pages, the downloading list (tab 0) and the downloaded grid (tab 1), then
 * pause, resume, play, warn and delete. Helpers prepare a download and wait on its status, and
 * open the activity laid out at a fixed 720x1280 so rows are bound. Holding the downloader's
 * record store lock keeps new downloads at RUNNING with no bytes while the list is checked.
 * Records and files persist across the steps of one test, so later steps depend on earlier ones.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoTests.fragment;
import static com.sd.huolient.longvideo.LongVideoTests.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestBackend.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.downloader.DownloadItem;
import com.downloader.DownloadQuery;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.YouMoreListItemBean;
import com.sd.messageui.activity.PlayerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import app.download.DownloadManager2;
import app.network.ApiService2;
import app.util.StoragePaths;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void backend() {
        // Gives user "8" VIP level "2" once, for every test in the class.
        TestBackend.start().setVipLevel("8", "2");
    }

    /** The downloader's record store: a download that starts while the test holds it waits before its first byte. */
    static Object downloaderStore() throws Exception {
        // PRDownloader's database() is private and static, so it is reached by reflection and
        // invoked with a null receiver. Renaming it breaks every test that locks the store.
        Method database = PRDownloader.class.getDeclaredMethod("database");
        database.setAccessible(true);
        return database.invoke(null);
    }

    private static Status status(int id) {
        // Polled inside idleUntil lambdas; it expects a record to exist for the id.
        return DownloadManager2.getInstance().getDownloadInfo(id).getStatus();
    }

    /** Prepares a download of a catalogue video as the format list does; its URL is fetched and it starts on its own. */
    private static int prepare(String videoId, String formatId) {
        // The file is named from the video and format ids, e.g. "v14" and "18" give "v14_18.mp4".
        // The cover URL is built on the running backend's base URL.
        DownloadManager2.getInstance().prepareDownload(videoId, formatId, StoragePaths.VIDEO_DIR, videoId + "_" + formatId + ".mp4",
                TestBackend.start().url() + "you_pic/cover?id=" + videoId, 300, "ch1", "轻舞工作室", videoId);
        // The id is looked up by the video and format pair, after prepareDownload has created the
        // record.
        return DownloadManager2.getInstance().getDownloadId(videoId, formatId);
    }

    private static int downloaded(String videoId) throws Exception {
        int id = prepare(videoId, "18");
        // Returns only once the file is fully fetched, so callers can rely on it existing on disk.
        TestBackend.idleUntil(() -> status(id) == Status.COMPLETED);
        return id;
    }

    private static File file(int id) {
        // The path comes from the stored record, and findById finds nothing once the record is
        // deleted. Tests therefore take the File before they delete a download.
        return new File(DownloadManager2.getFilePath(DownloadQuery.findById(id)));
    }

    private static void layout(View root) {
        // The views get an explicit measure and layout so the RecyclerView binds rows and row()
        // has children to find.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static DownloadActivity openDownloads(int tab) {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        layout(activity.getWindow().getDecorView());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Laid out again after the page switch, so the newly selected page's list also binds its
        // rows.
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts to the main looper, such as deleting and
        // refreshing the list, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(RecyclerView list, int id) {
        // Rows are matched by download id, not assumed by order, because completion can reorder
        // the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reaches the item through BaseQuickAdapter.getItem and assumes every item is a
            // DownloadItem.
            if (((DownloadItem) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(i)).getId() == id) return i;
        }
        throw new AssertionError(id + " not listed");
    }

    @Test
    public void completedDownloadIsReportedToTheBackend() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000010", "123456");
        downloaded("v14");
        // call turns the callback-based API into a returned result. The newest entry of the
        // download feed should be this video, downloaded by user 10.
        BaseListBean<YouMoreListItemBean> result = call(o -> ApiService2.getMoreList(RuntimeEnvironment.getApplication(), "/you_new_down", "1", "30", o));
        List<YouMoreListItemBean> latest = result.getList();
        assertEquals("v14", latest.get(0).getVideo_id());
        assertEquals("10", latest.get(0).getUid());
    }

    @Test
    public void downloadingListPausesAllStartsAllPlaysAFinishedFileDeletesOneAndClears() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000012", "123456");
        int a;
        int b;
        DownloadActivity activity;
        RecyclerView list;
        // While this block holds the store's monitor, both downloads sit at RUNNING without
        // finishing. That lets the test see unfinished rows and pause them. Leaving the block
        // releases them.
        synchronized (downloaderStore()) {
            a = prepare("v04", "18");
            b = prepare("v05", "18");
            TestBackend.idleUntil(() -> status(a) == Status.RUNNING && status(b) == Status.RUNNING);
            activity = openDownloads(0);
            list = fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.download_recycler_view);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("暂停", text(row(list, 0), R.id.download_status));
            View header = fragment(activity, DownloadingFragment.class).getView();
            assertEquals("全部暂停", text(header, R.id.download_operation_text));
            // unfinished, so not in the Downloaded tab
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
            // Neither download has finished, so the downloaded page must be empty.
            assertTrue(DownloadedFragment.downloads(fragment(activity, DownloadedFragment.class)).isEmpty());
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);

            // The header button toggles between pausing all and starting all, and its label flips
            // to match.
            header.findViewById(R.id.download_operation).performClick();
            TestBackend.idleUntil(() -> status(a) == Status.PAUSED && status(b) == Status.PAUSED);
            assertEquals("继续", text(row(list, 0), R.id.download_status));
            assertEquals("全部开始", text(header, R.id.download_operation_text));
        }
        // Outside the lock, the same button now starts both downloads, and they run to completion.
        fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.download_operation).performClick();
        TestBackend.idleUntil(() -> status(a) == Status.COMPLETED && status(b) == Status.COMPLETED);
        int pa = position(list, a);
        assertEquals("播放", text(row(list, pa), R.id.download_status));
        row(list, pa).findViewById(R.id.download_status).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file(a).getPath(), play.getStringExtra("url"));

        // Taken before the delete, because file() needs the record that the delete removes.
        File fileB = file(b);
        row(list, position(list, b)).findViewById(R.id.download_close).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(DownloadQuery.findById(b));
        assertFalse(fileB.exists());

        File fileA = file(a);
        fragment(activity, DownloadingFragment.class).getView().findViewById(R.id.download_clear).performClick();
        confirm();
        // Counts the adapter's data rather than getItemCount, which for this adapter type can
        // include non-data rows such as an empty view.
        assertEquals(0, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        // Clearing must remove every record as well as the files.
        assertTrue(DownloadQuery.findAll().isEmpty());
        assertFalse(fileA.exists());
    }

    @Test
    public void downloadedGridPlaysWarnsOfAMissingFileAndDeletes() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        int a = downloaded("v06");
        int b = downloaded("v07");
        DownloadActivity activity = openDownloads(1);
        View page = fragment(activity, DownloadedFragment.class).getView();
        RecyclerView grid = page.findViewById(R.id.download_recycler_view);
        TestBackend.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // The summary text carries the count, here 2.
        assertEquals("共2个视频", text(page, R.id.download_summary));

        row(grid, position(grid, a)).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file(a).getPath(), play.getStringExtra("url"));

        // Only the file is removed and the record stays, so clicking the row must warn instead of
        // playing.
        assertTrue(file(b).delete());
        row(grid, position(grid, b)).performClick();
        assertEquals("本地视频不存在", ShadowToast.getTextOfLatestToast());
        // The intent for a was already taken at 256, so null here means the click on b started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(grid, position(grid, b)).findViewById(R.id.download_close).performClick();
        confirm();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertNull(DownloadQuery.findById(b));
        assertEquals("共1个视频", text(page, R.id.download_summary));
    }

    @Test
    public void multiDeleteWithNothingSelectedIsRefusedAndBackLeavesEditing() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        int a = downloaded("v09");
        DownloadActivity activity = openDownloads(1);
        View page = fragment(activity, DownloadedFragment.class).getView();
        TestBackend.idleUntil(() -> ((RecyclerView) page.findViewById(R.id.download_recycler_view)).getAdapter().getItemCount() == 1);

        // Enters editing mode, which shows the footer with the multi-delete button.
        page.findViewById(R.id.download_manager).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_footer).getVisibility());
        page.findViewById(R.id.download_delete).performClick();
        assertEquals("请先选择要删除的视频", ShadowToast.getTextOfLatestToast());
        // With nothing selected, delete shows a toast and no confirmation dialog, and the file
        // stays.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(file(a).exists());

        // Back first leaves editing and hides the footer; it doesn't finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, page.findViewById(R.id.download_footer).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletingOneWhileEditingKeepsTheOtherSelectionsOnTheirItems() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        downloaded("v10");
        downloaded("v11");
        downloaded("v12");
        DownloadActivity activity = openDownloads(1);
        View page = fragment(activity, DownloadedFragment.class).getView();
        RecyclerView grid = page.findViewById(R.id.download_recycler_view);
        TestBackend.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        // Ids are read in display order, so first, second and third match grid rows 0, 1 and 2.
        List<DownloadItem> shown = DownloadedFragment.downloads(fragment(activity, DownloadedFragment.class));
        int first = shown.get(0).getId();
        int second = shown.get(1).getId();
        int third = shown.get(2).getId();

        page.findViewById(R.id.download_manager).performClick();
        // Selects the second item. Deleting row 0 next shifts it to row 0 and the third item to
        // row 1.
        row(grid, 1).performClick();
        row(grid, 0).findViewById(R.id.download_close).performClick();
        confirm();
        assertNull(DownloadQuery.findById(first));

        // Multi-delete must remove the selected item, not whichever item now sits at the old
        // position 1. So second is gone and third remains.
        page.findViewById(R.id.download_delete).performClick();
        confirm();
        assertNull(DownloadQuery.findById(second));
        assertTrue(DownloadQuery.findById(third) != null);
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
