package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import testsupport.Accounts;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    private static BackendServer backend;

    @BeforeClass
    public static void start() {
        backend = TestBackend.start();
    }

    @Test
    public void batchDownloadOnlyForYearMembers() throws Exception {
        Accounts.login(backend, "13800000008", "123456");
        MainActivity main = HomeScreens.openMain();

        // without a year membership the menu offers the year plan
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(HomeScreens.withText(gate.getWindow().getDecorView(), "只有年会员才能批量下载"));
        gate.findViewById(R.id.ok).performClick();
        Intent member = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(2, member.getIntExtra("EXTRA_MEMBER_TYPE", 0));

        // a year member gets the download page in a browser of their choice
        backend.setVipLevel("8", "2");
        Accounts.login(backend, "13800000008", "123456");
        Uri page = Uri.parse(backend.url() + "download/app");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }
}
