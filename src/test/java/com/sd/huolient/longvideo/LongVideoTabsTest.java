/*
 * Drives the main screen under Robolectric against a test backend started once for the class. Each
 * test loads config, logs in as a seeded user, builds MainActivity and moves its top-level
 * ViewPager to a tab. It then finds the shown fragment by type and waits for text the backend
 * serves. The tests cover the long-video tab's suggestion and favourite pages, the task tab's
 * search and invite-code dialog, and the toolbar download item, whose result depends on the VIP
 * level set on the backend.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.findText;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sd.huolient.R;
import com.sd.huolient.homeui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.AppSession;
import backend.BackendServer;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

/** The long-video, more and task tabs of the main screen, and its batch download. */
@RunWith(RobolectricTestRunner.class)
public class LongVideoTabsTest {

    /**
     * Kept so batchDownloadNeedsTheYearlyMembership can change user 8's VIP level between its two
     * clicks on the download item.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so the pager and its fragments
     * exist before the tab is switched; the tests use tab 1 for YouFragment, 3 for TaskFragment
     * and 0 for the download toolbar.
     */
    private static MainActivity openMainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        return main;
    }

    /**
     * Returns the first attached top-level fragment that is an instance of type, so a subclass
     * also matches; fails the test when none is attached.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Same search one level down, in YouFragment's child fragment manager, returning the matching
     * page's root view rather than the fragment.
     */
    private static View page(YouFragment you, Class<? extends Fragment> type) {
        for (Fragment f : you.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void longVideoTabsOpenOnDanceAndShowTheUsersFavourites() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        MainActivity main = openMainOnTab(1);
        YouFragment you = fragment(main, YouFragment.class);
        // The suggestion page shows when the tab opens, so its text arrives without touching the
        // inner pager.
        waitForText(page(you, SuggestionFragment.class), "零基础街舞第一课");

        ((ViewPager) you.getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        // After the inner pager moves to page 0 the favourites page appears; the suggestion title
        // must not be in it, so the two pages hold different rows.
        View favourites = page(you, YouFavoriteFragment.class);
        waitForText(favourites, "爵士舞分解教学");
        assertNull(findText(favourites, "零基础街舞第一课"));
    }

    @Test
    public void rewardTasksSearchAndRefuseABlankInviteCode() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000012", "123456");
        MainActivity main = openMainOnTab(3);
        View tasks = fragment(main, TaskFragment.class).getView();
        waitForText(tasks, "观看视频");
        assertNotNull(findText(tasks, "补填邀请码"));

        // The search box is a composite view whose EditText is its R.id.edit child.
        EditText search = main.findViewById(R.id.task_search_box).findViewById(R.id.edit);
        search.setText("签到");
        // Both the down and the up event of Enter are sent, matching a full key press.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The wait ends when the unrelated task row is gone, which shows the filtered list has
        // replaced the full one before the matching row is checked.
        TestBackend.idleUntil(() -> findText(tasks, "观看视频") == null);
        assertNotNull(findText(tasks, "每日签到"));

        // Climbs two levels from the title text to the row that holds that row's more button.
        View row = (View) findText(tasks, "补填邀请码").getParent().getParent();
        row.findViewById(R.id.search_more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(menu, "进行补填").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Pressing ok while the code field is still empty must be refused with the empty-code
        // toast.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit)).setText("HL8");
        // With a code typed, the same button submits it, and the test waits for the backend's
        // success toast.
        dialog.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(() -> "邀请码补填成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void batchDownloadNeedsTheYearlyMembership() throws Exception {
        // Level "1" is not enough for batch download, so the first click shows the refusal dialog
        // and starts no activity.
        backend.setVipLevel("8", "1");
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        MainActivity main = openMainOnTab(0);
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只有年会员才能批量下载"));
        assertNull(shadowOf(main).getNextStartedActivity());

        backend.setVipLevel("8", "2");
        // The cached user info is only read again after this refresh, so the raised level and the
        // web download URL come from the new data.
        LongVideoSession.refreshUser();
        String url = AppSession.getCachedUserInfo(main).getWeb_down_url();
        assertTrue(url.endsWith("/download/app"));
        // Robolectric's package manager resolves no handler for a URL unless one is registered, so
        // a browser activity is added for a VIEW intent on this URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        // The second click starts a chooser that wraps a VIEW intent for the download URL, not the
        // URL intent itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
