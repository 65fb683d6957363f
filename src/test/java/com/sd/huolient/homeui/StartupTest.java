/*
 * Tests the splash screen's startup when the primary host is unreachable. It must take its config
 * from the backup host, refresh a stale cached profile, clear the first-install flag and open the
 * main screen exactly once. Class setup logs in through the backend and keeps the profile as it
 * was before a rename. It then uses system properties to point the primary host at a closed port
 * and the backup host at the test backend. The test puts the stale data into the session before
 * launching the splash.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import app.session.AppSession;
import app.util.AppPreferences;
import backend.BackendServer;
import testsupport.BackendSeed;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Kept at class level so the test can compare the config's api host with this server's url.
     */
    private static BackendServer backend;
    private static Map<String, Object> user;
    private static Map<String, Object> staleInfo;

    @BeforeClass
    public static void hosts() throws Exception {
        backend = TestBackend.start();
        // 晴天小鱼 logged in earlier; since then the name was changed on another device
        user = BackendSeed.post("/user/login", "mobile", "13800000008", "password", "123456");
        staleInfo = BackendSeed.post("/user/getInfo", "auth_code", (String) user.get("auth_code"));
        BackendSeed.post("/user/update", "auth_code", (String) user.get("auth_code"), "username", "晴天大鱼");
        // Binding port 0 picks a free port. Closing the socket at the end of the try leaves
        // nothing listening there, so requests to the primary host cannot connect.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("huolient.host", "http://127.0.0.1:" + dead.getLocalPort());
        }
        System.setProperty("huolient.fuli_host", backend.url());
    }

    @Test
    public void primaryDownBackupConfigThenUserRefreshedThenMainOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // Converts the backend's JSON maps into the app's beans through a Gson tree, so the
        // session holds what the server returned at login and before the rename.
        AppSession.setUser(app, gson.fromJson(gson.toJsonTree(user), UserBean.class));
        AppSession.setUserInfo(app, gson.fromJson(gson.toJsonTree(staleInfo), UserInfoBean.class));
        assertEquals("晴天小鱼", AppSession.getCachedUserInfo(app).getUsername());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the splash has started some activity; the next lines check which one.
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // backend.url() ends in a slash and the config's api host does not, hence the appended
        // "/".
        assertEquals(backend.url(), AppSession.getConfig(app).getApi_host() + "/");
        assertFalse(AppPreferences.isFirstInstall(app));
        // The cached name now matches the renamed profile, so startup fetched fresh user info.
        assertEquals("晴天大鱼", AppSession.getCachedUserInfo(app).getUsername());
        // the 8 s forced entry must not open the main screen a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After idling 10 s, any delayed start would have run; null means no second start was
        // recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
