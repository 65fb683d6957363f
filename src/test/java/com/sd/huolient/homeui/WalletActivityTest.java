/*
 * Tests the wallet screen. Opened without a session, it finishes with an error toast. Logged in,
 * it shows the income from the seeded gifts, its buttons start chat, record, withdraw and charge
 * screens, and the received-gift list shows the sender and amount. A full withdrawal through
 * PersonalWithdrawActivity empties the wallet and leaves the agent balance unchanged. The h1200dp
 * qualifier makes the test screen tall, so more list rows are laid out and can be found.
 */
package com.sd.huolient.homeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.agent.AgentWithdrawRecordActivity;
import com.sd.huolient.interact.PersonalWithdrawActivity;
import com.sd.huolient.interact.ReceivedGiftRecordActivity;
import com.sd.messageui.activity.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WalletActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Clicks a view and returns the intent it started, or null if none was recorded. Each call
     * takes one entry off the started-activity queue.
     */
    private static Intent click(WalletActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void balanceChatsAndRecords() throws Exception {
        // Built before logging in: without a session, the screen finishes itself during setup.
        WalletActivity loggedOut = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertTrue(loggedOut.isFinishing());
        assertTrue(ShadowToast.showedToast("目前遇到一点小问题，我们会尽快解决"));

        // User 8's wallet holds the money of the gift catalogue.json seeds: 3 from user 10, 6.00.
        LogIn.as("13800000008", "123456");
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity activity = wallet.get();
        TextView income = activity.findViewById(R.id.income);
        // Waits for the balance to load; the expected 6.00 comes from the seeded gifts.
        TestBackend.idleUntil(() -> income.getText().toString().equals("6.00"));

        Intent service = click(activity, R.id.customer_service);
        assertEquals(ChatActivity.class.getName(), service.getComponent().getClassName());
        // Customer service and suggestion both open ChatActivity. They differ only in the uid
        // inside the JSON string extra EXTRA_USER, "2" and "6".
        assertTrue(service.getStringExtra("EXTRA_USER").contains("\"uid\":\"2\""));
        assertTrue(click(activity, R.id.suggestion).getStringExtra("EXTRA_USER").contains("\"uid\":\"6\""));
        assertEquals(AgentWithdrawRecordActivity.class.getName(), click(activity, R.id.withdraw_detail).getComponent().getClassName());
        assertEquals(PersonalWithdrawActivity.class.getName(), click(activity, R.id.withdraw).getComponent().getClassName());
        // The charge intent is checked by resolving it through the package manager, which must
        // yield MemberActivity.
        ResolveInfo charge = activity.getPackageManager().resolveActivity(click(activity, R.id.charge), 0);
        assertEquals(MemberActivity.class.getName(), charge.activityInfo.name);

        Intent gifts = click(activity, R.id.receive_detail);
        // The records screen is built from the intent receive_detail started, so it gets the
        // extras the wallet passed.
        ReceivedGiftRecordActivity records = Robolectric.buildActivity(ReceivedGiftRecordActivity.class, gifts).setup().get();
        RecyclerView list = records.findViewById(R.id.hot_grid_view);
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("山间清风", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pay_user)).getText().toString());
        assertEquals("3", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.income)).getText().toString());
        assertEquals("1", ((TextView) records.findViewById(R.id.total_income)).getText().toString());

        // Withdrawing it all takes from the wallet, not from the agent balance.
        String auth = AppSession.getAuthCode(activity);
        // Reads the agent balance before withdrawing, so the final check can show it did not
        // change.
        Object agentBalance = BackendSeed.post("/agent/getInfo", "auth_code", auth).get("balance");
        PersonalWithdrawActivity withdraw = Robolectric.buildActivity(PersonalWithdrawActivity.class, click(activity, R.id.withdraw)).setup().get();
        // Setting up the withdraw screen shows a dialog; closing it first lets the clicks below
        // reach the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        withdraw.findViewById(R.id.withdraw_all).performClick();
        withdraw.findViewById(R.id.withdraw).performClick();
        // The withdraw screen finishes once the request succeeds, and the success toast is checked
        // after that.
        TestBackend.idleUntil(withdraw::isFinishing);
        assertEquals("申请提现成功，资金稍后会转入您的支付宝账号", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the wallet makes it show the balance again, which is now 0.00 after
        // the full withdrawal.
        wallet.pause().resume();
        TestBackend.idleUntil(() -> income.getText().toString().equals("0.00"));
        assertEquals(agentBalance, BackendSeed.post("/agent/getInfo", "auth_code", auth).get("balance"));
    }
}
