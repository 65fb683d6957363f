/*
 * Runs the agent screens in Robolectric against a local test backend that is seeded once for the
 * whole class. Each test logs in through LogIn, builds an activity, and follows clicks into child
 * activities by taking the next started intent. It waits on TestBackend.idleUntil for asynchronous
 * loads, then compares the UI with values fetched straight from the backend through BackendSeed.
 * The seeded agent's auth code is kept in a static field and shared by every test. Backend data
 * such as the balance and the withdrawal count also carries over between tests, which is why
 * expected values are read live rather than fixed.
 */
package com.sd.huolient.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sd.huolient.R;
import com.sd.huolient.user.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.session.AppSession;
import testsupport.BackendSeed;
import testsupport.LogIn;
import testsupport.TestBackend;

/**
 * The tall-screen qualifier gives the record lists room to lay out many rows, so row holders can
 * be found after a scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AgentCenterActivityTest {

    /**
     * Auth code of the seeded agent, used by the tests to ask the backend for the numbers the
     * screens should show.
     */
    private static String agent;

    /** User 8 has invited 32 users (5 each, 160 in all) and made 31 withdrawals of 0.01. */
    @BeforeClass
    public static void seed() throws Exception {
        TestBackend.start();
        // Registers 31 invitees and has each one write the code HL8, so the agent earns one income
        // row per invitee.
        for (int i = 0; i < 31; i++) {
            // %02d pads i to two digits, so i = 30 gives the number ending in 0130, the newest
            // invitee that the record assertions expect as 用户0130.
            String invitee = BackendSeed.register(String.format("137000001%02d", i));
            BackendSeed.post("/share/writeCode", "auth_code", invitee, "code", "HL8");
        }
        agent = (String) BackendSeed.post("/user/login", "mobile", "13800000008", "password", "123456").get("auth_code");
        // Sets the agent's Alipay account, which the withdraw screen and the withdrawal records
        // later display.
        BackendSeed.post("/user/update", "auth_code", agent, "zfb", "fish@example.com");
        // Makes 31 withdrawals of 0.01, one more than a page of 30, so the withdrawal list has to
        // load a second page.
        for (int i = 0; i < 31; i++) {
            BackendSeed.post("/agent/applyExtract", "auth_code", agent, "money", "0.01", "type", "0");
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view first, then checks and opens the activity that the click started.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return open(from, type);
    }

    /**
     * Takes the next started intent from Robolectric's queue, which consumes it, and asserts its
     * target class. It then builds and sets up that activity with the same intent, so the screen
     * receives the extras the caller put in.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first page holds 30 rows; scrolling to its end loads the rest. */
    private static BaseQuickAdapter pages(AgentBaseActivity records, int total) throws Exception {
        // Waits for the first page of 30 rows, then scrolls to its last row to trigger loading the
        // next page. With total 32, the second wait passes once 2 more rows arrive.
        TestBackend.idleUntil(() -> records.adapter.getData().size() == 30);
        records.recyclerView.scrollToPosition(29);
        TestBackend.idleUntil(() -> records.adapter.getData().size() == total);
        return records.adapter;
    }

    /** The text of a view in a record row, scrolled into sight. */
    private static String cell(AgentBaseActivity records, int position, int id) throws Exception {
        // A view holder exists only after the RecyclerView lays out the scrolled position, so the
        // code polls until it appears before reading the row.
        records.recyclerView.scrollToPosition(position);
        TestBackend.idleUntil(() -> records.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) records.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void infoAndTheRecordsPageByThirty() throws Exception {
        LogIn.as("13800000008", "123456");
        AgentCenterActivity center = Robolectric.buildActivity(AgentCenterActivity.class).setup().get();
        // Posts getInfo again on each poll, so the check holds whatever balance earlier tests left
        // behind.
        TestBackend.idleUntil(() -> text(center, R.id.income).equals(BackendSeed.post("/agent/getInfo", "auth_code", agent).get("balance")));
        assertEquals("30%", text(center, R.id.income_count));
        assertEquals("32", text(center, R.id.invite_count));

        AgentMoneyRecordActivity incomes = open(center, R.id.agent_money_record, AgentMoneyRecordActivity.class);
        pages(incomes, 32);
        // 160.00 is the total income: 32 invitees at 5.00 each.
        assertEquals("160.00", text(incomes, R.id.total_income));
        // The newest: the last user who wrote the code (13700000130) paid in 5.00.
        assertEquals("用户0130", cell(incomes, 0, R.id.pay_user));
        assertEquals("¥5.00", cell(incomes, 0, R.id.income));
        AgentInviteRecordActivity invites = open(center, R.id.sub_title_right, AgentInviteRecordActivity.class);
        pages(invites, 32);
        assertEquals("32", text(invites, R.id.total_income));
        assertEquals("用户0130", cell(invites, 0, R.id.pay_user));
        // The invite row shows the amount without the ¥ sign that the income row at position 0
        // carries.
        assertEquals("5.00", cell(invites, 0, R.id.income));

        // The menu entry starts the record screen from the center activity, so open is called
        // without clicking a view in center.
        center.findViewById(R.id.menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.withdraw_record).performClick();
        AgentWithdrawRecordActivity withdraws = open(center, AgentWithdrawRecordActivity.class);
        // The backend returns the count as a string. It is parsed for paging and also compared as
        // text with the header.
        String count = (String) BackendSeed.post("/tixian_log/getStat", "auth_code", agent).get("count");
        pages(withdraws, Integer.parseInt(count));
        assertEquals(count, text(withdraws, R.id.total_income_count));
        // The first withdrawal row shows the Alipay account set in seed in its pay_user view.
        assertEquals("fish@example.com", cell(withdraws, 0, R.id.pay_user));

        center.findViewById(R.id.menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agent_notes).performClick();
        AgentNotesActivity notes = open(center, AgentNotesActivity.class);
        assertEquals(20, ((RecyclerView) notes.findViewById(R.id.list)).getAdapter().getItemCount());
        AgentTermsActivity terms = open(center, R.id.agent_law_term, AgentTermsActivity.class);
        // The terms arrive asynchronously, so the test waits for non-empty text before checking
        // it.
        TestBackend.idleUntil(() -> text(terms, R.id.terms).length() > 0);
        // (?s) lets . match newlines, so any tag such as <p> or any \r anywhere in the text fails
        // the test. This shows the terms are displayed as plain text.
        assertFalse(text(terms, R.id.terms).matches("(?s).*(<[^>]*>|\r).*"));
    }

    @Test
    public void exchangeBalanceForVipDays() throws Exception {
        LogIn.as("13800000008", "123456");
        AgentCenterActivity center = Robolectric.buildActivity(AgentCenterActivity.class).setup().get();
        String days = (String) BackendSeed.post("/agent/getCanExchangeVipDay", "auth_code", agent).get("day");
        // Each poll clicks the account again and inspects the newest dialog, because the first
        // dialogs may open before the exchangeable days have loaded.
        TestBackend.idleUntil(() -> {
            center.findViewById(R.id.agent_my_account).performClick();
            return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.duration)).getText().toString().equals("当前账户余额可兑换" + days + "天会员");
        });
        Dialog exchange = ShadowDialog.getLatestDialog();
        // Pressing OK with an empty field must show a toast and keep the dialog open.
        exchange.findViewById(R.id.ok).performClick();
        assertEquals("兑换天数不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(exchange.isShowing());
        ((EditText) exchange.findViewById(R.id.edit)).setText("3");
        exchange.findViewById(R.id.ok).performClick();
        // A successful exchange replaces the exchange dialog. The new dialog must then show the
        // expiry date that user/getInfo reports.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != exchange);
        String end = (String) BackendSeed.post("/user/getInfo", "auth_code", agent).get("vip_end");
        TestBackend.idleUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.duration)).getText().toString().equals("会员到期：" + end));
    }

    @Test
    public void addAChannelWithAVerificationCode() throws Exception {
        LogIn.as("13800000008", "123456");
        AgentChannelActivity channels = Robolectric.buildActivity(AgentChannelActivity.class).setup().get();
        // 10% appears only once the channel info has loaded.
        TestBackend.idleUntil(() -> text(channels, R.id.total_income_count).equals("10%"));
        // Calls the options handler directly with a fake menu item, which opens the dialog holding
        // the add-channel entry.
        channels.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_download));
        ShadowDialog.getLatestDialog().findViewById(R.id.add_channel).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.phone_number)).setText("13800000012");
        add.findViewById(R.id.get_verify_code).performClick();
        TestBackend.idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // After a code is sent, the get-code button stays disabled.
        assertFalse(add.findViewById(R.id.get_verify_code).isEnabled());
        ((EditText) add.findViewById(R.id.verify_code)).setText(TestBackend.start().verificationCode("13800000012"));
        add.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(() -> "添加渠道成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh activity reloads from the backend, so one channel row and a total of "1" show
        // that the add was stored.
        AgentChannelActivity again = Robolectric.buildActivity(AgentChannelActivity.class).setup().get();
        TestBackend.idleUntil(() -> again.adapter.getData().size() == 1);
        assertEquals("1", text(again, R.id.total_income));
    }

    @Test
    public void withdrawChecksTheAmount() throws Exception {
        LogIn.as("13800000008", "123456");
        AgentCenterActivity center = Robolectric.buildActivity(AgentCenterActivity.class).setup().get();
        // Opening the withdraw screen shows a dialog first, which is closed before the form is
        // used.
        AgentWithdrawActivity withdraw = open(center, R.id.agent_channel_manage, AgentWithdrawActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertEquals("fish@example.com", text(withdraw, R.id.zfb_account));
        String balance = (String) BackendSeed.post("/agent/getInfo", "auth_code", agent).get("balance");
        // contains is used because the balance view holds more text than the bare amount.
        TestBackend.idleUntil(() -> text(withdraw, R.id.current_balance).contains(balance));

        withdraw.findViewById(R.id.withdraw).performClick();
        EditText money = withdraw.findViewById(R.id.money);
        // Typing through an input connection behaves like keyboard input. A lone "." is accepted
        // into the field, but submitting it must not finish the screen.
        money.onCreateInputConnection(new EditorInfo()).commitText(".", 1);
        assertEquals(".", money.getText().toString());
        withdraw.findViewById(R.id.withdraw).performClick();
        assertFalse(withdraw.isFinishing());
        money.setText("");
        // Whatever the field keeps from "100000元", the amount exceeds the balance, so submitting
        // it is refused with a toast.
        money.onCreateInputConnection(new EditorInfo()).commitText("100000元", 1);
        withdraw.findViewById(R.id.withdraw).performClick();
        assertEquals("提现金额不能大于用户余额", ShadowToast.getTextOfLatestToast());
        withdraw.findViewById(R.id.withdraw_all).performClick();
        // Withdraw-all copies the balance into the field exactly as getInfo reports it.
        assertEquals(balance, money.getText().toString());
        withdraw.findViewById(R.id.withdraw).performClick();
        TestBackend.idleUntil(withdraw::isFinishing);
        assertEquals("申请提现成功，资金稍后会转入您的支付宝账号", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", BackendSeed.post("/agent/getInfo", "auth_code", agent).get("balance"));
        // 32 is the 31 seeded withdrawals plus this one. Parsing to double with delta 0 accepts
        // both "32" and "32.0".
        assertEquals(32.0, Double.parseDouble((String) BackendSeed.post("/tixian_log/getStat", "auth_code", agent).get("count")), 0);
    }
}
