/*
 * Channel management screen built on AgentBaseActivity: it lists the agent's channels 30 per page,
 * shows the channel count and channel commission percent from a state request, and lets the agent
 * add a channel by phone number and SMS code. The add entry in the popup calls showAddDialog,
 * which checks the fetched channel level before opening the dialog. The send-code button uses a
 * ClickCooldownTimer. startCountdown only builds a timer, which is handed to startCooldown either
 * after a code is sent or at once when an earlier countdown is still running.
 */
package com.sd.huolient.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.beans.ChannelListBean;
import com.sd.huolient.beans.ChannelListItemBean;
import com.sd.huolient.beans.ChannelStateBean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.ClickCooldownTimer;

import java.util.ArrayList;
import java.util.List;

public class AgentChannelActivity extends AgentBaseActivity {

    private Dialog addChannelDialog;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;

    private static final long COUNTDOWN_MILLIS = 60_000L;
    /**
     * Replaced by each startCountdown call; null until the add dialog is first built.
     */
    private ClickCooldownTimer countDownTimer;

    /**
     * Null until fetchChannelState succeeds; showAddDialog refuses to open while it is null.
     */
    private ChannelStateBean channelState;

    private void resumeCountdown() {
        // Resumes only when the static ready flag is off and less than 60 s have passed since
        // ClickCooldownTimer.lastClickTime. With a last click 20 s ago, the remaining 40,000 ms
        // are counted down at once; otherwise a full 60 s timer is only built, waiting for a sent
        // code.
        if (ClickCooldownTimer.ready || ClickCooldownTimer.lastClickTime + COUNTDOWN_MILLIS <= System.currentTimeMillis()){
            this.startCountdown(COUNTDOWN_MILLIS);
        } else {
            // 上次倒计时尚未结束，继续剩余时间
            this.startCountdown((ClickCooldownTimer.lastClickTime + COUNTDOWN_MILLIS) - System.currentTimeMillis());
            countDownTimer.startCooldown(false);
        }

    }

    private void onGetCodeClick(View view) {
        this.requestVerifyCode();
    }


    private void onCancelAddChannel(View view) {
        this.addChannelDialog.dismiss();
    }

    /**
     * Sends both fields as typed and closes the dialog at once, before the reply; only success is
     * shown, as a toast.
     */
    private void onSubmitAddChannel(View view) {
        addChannel(phoneInput.getText().toString(), codeInput.getText().toString());
        this.addChannelDialog.dismiss();
    }

    private void addChannel(String phone, String code) {
        ApiService2.addChannel(this.getApplicationContext(), phone, code, new LoadingObserver<Object>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
            }
            @Override
            public void onSuccess(Object result) {
                AgentChannelActivity.this.showInfoToast("添加渠道成功");
            }
        });
    }

    /**
     * The phone number is read when the request is made; the cooldown starts only after the server
     * accepts, so a failed send leaves the button as it was.
     */
    private void requestVerifyCode() {
        ApiService2.sendVerifyCode(this.getApplicationContext(), "3", this.phoneInput.getText().toString(), new LoadingObserver<Object>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onFailure: ");
            }
            @Override
            public void onSuccess(Object result) {
                AgentChannelActivity.this.showInfoToast("验证码已发送，请注意查收");
                countDownTimer.startCooldown(true);
                Log.e("mamz", "onSuccess: ");
            }
        });
    }

    private void fetchChannelState() {
        ApiService2.getChannelState(this.getApplicationContext(), new LoadingObserver<ChannelStateBean>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
            }

            @Override
            public void onSuccess(ChannelStateBean result) {
                // Stores the state for showAddDialog, then writes the count and the percent with a
                // % sign into the header views, which are looked up on each reply.
                AgentChannelActivity.this.channelState = result;
                ((TextView)AgentChannelActivity.this.findViewById(R.id.total_income)).setText(result.getCount());
                ((TextView)AgentChannelActivity.this.findViewById(R.id.total_income_count)).setText(result.getPercent_channel() + "%");
            }
        });
    }

    /**
     * Ticks every second; the button text uses whole seconds, so 40,999 ms left shows 40s.
     */
    private void startCountdown(long millis) {
        countDownTimer = new ClickCooldownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false); // 倒计时期间禁用按钮
                sendCodeButton.setText("获取验证码(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true); // 倒计时结束后启用按钮
                sendCodeButton.setText("重新获取验证码");
                if (millis != COUNTDOWN_MILLIS) {
                    // 如果是恢复的倒计时，重新启动标准倒计时
                    startCountdown(COUNTDOWN_MILLIS);
                }

            }
        };
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        // Starts with an empty list, and the empty view appears while the list holds no records.
        BaseQuickAdapter recordAdapter = new AgentChannelRecordAdapter(this, new ArrayList(), R.layout.agent_list_item);
        recordAdapter.setEmptyView(AppUtils.createCenteredTextView(this, "没有渠道记录"));
        return recordAdapter;
    }

    @Override
    public void loadPage(final boolean isRefresh) {
        // The next page number comes from the rows already loaded: 0 rows gives page 1, and 60
        // rows gives 60 / 30 + 1 = 3, while a refresh always asks for page 1. The page size string
        // 30 must stay in step with the 30 used here and in the end check below.
        String page = isRefresh ? "1" : this.adapter.getItemCount() / 30 + 1 + "";
        ApiService2.getChannelList(this.getApplicationContext(), page, "30", new LoadingObserver<ChannelListBean>(this.getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:"+e+" msg:"+errorMsg);
                // A failed refresh stops the spinner at once; the load-more state is marked failed
                // in every case.
                if (isRefresh) {
                    AgentChannelActivity.this.swipeRefreshLayout.setRefreshing(false);
                    AgentChannelActivity.this.shootRefreshView.reset();
                }
                AgentChannelActivity.this.adapter.loadMoreFail();
            }
            @Override
            public void onSuccess(ChannelListBean result) {
                if (isRefresh) {
                    AgentChannelActivity.this.adapter.replaceData(result.getList());
                    // Hides the header 500 ms after the new data is in place.
                    AgentChannelActivity.this.shootRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AgentChannelActivity.this.swipeRefreshLayout.setRefreshing(false);
                            AgentChannelActivity.this.shootRefreshView.reset();
                        }
                    }, 500L);
                } else {
                    AgentChannelActivity.this.adapter.addData(result.getList());
                }

                // A full page of 30 means more may follow; a shorter one, including an empty one,
                // ends paging. A server returning exactly 30 on the last page costs one extra
                // empty request.
                if (result.getList().size() == 30) {
                    AgentChannelActivity.this.adapter.loadMoreComplete();
                } else {
                    AgentChannelActivity.this.adapter.loadMoreEnd(false);
                }

            }
        });
    }

    @Override
    public int getPopupLayoutId() {
        return R.layout.agent_popup_channel_menu;
    }

    @Override
    public void showAddDialog() {
        // Opens only once the channel state has loaded with a non-empty level other than "3";
        // before the state request returns, the toast shows instead.
        if (this.channelState != null && !TextUtils.isEmpty(this.channelState.getLevel()) && !this.channelState.getLevel().equals("3")) {
            // The dialog and its inputs are built once and reused, so typed text stays between
            // opens.
            if (this.addChannelDialog == null) {
                this.addChannelDialog = new Dialog(this, R.style.BottomPopupDialog);
                this.addChannelDialog.setCancelable(true);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.agent_popup_add_channel, null);
                this.phoneInput = (EditText)dialogView.findViewById(R.id.phone_number);
                this.codeInput = (EditText)dialogView.findViewById(R.id.verify_code);
                this.sendCodeButton = (TextView)dialogView.findViewById(R.id.get_verify_code);
                // Once the button exists, a cooldown from an earlier visit carries over.
                this.resumeCountdown();
                this.sendCodeButton.setOnClickListener((v)->{
                    requestVerifyCode();
                });
                dialogView.findViewById(R.id.close).setOnClickListener((v) -> {
                    this.addChannelDialog.dismiss();
                });
                dialogView.findViewById(R.id.ok).setOnClickListener((v) -> {
                    this.onSubmitAddChannel(v);
                });
                this.addChannelDialog.setContentView(dialogView);
            }

            this.addChannelDialog.show();
        } else {
            this.showInfoToast("二级渠道禁止发展");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleView is set by the base onCreate, which has already started the first page load.
        this.titleView.setText("渠道管理");
        ((TextView)this.findViewById(R.id.sub_title_left)).setText("渠道数量");
        ((TextView)this.findViewById(R.id.sub_title_right)).setText("提成比例");
        ((TextView)this.findViewById(R.id.list_title1)).setText("渠道编号");
        ((TextView)this.findViewById(R.id.list_title2)).setText("渠道名称");
        ((TextView)this.findViewById(R.id.list_title3)).setText("添加时间");
        this.fetchChannelState();

    }

    @Override
    public void onDestroy() {
        // 倒计时的起点保存在 ClickCooldownTimer 的静态字段中，重新进入时会恢复剩余时间
        if (this.countDownTimer != null) {
            // Stops the ticking so its callbacks no longer touch this activity's button.
            this.countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Binds each channel row: uid into pay_user, username into income and create_at into time.
     */
    public static class AgentChannelRecordAdapter extends BaseQuickAdapter<ChannelListItemBean, BaseViewHolder> {
        public AgentChannelRecordAdapter(Context context, List<ChannelListItemBean> data, int layoutId) {
            super(layoutId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChannelListItemBean item) {
            ((TextView)helper.getView(R.id.pay_user)).setText(item.getUid());
            ((TextView)helper.getView(R.id.income)).setText(item.getUsername());
            ((TextView)helper.getView(R.id.time)).setText(item.getCreate_at());
        }
    }
}
