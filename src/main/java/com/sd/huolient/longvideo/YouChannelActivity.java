/*
 * Hosts a channel page: it reads the channel id and name from the launching intent, passes the id
 * to the embedded YouChannelFragment, and shows the decoded name as the toolbar title. A server
 * check on start decides whether the subscribe or the unsubscribe button is shown. Subscribing
 * needs the channel info the fragment has loaded. Each successful subscribe or unsubscribe swaps
 * which of the two buttons is visible.
 */
package com.sd.huolient.longvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.IsSubBean;
import com.sd.huolient.beans.YouChannelInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppToast;
import app.util.AppUtils;

public class YouChannelActivity extends BaseActivity {
    private String channelId;
    private String channelName;
    private String channelPic;
    private YouChannelFragment channelFragment;
    private TextView unsubButton;
    private TextView subButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_channel_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarTitle("频道");
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        TextView toolbarTitileView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        subButton = (TextView)toolbar.findViewById(R.id.sub);
        subButton.setOnClickListener((view) -> {
            onSubClick(view);
        });
        unsubButton = (TextView)toolbar.findViewById(R.id.unsub);
        unsubButton.setOnClickListener((view) -> {
            onUnsubClick(view);
        });
        toolbarTitileView.getPaint().setFakeBoldText(true);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(Color.WHITE);

        // start() only puts channel_id and channel_name, so channel_pic is present only when
        // another caller adds it.
        channelId = getIntent().getStringExtra("channel_id");
        channelName = getIntent().getStringExtra("channel_name");
        channelPic = getIntent().getStringExtra("channel_pic");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is declared in the layout, so it exists once setContentView has run and can
        // receive the id right away.
        channelFragment = (YouChannelFragment) fragmentManager.findFragmentById(R.id.fragment);
        channelFragment.setChannelId(channelId);
        setToolbarTitle(AppUtils.decodeCharCodes(channelName));
        loadSubscriptionStatus();
    }

    private void onSubClick(View v) {
        subscribe();
    }

    private void onUnsubClick(View v) {
        unsubscribe();
    }

    /**
     * Shows exactly one button from the server answer: "1" means subscribed and shows unsubscribe;
     * any other value shows subscribe. A failure is only logged, leaving both buttons as the
     * layout sets them.
     */
    private void loadSubscriptionStatus() {
        ApiService2.checkSubscription(getApplicationContext(), channelId, new LoadingObserver<IsSubBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(IsSubBean isSubBean) {
                if ("1".equals(isSubBean.getIs_sub()))
                    unsubButton.setVisibility(View.VISIBLE);
                else
                    subButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void start(Context context, String channelId, String channelName) {
        Intent intent = new Intent(context, YouChannelActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_name", channelName);
        context.startActivity(intent);
    }

    /**
     * The subscribe request sends the channel picture from the fragment's loaded info, so until
     * that info is loaded the user is told to wait and nothing is sent. The raw intent channelName
     * is sent, not the decoded title.
     */
    private void subscribe() {
        YouChannelInfoBean channelInfoBean = channelFragment.getChannelInfo();
        if (channelInfoBean == null) {
            AppToast.showLongBottom("加载中，请稍候");
            return;
        }
        ApiService2.subscribeChannel(getApplicationContext(), channelId, channelName,
                channelInfoBean.getChannel_pic(), new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object isSubBean) {
                // On success the buttons are swapped locally without re-querying the server; a
                // failure leaves them unchanged.
                subButton.setVisibility(View.GONE);
                unsubButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void unsubscribe() {
        ApiService2.unsubscribeChannel(getApplicationContext(), channelId, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
            }

            @Override
            public void onSuccess(Object isSubBean) {
                subButton.setVisibility(View.VISIBLE);
                unsubButton.setVisibility(View.GONE);
            }
        });
    }
}
