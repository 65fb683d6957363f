package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

import app.session.AppSession;
import app.util.AppPreferences;
import backend.BackendServer;
import testsupport.Accounts;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static BackendServer backend;

    @BeforeClass
    public static void hosts() throws Exception {
        backend = BackendServer.start(0);
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("huolient.host", "http://127.0.0.1:" + dead.getLocalPort());
        }
        System.setProperty("huolient.fuli_host", backend.url());
    }

    @Test
    public void primaryDownBackupConfigThenUserRefreshedThenMainOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String auth = Accounts.login(backend, "13800000008", "123456").getAuth_code();
        Accounts.post(backend, "/user/update", "auth_code", auth, "username", "晴天大鱼");
        assertEquals("晴天小鱼", AppSession.getCachedUserInfo(app).getUsername());

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 30000;
        while (next == null) {
            assertTrue("splash never handed on", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(backend.url(), AppSession.getConfig(app).getApi_host() + "/");
        assertFalse(AppPreferences.isFirstInstall(app));
        assertEquals("晴天大鱼", AppSession.getCachedUserInfo(app).getUsername());
        // the 8 s forced entry must not open the main screen a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
