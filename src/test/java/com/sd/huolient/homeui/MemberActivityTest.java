package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.user.TermsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.session.AppSession;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The config the splash screen loads before any of these screens opens. */
    @Before
    public void loadConfig() throws Exception {
        HomeScreens.loadConfig();
    }

    @Test
    public void membershipPlansAndAnUnpaidOrder() throws Exception {
        LogIn.as("13800000010", "123456");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MemberActivity.class).putExtra(MemberActivity.EXTRA_MEMBER_TYPE_KEY, 2);
        Activity activity = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
        String yearPrice = AppSession.getConfig(app).getPrice().getYear1();
        assertEquals("立即支付" + yearPrice + "元", ((TextView) activity.findViewById(R.id.pay_now)).getText().toString());
        assertEquals("未开通", ((TextView) activity.findViewById(R.id.member_expire_date)).getText().toString());

        activity.findViewById(R.id.pay_now).performClick();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), pay.getComponent().getClassName());
        String page;
        try (InputStream in = new URL(pay.getStringExtra("url")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains(yearPrice) && page.contains("等待支付"));
        assertEquals("0", AppSession.getVipLevel(app));
    }
}
