/*
 * Checks when `WsService` opens its push connection: after a login, when an activity comes to the
 * foreground after a drop, on boot, and on a connectivity change. Service starts the app requests
 * are replayed in `runStartedServices` into one service controller. `waitForConnections` repeats
 * that replay on every poll, so starts issued later also take effect. Connection state is read
 * from the service's private `wsManager` field. The backend push server is shared across tests,
 * and the service is destroyed after each test.
 */
package com.sd.wsmanager;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.sd.huolient.R;
import com.sd.huolient.user.UserRegisterActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.PushServer;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WsServiceTest {

    /**
     * Push server of the shared backend, used to count and drop connections per uid.
     */
    private static PushServer push;
    private ServiceController<WsService> service;

    @BeforeClass
    public static void startBackend() {
        push = TestBackend.start().push();
    }

    @After
    public void stopService() {
        // Guarded because a test may end before any service was built.
        if (service != null) service.destroy();
    }

    /** Runs the service starts the app asked for, as the system would. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The first queued intent builds and creates the service; every intent, including the
        // first, is then delivered as a start command.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(WsService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void waitForConnections(String uid, int count) throws Exception {
        // Each poll first replays any newly requested starts, then requires that a service exists,
        // that its manager is ready, and that the server holds exactly `count` connections for the
        // uid.
        TestBackend.idleUntil(() -> {
            runStartedServices();
            return service != null && isConnected() && push.connections(uid) == count;
        });
    }

    @Test
    public void connectsAfterLoginAndWhenTheAppComesToTheForeground() throws Exception {
        ActivityController<UserRegisterActivity> login = Robolectric.buildActivity(UserRegisterActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.phone_number)).setText("13800000008");
        ((EditText) login.get().findViewById(R.id.password)).setText("123456");
        // Clicking OK with the filled-in phone and password logs in; the activity finishing marks
        // success.
        login.get().findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(login.get()::isFinishing);
        waitForConnections("8", 1);

        login.pause().stop().destroy();
        // The server drops uid 8's connection, and the test waits until the service's manager
        // stops reporting ready.
        push.disconnect("8");
        TestBackend.idleUntil(() -> service.get() != null && !isConnected());
        assertFalse(isConnected());

        // A fresh activity coming to the foreground must bring the connection back without another
        // login.
        Robolectric.buildActivity(UserRegisterActivity.class).setup();
        waitForConnections("8", 1);
        TestBackend.idleUntil(this::isConnected);
    }

    private boolean isConnected() throws Exception {
        // Reads the private `wsManager` field by reflection; renaming that field breaks this
        // helper with `NoSuchFieldException`.
        java.lang.reflect.Field f = WsService.class.getDeclaredField("wsManager");
        f.setAccessible(true);
        return ((WsManager) f.get(service.get())).isReady();
    }

    @Test
    public void bootAndNetworkChangeStartTheConnection() throws Exception {
        // Login requests a service start; that service is run, then destroyed and cleared so the
        // next replay builds a new one, and the server drops its connection.
        LogIn.as("13800000010", "123456");
        runStartedServices();
        service.destroy();
        service = null;
        push.disconnect("10");

        // The boot-completed broadcast alone must lead to a new service start and connection for
        // uid 10.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitForConnections("10", 1);

        push.disconnect("10");
        TestBackend.idleUntil(() -> !isConnected());
        // After another drop, a connectivity-change broadcast must reconnect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForConnections("10", 1);
    }
}
