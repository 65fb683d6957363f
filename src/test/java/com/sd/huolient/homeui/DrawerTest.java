/*
 * Drives MainActivity's drawer under Robolectric against the test backend. While logged out, the
 * wallet entry and the header both lead to registration. After login and a pause/resume, the
 * header shows the account and each entry starts its screen. The message entry starts nothing
 * until storage and camera permissions are granted. The QR scan result is then handled in three
 * ways. Every check consumes the next started intent through next() or getNextStartedActivity, so
 * each click is matched to exactly one start.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.huolient.longvideo.YouSearchActivity;
import com.sd.huolient.user.UserRegisterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @BeforeClass
    public static void start() {
        TestBackend.start();
    }

    /**
     * Consumes the next started intent and returns its target class name. It throws if nothing was
     * started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerNavigationScanAndLoggedOutGate() throws Exception {
        // The controller is kept so the activity can later be paused and resumed after logging in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView name = main.findViewById(R.id.drawer_user_name);
        assertEquals("未登录", name.getText().toString());

        // logged out: member, agent and wallet entries stop at the login prompt
        main.findViewById(R.id.drawer_wallet).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(Screens.findText(gate.getWindow().getDecorView(), "只有登录才能使用钱包功能"));
        // The login button in the gate dialog leads to registration, as does the header avatar
        // below.
        Screens.findText(gate.getWindow().getDecorView(), "去登录").performClick();
        assertEquals(UserRegisterActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_user_head).performClick();
        assertEquals(UserRegisterActivity.class.getName(), next(main));

        // logged in: the header shows the account and opens its profile
        LogIn.as("13800000008", "123456");
        // Pausing and resuming makes the drawer pick up the new session, after which the name view
        // shows the account.
        controller.pause().resume();
        assertEquals("晴天小鱼", name.getText().toString());
        name.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the logged-in user's uid as a string extra.
        assertEquals("8", profile.getStringExtra("uid"));

        main.findViewById(R.id.drawer_wallet).performClick();
        assertEquals(WalletActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_member).performClick();
        assertEquals(MemberActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_share).performClick();
        assertEquals(ShareActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_service).performClick();
        assertEquals(YouSearchActivity.class.getName(), next(main));
        main.findViewById(R.id.drawer_message).performClick();
        // Without permissions the message entry starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main.findViewById(R.id.drawer_message).performClick();
        assertEquals(MessageActivity.class.getName(), next(main));

        // QR scan: a link some app can open is opened, other text is shown, a failure is told
        main.findViewById(R.id.drawer_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/qr"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "Viewer";
        // Registers an app that can view the link, so the scanned URL counts as openable.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(link, viewer);
        // result_type 1 with an openable URL starts a view intent whose data is that URL.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "https://example.org/qr"));
        assertEquals(Uri.parse("https://example.org/qr"), shadowOf(main).getNextStartedActivity().getData());
        // Text that is not an openable link is only shown in a toast with a fixed prefix.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "HL-8"));
        assertEquals("解析结果:HL-8", ShadowToast.getTextOfLatestToast());
        // result_type 2 is reported as a scan failure.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }
}
