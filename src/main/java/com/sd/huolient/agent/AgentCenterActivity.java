/*
 * Agent dashboard: it shows the agent's balance, own commission percent and today's invite count,
 * and links to the record, withdraw and terms screens. onCreate wires every tappable view to
 * onClick and fires two independent requests. The agent info reply is cached in agentInfo and
 * drawn into the header, while the exchangeable VIP days reply is only stored for the exchange
 * dialog. An exchange runs from showExchangeDialog through the blank check in onExchangeConfirm to
 * requestExchangeVip, whose success opens a dialog with the new expiry. The more-menu and account
 * dialogs are built on first open and reused, the exchange and expiry dialogs are built anew each
 * time, and request failures are only logged.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.AgentInfoBean;
import com.sd.huolient.beans.ExchangeVipDayBean;
import com.sd.huolient.beans.ExpireDateBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.DisplayUtils;
import com.gyf.barlibrary.ImmersionBar;

public class AgentCenterActivity extends BaseActivity implements View.OnClickListener {

    private Dialog moreMenuDialog;
    private TextView incomeView;
    private TextView incomeCountView;
    private TextView inviteCountView;
    /**
     * Its three text views are filled only when the dialog is first built, from whatever agentInfo
     * holds then.
     */
    private Dialog accountDialog;
    private TextView accountIncomeView;
    private TextView accountInvitePercentView;
    private TextView accountChannelPercentView;
    /**
     * Null until the agent info request succeeds; showAccountDialog reads it.
     */
    private AgentInfoBean agentInfo;
    /**
     * Null until its request succeeds; the exchange dialog then shows 0 days.
     */
    private ExchangeVipDayBean exchangeVipDay;

    /**
     * Sends the day count as a string; on success the returned vip_end value is shown in a new
     * expiry dialog, and a failure produces only a log entry.
     */
    private void requestExchangeVip(String days) {
        ApiService2.exchangeVipDays(this.getApplicationContext(), days, new LoadingObserver<ExpireDateBean>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
            }
            @Override
            public void onSuccess(ExpireDateBean result) {
                AgentCenterActivity.this.showVipEndDialog(result.getVip_end());
            }
        });
    }

    private void onExchangeConfirm(EditText input, Dialog dialog, View view) {
        // The emptiness check uses the trimmed text, but the request gets the text as typed; on
        // blank input the dialog stays open behind the toast, otherwise it closes right after the
        // request is sent, before any reply.
        if (TextUtils.isEmpty(input.getText().toString().trim())) {
            this.showInfoToast("兑换天数不能为空");
        } else {
            this.requestExchangeVip(input.getText().toString());
            dialog.dismiss();
        }
    }

    private void onWithdrawRecordClick(View view) {
        this.startActivity(new Intent(this, AgentWithdrawRecordActivity.class));
        this.moreMenuDialog.dismiss();
    }

    private void onAgentNotesClick(View view) {
        this.startActivity(new Intent(this, AgentNotesActivity.class));
        this.moreMenuDialog.dismiss();
    }

    private void onMoreMenuCancel(View view) {
        this.moreMenuDialog.dismiss();
    }

    /**
     * Closes the account dialog before leaving for the withdraw screen, the same steps as the
     * dialog's withdraw listener.
     */
    private void onWithdrawClick(View view) {
        this.accountDialog.dismiss();
        this.startActivity(new Intent(this, AgentWithdrawActivity.class));
    }

    /**
     * Only stores the result; the exchange dialog reads it whenever it is opened, so a reply
     * arriving later shows up on the next open.
     */
    private void fetchExchangeVipDay() {

        ApiService2.getExchangeVipDay(this.getApplicationContext(), new LoadingObserver<ExchangeVipDayBean>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
            }
            @Override
            public void onSuccess(ExchangeVipDayBean result) {
                AgentCenterActivity.this.exchangeVipDay = result;
            }
        });
    }

    private void fetchAgentInfo() {
        ApiService2.getAgentInfo(this.getApplicationContext(), new LoadingObserver<AgentInfoBean>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
            }
            @Override
            public void onSuccess(AgentInfoBean result) {
                AgentCenterActivity.this.bindAgentInfo(result);
            }
        });
    }

    /**
     * Stores the info first so the account dialog can use it, then fills the header; the percent
     * gets a % sign, so a percent_self of 20 shows as 20%.
     */
    private void bindAgentInfo(AgentInfoBean info) {
        this.agentInfo = info;
        this.incomeView.setText(info.getBalance());
        this.incomeCountView.setText(this.agentInfo.getPercent_self() + "%");
        this.inviteCountView.setText(info.getToday_invite_count());
    }

    /**
     * The available-days line falls back to 0 while exchangeVipDay is null, and a getDay of 15
     * reads as 15 days. Only the ok button is wired, and it closes the dialog only when the input
     * is not blank.
     */
    private void showExchangeDialog() {
        Dialog dialog = new Dialog(this, R.style.BottomPopupDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_exchange_membership, null);
        EditText input = (EditText) contentView.findViewById(R.id.edit);
        TextView durationView = (TextView) contentView.findViewById(R.id.duration);
        durationView.setText("当前账户余额可兑换" + (this.exchangeVipDay == null ? "0" : this.exchangeVipDay.getDay()) + "天会员");
        contentView.findViewById(R.id.ok).setOnClickListener((v) -> {
            this.onExchangeConfirm(input, dialog, v);
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    private void showMoreMenu() {
        if (this.moreMenuDialog == null) {
            // Built on first call; each entry closes the menu after acting.
            this.moreMenuDialog = AppUtils.createBottomDialog(this);
            View menuView = LayoutInflater.from(this).inflate(R.layout.agent_popup_menu_center, null);
            menuView.findViewById(R.id.withdraw_record).setOnClickListener(v -> {
                this.onWithdrawRecordClick(v);
            });
            menuView.findViewById(R.id.agent_notes).setOnClickListener(v -> {
                this.onAgentNotesClick(v);
            });
            menuView.findViewById(R.id.cancel).setOnClickListener(v -> {
                this.moreMenuDialog.dismiss();
            });
            this.moreMenuDialog.setContentView(menuView);
        }

        this.moreMenuDialog.show();
    }

    private void showAccountDialog() {
        if (this.accountDialog == null) {
            this.accountDialog = AppUtils.createBottomDialog(this);
            View accountView = LayoutInflater.from(this).inflate(R.layout.agent_popup_my_account, null);
            this.accountIncomeView = accountView.findViewById(R.id.income);
            this.accountInvitePercentView = accountView.findViewById(R.id.invite_percent);
            this.accountChannelPercentView = accountView.findViewById(R.id.channel_percent);
            // If agent info has not loaded yet, the views keep their layout text, and later opens
            // reuse this dialog without refilling them.
            if (this.agentInfo != null) {
                this.accountIncomeView.setText(this.agentInfo.getBalance());
                this.accountInvitePercentView.setText(this.agentInfo.getPercent_self() + "%");
                this.accountChannelPercentView.setText(this.agentInfo.getPercent_channel() + "%");
            }

            accountView.findViewById(R.id.withdraw).setOnClickListener(v -> {
                this.accountDialog.dismiss();
                this.startActivity(new Intent(this, AgentWithdrawActivity.class));
            });
            this.accountDialog.setContentView(accountView);
            // Adds 10 dp of horizontal padding around the dialog's content, converted to pixels
            // for this screen's density.
            this.accountDialog.getWindow().getDecorView().setPadding(DisplayUtils.dpToPx(this, 10.0F), 0, DisplayUtils.dpToPx(this, 10.0F), 0);
        }

        this.accountDialog.show();
    }

    /**
     * Takes the expiry string from the exchange reply as is.
     */
    private void showVipEndDialog(String endDate) {
        Dialog dialog = new Dialog(this, R.style.BottomPopupDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_vip_end, null);
        TextView durationView = (TextView) contentView.findViewById(R.id.duration);
        durationView.setText("会员到期："+endDate);
        contentView.findViewById(R.id.ok).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Header shortcuts and list entries reach the same screens; as written,
        // agent_channel_manage opens AgentWithdrawActivity and agent_my_account opens the exchange
        // dialog. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.close:
                this.finish();
                break;
            case R.id.agent_money_record:
            case R.id.sub_title_left:
                this.startActivity(new Intent(this, AgentMoneyRecordActivity.class));
                break;
            case R.id.agent_invite_record:
            case R.id.sub_title_right:
                this.startActivity(new Intent(this, AgentInviteRecordActivity.class));
                break;
            case R.id.agent_channel_manage:
                this.startActivity(new Intent(this, AgentWithdrawActivity.class));
                break;
            case R.id.agent_my_account:
                this.showExchangeDialog();
                break;
            case R.id.menu:
                this.showMoreMenu();
                break;
            case R.id.agent_law_term:
                this.startActivity(new Intent(this, AgentTermsActivity.class));
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agent_center_activity);
        // A navigation bar colour int of -1 is opaque white in ARGB.
        ImmersionBar.with(this).statusBarColor(R.color.weChatGreen).navigationBarColorInt(-1).fitsSystemWindows(true).init();
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back_white);
        this.bindBackButton();
        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText("代理中心");
        titleView.setTextColor(Color.WHITE);
        this.findViewById(R.id.agent_money_record).setOnClickListener(this::onClick);
        this.findViewById(R.id.agent_invite_record).setOnClickListener(this::onClick);
        this.findViewById(R.id.agent_channel_manage).setOnClickListener(this::onClick);
        this.findViewById(R.id.agent_my_account).setOnClickListener(this::onClick);
        this.findViewById(R.id.agent_law_term).setOnClickListener(this::onClick);
        this.findViewById(R.id.sub_title_left).setOnClickListener(this::onClick);
        this.findViewById(R.id.sub_title_right).setOnClickListener(this::onClick);
        this.findViewById(R.id.menu).setOnClickListener(this::onClick);
        this.findViewById(R.id.close).setOnClickListener(this::onClick);
        // These views must be found before fetchAgentInfo, because its success callback writes to
        // them.
        this.incomeView = (TextView)this.findViewById(R.id.income);
        this.incomeCountView = (TextView)this.findViewById(R.id.income_count);
        this.inviteCountView = (TextView)this.findViewById(R.id.invite_count);
        // The two requests run independently, so either reply may arrive first.
        this.fetchAgentInfo();
        this.fetchExchangeVipDay();

    }
}
