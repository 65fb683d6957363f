/*
 * Loads the app config, logs in a second account and opens MemberActivity from the drawer's member
 * entry. It checks the eight plan labels and their order, the default pay-button price and the
 * not-yet-member state. It then picks the 3-month plan and the second pay method and pays. The
 * page opened in TermsActivity must show the 78 yuan amount and a waiting state, while the user's
 * vip_level stays "0".
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.user.TermsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** 山间清风 opens 会员 from the drawer, picks 3个月 and 支付宝 and pays: the order waits, unpaid. */
    @Test
    public void plansWithTheirPricesAndAnOrderThatStaysUnpaid() throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000010", "123456");
        MainActivity main = HomeScreens.openMain();
        main.findViewById(R.id.drawer_member).performClick();
        MemberActivity activity = Robolectric.buildActivity(MemberActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        GridView plans = activity.findViewById(R.id.member_type_grid);
        // The plan grid is filled asynchronously, so the test waits for all 8 child views.
        TestBackend.idleUntil(() -> plans.getChildCount() == 8);
        String[] shown = new String[8];
        for (int i = 0; i < 8; i++) {
            shown[i] = ((TextView) plans.getChildAt(i).findViewById(R.id.description)).getText().toString();
        }
        assertArrayEquals(new String[]{"30元（1个月）", "258元（1年）", "55元（2个月）", "488元（2年）", "78元（3个月）",
                "698元（3年）", "150元（6个月）", "998元（永久）"}, shown);
        TextView payNow = activity.findViewById(R.id.pay_now);
        assertEquals("立即支付30元", payNow.getText().toString());
        assertEquals("未开通", ((TextView) activity.findViewById(R.id.member_expire_date)).getText().toString());

        // Clicking position 4 selects the 78-yuan plan, and the pay button's price updates to
        // match.
        plans.performItemClick(plans.getChildAt(4), 4, 4);
        assertEquals("立即支付78元", payNow.getText().toString());
        GridView methods = activity.findViewById(R.id.pay_grid);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        payNow.performClick();
        // peek waits without consuming the intent, which getNextStartedActivity then takes.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), pay.getComponent().getClassName());
        String page;
        // Downloads the page behind the intent's url extra, which the test backend serves.
        try (InputStream in = new URL(pay.getStringExtra("url")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page text is passed as the failure message, so a mismatch shows what was served.
        assertTrue(page, page.contains("金额 78 元") && page.contains("等待支付"));
        // An unpaid order must not raise the member level.
        assertEquals("0", BackendSeed.post("/user/getInfo", "auth_code", AppSession.getAuthCode(activity)).get("vip_level"));
    }
}
