/*
 * Checks that chat messages and in-app pushes delivered over the app's push connection surface to
 * the user. Before each test, a login is made as uid 8, and every service start the app requested
 * is replayed into a single `WsService`. The test then waits until the backend counts exactly one
 * push connection for that uid. One test sends chat messages from uid 10 through the backend's
 * HTTP API and inspects the posted notifications and where they lead. The other sends a raw push
 * frame and checks the resulting top banner toast. The service is destroyed after each test.
 */
package com.sd.wsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Started once for the class and shared by all tests; it exposes both the HTTP API and the
     * push server.
     */
    private static BackendServer backend;
    /**
     * Built from the first started-service intent in `connect` and reused for later intents, as
     * the system keeps one service instance.
     */
    private ServiceController<WsService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /** Logs in as 晴天小鱼 (uid 8) and lets the push connection the app asked for open. */
    @Before
    public void connect() throws Exception {
        LogIn.as("13800000008", "123456");
        Intent intent;
        // Drains every service start the login queued; each intent is delivered as its own
        // `startCommand`, in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(WsService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
        }
        // The backend connection count for uid 8 must reach exactly 1 before any test sends.
        TestBackend.idleUntil(() -> backend.push().connections("8") == 1);
    }

    @After
    public void disconnect() {
        service.destroy();
    }

    /** 山间清风 (uid 10) sends a chat message to uid 8 from another device. */
    private static void sendFromAnotherUser(String text) throws Exception {
        // Logs uid 10 in directly against the backend to obtain an `auth_code`, then uses it to
        // send a type-1 message to uid 8, so the app under test sees only the incoming push.
        String auth = (String) BackendSeed.post("/user/login", "mobile", "13800000010", "password", "123456").get("auth_code");
        BackendSeed.post("/msg/send", "auth_code", auth, "target_uid", "8", "msg", text, "msg_type", "1");
    }

    private Notification waitForNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until at least one notification is posted, then returns the first one posted.
        TestBackend.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void aMessageToTheUserShowsANotificationThatOpensTheSendersProfile() throws Exception {
        sendFromAnotherUser("第一条");
        Notification first = waitForNotification();
        assertEquals("山间清风", shadowOf(first).getContentTitle().toString());
        assertEquals("第一条", shadowOf(first).getContentText().toString());
        sendFromAnotherUser("第二条");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second message must add a second notification rather than replace the first.
        TestBackend.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);

        // Firing the first notification's content intent must open the sender's profile page, with
        // uid "10" in the `uid` extra.
        first.contentIntent.send();
        TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10", opened.getStringExtra("uid"));
    }

    @Test
    public void anInAppPushShowsTheTopBanner() throws Exception {
        // A frame of type `receive_top_msg` is pushed straight to uid 8's connection, bypassing
        // the HTTP API.
        Map<String, Object> frame = new HashMap<>();
        frame.put("type", "receive_top_msg");
        frame.put("uid", "10");
        frame.put("msg", "山间清风 关注了你");
        backend.push().send("8", frame);
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);

        Toast banner = ShadowToast.getLatestToast();
        // The banner is a toast stretched across the top of the screen, showing the frame's `msg`
        // text.
        assertEquals(Gravity.FILL_HORIZONTAL | Gravity.TOP, banner.getGravity());
        assertEquals("山间清风 关注了你", ((TextView) banner.getView().findViewById(R.id.text)).getText().toString());
    }
}
