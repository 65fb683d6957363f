/*
 * Exercises the settings screen in three states. Logged out, the reminder and do-not-disturb
 * switches write local preferences, and the cache, version and terms rows work without the server.
 * Logged in, the switches go to the server and show up in the cached user info, and both
 * switch-account and logout open the register screen. Logged in and then logged out on the same
 * screen, the switches fall back to local preferences after the activity comes back. All tests
 * share one backend, started before the class.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.user.TermsActivity;
import com.sd.huolient.user.UserRegisterActivity;
import com.sd.wsmanager.WsService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.session.AppSession;
import app.util.AppPreferences;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Reads the current text of a TextView by id; used here for the cache size and version labels.
     */
    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutSwitchesCacheVersionAndTerms() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Screens.loadConfig();
        // Writes a 1 MiB zero-filled file into the app cache dir, so the size label has a known
        // value: 1024 * 1024 bytes shows as "1.0M".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "video.tmp"))) {
            out.write(new byte[1024 * 1024]);
        }

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch attention = activity.findViewById(R.id.attention_remind);
        Switch dnd = activity.findViewById(R.id.dont_disturb);
        // Logged out, the attention switch starts on and do-not-disturb starts off. Each click
        // flips the local preference that the next assertion reads.
        assertTrue(attention.isChecked());
        attention.performClick();
        assertFalse(AppPreferences.isAttentionNotifyEnabled(app));
        assertFalse(dnd.isChecked());
        dnd.performClick();
        assertTrue(AppPreferences.isDontDisturb(app));
        // With no session, the logout row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());

        assertEquals("1.0M", text(activity, R.id.cache_size));
        // Clearing the cache removes every file in the cache dir, the 1 MiB file included. The
        // label drops to "0.0M" and listFiles returns an empty array.
        activity.findViewById(R.id.clear_cache_container).performClick();
        assertEquals("0.0M", text(activity, R.id.cache_size));
        assertEquals(0, app.getCacheDir().listFiles().length);

        assertEquals("V1.0", text(activity, R.id.version));
        // With the config from Screens.loadConfig, tapping the version row is expected to raise
        // the toast checked below.
        activity.findViewById(R.id.version_container).performClick();
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.terms_container).performClick();
        // getNextStartedActivity reads the intent Robolectric recorded for the terms row; it does
        // not launch the screen.
        assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInSwitchesGoToTheServerThenSwitchAccountAndLogOut() throws Exception {
        LogIn.as("13800000012", "123456");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch dnd = activity.findViewById(R.id.dont_disturb);
        assertFalse(dnd.isChecked());
        dnd.performClick();
        // Logged in, do-not-disturb goes to the server. The test waits for the cached user info's
        // getIs_wu_rao to become "1" and does not read the local preference.
        TestBackend.idleUntil(() -> "1".equals(AppSession.getCachedUserInfo(activity).getIs_wu_rao()));
        Switch attention = activity.findViewById(R.id.attention_remind);
        boolean remind = attention.isChecked();
        attention.performClick();
        // The attention switch's first state comes from the account, so the test records it and
        // expects the cached getGuan_zhu_tip to hold the opposite: "0" if the switch was on, "1"
        // if it was off.
        TestBackend.idleUntil(() -> (remind ? "0" : "1").equals(AppSession.getCachedUserInfo(activity).getGuan_zhu_tip()));
        assertTrue(dnd.isChecked());
        // The switch shows checked while the local preference stays false, so the logged-in and
        // logged-out paths store the setting in different places.
        assertFalse(AppPreferences.isDontDisturb(activity));

        activity.findViewById(R.id.switch_account).performClick();
        assertEquals(UserRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.logout).performClick();
        // Logout stops WsService and leaves the session logged out.
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(WsService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(AppSession.isLoggedIn(activity));
        // The switch-account intent was already taken off the queue by the earlier check, so the
        // next started activity is the one logout opened.
        assertEquals(UserRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterLoggingOutHereTheSwitchesAreLocalAgain() throws Exception {
        LogIn.as("13800000010", "123456");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        activity.findViewById(R.id.logout).performClick();
        // Back from the register screen the logout opened, without logging in again.
        controller.pause().stop().restart().start().resume();
        Switch dnd = activity.findViewById(R.id.dont_disturb);
        assertFalse(dnd.isChecked());
        dnd.performClick();
        // The preference reads true, so the screen, resumed with no session, went back to local
        // storage rather than the server path of the logged-in test.
        assertTrue(AppPreferences.isDontDisturb(activity));
    }
}
