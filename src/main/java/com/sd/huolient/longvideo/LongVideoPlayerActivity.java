/*
 * Plays one long video in a VideoView and adds download, source-switch, related-video, favorite
 * and channel actions around it. Callers launch it through startWithExtras, and onCreate reads the
 * same extras back. The stream URL joins host, video id and format id, so the host field (set by
 * initHost, later by switchHost) is shared by playback, the download panel and the server list.
 * The three bottom dialogs are built once and reused. Users who are not members get a blocking
 * charge dialog, and onDestroy may report a watch record.
 */
package com.sd.huolient.longvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.listener.OnVideoViewStateChangeListener;
import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.beans.IsCollectBean;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.util.AppToast;
import app.util.AppUtils;
import com.gyf.barlibrary.ImmersionBar;

public class LongVideoPlayerActivity extends BaseActivity {
    private VideoView player;
    private String playUrl;
    /**
     * Bottom dialogs, each created on first use and kept for the activity's life, so later opens
     * reuse the same view and its listeners.
     */
    private Dialog downloadDialog, serverDialog, relateDialog;
    private Dialog vipDialog;
    /**
     * Created inside downloadDialog by initDownloadDialog. buildFormatBean falls back to its
     * format when no channel extra was passed, so onCreate builds it before any button can be
     * clicked.
     */
    private YouDownloadView downloadView;
    private YouSwitchServerView switchServerView;

    // 是否收藏
    private boolean isFavorite = false;
    /**
     * Assigned in onCreate before the first updateCollectIcon call and before loadCollectState,
     * both of which redraw it.
     */
    private ImageView collectButton;

    // host
    private String host;

    /**
     * Set once from the intent. It goes into stream URLs, the favorite requests, the download
     * panel and the related list.
     */
    private String videoId;

    // 动作栏
    private View actionView;
    private View homeButton;
    private View downloadButton;

    /**
     * Kept so switchHost can rebuild the same format's URL on a new host. It is -1 when the extra
     * is absent.
     */
    private int formatId;

    /**
     * Duration text from the caller. reportPlayDuration uses the player's seconds instead when it
     * is empty.
     */
    private String length;
    private String title;
    private String channelId;
    private String channelName;

    private int dataSource = -1;

    /**
     * Starts from the built-in default and replaces it only when the session config, its you_host
     * block and a non-empty play_host are all present. The && chain stops at the first missing
     * part.
     */
    private void initHost() {
        // 初始化host
        host = "http://v5.play.videohost.example:82";
        if (AppSession.getConfig(LongVideoPlayerActivity.this) != null && AppSession.getConfig(LongVideoPlayerActivity.this).getYou_host() != null && !TextUtils.isEmpty(AppSession.getConfig(LongVideoPlayerActivity.this).getYou_host().getPlay_host())) {
            host = AppSession.getConfig(LongVideoPlayerActivity.this).getYou_host().getPlay_host();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must run before buildStreamUrl and initDownloadDialog below, which both read host.
        initHost();

        setContentView(R.layout.activity_long_video_player);

        // 设置沉浸式
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(true).statusBarColorInt(Color.WHITE).init();

        // 播放器
        player = findViewById(R.id.player);
        StandardVideoController controller = new StandardVideoController(this);
        player.setVideoController(controller);
        player.setBackgroundColor(Color.WHITE);

        player.setAutoRotate(true);
        // Looping makes the stream restart at its end instead of stopping, which affects how long
        // a session can run before reportPlayDuration.
        player.setLooping(true);

        player.setOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // 2: 准备完成, 3: 播放中
                if (playState == 2) {
                    Log.e("mamz", "prepared");
                } else if (playState == 3) {
                    Log.e("mamz", "playing");
                    // 非会员，开始播放时暂停
                    if (!AppSession.isVip(getApplicationContext())) {
                        // Playback is paused as soon as it starts for anyone the session does not
                        // mark as a member. onResume resumes it after the member check passes and
                        // the charge dialog is closed.
                        getPlayer(LongVideoPlayerActivity.this).pause();
                    }
                }
            }
        });

        // 获取打开参数
        videoId = intent.getStringExtra("videoId");
        // -1 when absent. The value flows straight into the stream URL's format_id.
        formatId = intent.getIntExtra("formatId", -1);
        isFavorite = intent.getBooleanExtra("isFav", false);
        title = intent.getStringExtra("title");
        length = intent.getStringExtra("length");
        channelId = intent.getStringExtra("channel_id");
        channelName = intent.getStringExtra("channel_name");
        dataSource = intent.getIntExtra("dataSource", -1);

        // 播放地址
        playUrl = buildStreamUrl(formatId);
        // The session's common params are passed to the player along with the URL.
        player.setUrl(playUrl, AppUtils.buildCommonParams(getApplicationContext()));
        // The IJK factory is set before start, so the first start already uses that player.
        player.setPlayerFactory(IjkPlayerFactory.create(LongVideoPlayerActivity.this));
        player.start();

        // 动作栏
        actionView = findViewById(R.id.action);

        // 下载
        downloadButton = findViewById(R.id.player_download);
        downloadButton.setOnClickListener(this::onDownloadClick);

        collectButton = findViewById(R.id.player_collect);
        collectButton.setOnClickListener(this::onCollectClick);
        // Draws the intent's isFav value first. loadCollectState may replace it once the server
        // answers.
        updateCollectIcon();

        // 换源
        findViewById(R.id.player_switch).setOnClickListener(this::onSwitchClick);

        // 更多相关视频
        findViewById(R.id.more).setOnClickListener(this::onMoreClick);

        // 去频道
        homeButton = findViewById(R.id.player_home);
        homeButton.setOnClickListener(this::onHomeClick);

        // Built eagerly so downloadView exists for buildFormatBean before the panel is opened. It
        // receives host, video id and title now.
        initDownloadDialog();

        // 加载是否收藏
        loadCollectState();

        // 会员等级：0 未登录，1 已登录非会员，2 会员
        int vipLevel = 0;
        if (AppSession.isLoggedIn(getApplicationContext())) {
            // Example: a logged-in member gets 2, a logged-in non-member gets 1, and anyone not
            // logged in stays at 0. The level is passed on to the charge dialog.
            vipLevel = AppSession.isVip(getApplicationContext()) ? 2 : 1;
        }
        if (vipLevel < 2) {
            // Shown for levels 0 and 1. onResume dismisses it only after the user has become a
            // member, and onDestroy dismisses it if it is still showing.
            vipDialog = AppUtils.showBlockingChargeDialog(LongVideoPlayerActivity.this,
                    "只有会员才能观看",
                    vipLevel);
            vipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { //监控/拦截/屏蔽返回键
                    // Only the first event of a press calls finish, not auto-repeats. The whole
                    // activity closes, not just the dialog.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        finish();
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's own
                    // handling still sees it.
                    return false;
                }
            });
        }

        // Start of the watch session, in milliseconds, measured by reportPlayDuration.
        this.startTime = System.currentTimeMillis();
    }

    // 构造视频地址
    private String buildStreamUrl(int formatId) {
        // Example: video id abc with format 18 gives host +
        // "/stream.php?video_id=abc&format_id=18". The parts are joined as plain strings.
        return host + "/stream.php?video_id=" + videoId + "&format_id=" + formatId;
    }

    /**
     * Channel id and name come from the launch extras when a channel id was passed, and otherwise
     * from the download panel's format. If that format is null both stay unset, which onHomeClick
     * and toggleCollect treat as still loading. The method never returns null.
     */
    private VideoFormatBean buildFormatBean(){
        VideoFormatBean format = new VideoFormatBean();
        if (!TextUtils.isEmpty(channelId)){
            // 直接
            format.setChannel_id(channelId);
            format.setChannel_name(channelName);
        } else {
            VideoFormatBean f1 = downloadView.getFormat();
            if (f1 != null){
                format.setChannel_id(f1.getChannel_id());
                format.setChannel_name(f1.getChannel_name());
            }
        }
        return format;
    }

    /**
     * Guarded so the dialog is built only once. The dismiss listener pairs with the
     * subscribeEvents call in showDownloadDialog, so the panel listens for events only while the
     * dialog is open.
     */
    private void initDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = AppUtils.createBottomDialog(this);
            View content = LayoutInflater.from(this).inflate(R.layout.popup_long_video_download, null);
            downloadView = content.findViewById(R.id.download_view);
            downloadView.load(host, videoId, title);
            content.findViewById(R.id.cancel)
                    .setOnClickListener(this::onDownloadDialogCancel);
            downloadDialog.setContentView(content);

            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    downloadView.unsubscribeEvents();
                }
            });
        }
    }

    private void onDownloadDialogCancel(View v) {
        downloadDialog.dismiss();
    }

    private void onDownloadClick(View v) {
        showDownloadDialog();
    }

    private void onCollectClick(View v) {
        toggleCollect();
    }

    private void onSwitchClick(View v) {
        showSwitchServerDialog();
    }

    private void onMoreClick(View v) {
        showRelateDialog();
    }

    private void onHomeClick(View v) {
        VideoFormatBean format = buildFormatBean();
        // The channel screen opens only after a channel id is known, from the extras or from the
        // download panel's loaded format.
        if (TextUtils.isEmpty(format.getChannel_id())) {
            AppToast.showShortBottom("加载中，请稍候！");
            return;
        }
        YouChannelActivity.start(LongVideoPlayerActivity.this, format.getChannel_id(), format.getChannel_name());
    }

    private void onRelateCancel(View v) {
        relateDialog.dismiss();
    }

    /**
     * Called by the server list with the chosen host. The current player is released before the
     * new URL is set and started. formatId is reused, so the same format plays from the new host.
     */
    private void switchHost(String newHost) {
        // 切换Host
        host = newHost;

        // 释放当前player，切换url，并继续播放
        player.release();
        playUrl = buildStreamUrl(formatId);
        player.setUrl(playUrl, AppUtils.buildCommonParams(getApplicationContext())); // 新的地址
        player.start();

        // 切换完成后关闭对话框
        serverDialog.dismiss();
    }

    private void onServerCancel(View v) {
        serverDialog.dismiss();
    }

    /**
     * Counts only when the player reports a positive duration. Example: 700 s into a 3600 s video
     * gives ct 700 > 600, so it reports. At 120 s on a 90 s looping video, ct 120 >= 90 also
     * reports. At 300 s of 3600 s it reports nothing.
     */
    private void reportPlayDuration() {
        long endTime = System.currentTimeMillis();
        // Both values are whole seconds, truncated by integer division.
        int ct = (int) ((endTime - this.startTime) / 1000);
        int lth = (int) (player.getDuration() / 1000);

        if (lth <= 0) {
            // 视频还没加载
            return;
        }

        if (ct > 10 * 60 || ct >= lth) {
            VideoFormatBean format = buildFormatBean();
            if (format != null) {
                // The caller's length text wins. Otherwise the player's duration is used, for
                // example 3600 becomes "3600".
                String length = TextUtils.isEmpty(this.length) ? "" + lth : this.length;
                reportWatchRecord(videoId, title, length, format.getChannel_id(), format.getChannel_name());
            }
        }
    }

    private void reportWatchRecord(String videoId, String title, String length, String channelId, String channelName) {
        // The success result is discarded and failures are only logged, so the activity's close
        // never waits on this request.
        ApiService2.addWatchRecord(FireEntApplication.instance, videoId, title, length, channelId, channelName,
                new LoadingObserver<Object>(FireEntApplication.instance) {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Runs before release because it reads the player's duration.
        reportPlayDuration();
        player.release();
        // Closes a still-showing charge dialog so it does not outlive its activity window.
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
        super.onDestroy();
    }

    // =============== 收藏相关 ================

    // 加载收藏状态
    private void loadCollectState() {
        ApiService2.checkCollect(getApplicationContext(), videoId,
                new LoadingObserver<IsCollectBean>(getApplicationContext()) {
                    @Override
                    public void onSuccess(IsCollectBean response) {
                        // A server answer of "1" marks the video as a favorite and anything else
                        // clears it. On failure the intent's isFav value stays.
                        isFavorite = "1".equals(response.getIs_fav());
                        updateCollectIcon();
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }
                });
    }

    // 显示下载的对话框
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            initDownloadDialog();
        }
        // Subscribed on every show and unsubscribed on every dismiss. The list is then refreshed
        // before the dialog appears.
        downloadView.subscribeEvents();
        downloadView.notifyAdapterChanged(); // 刷新
        downloadDialog.show();
    }

    // 相关视频
    private void showRelateDialog() {
        // Built once. The list receives videoId through its setId, and later opens show that same
        // list again.
        if (relateDialog == null) {
            relateDialog = AppUtils.createBottomDialog(this);
            View content = LayoutInflater.from(this).inflate(R.layout.popup_you_relate_video, null);
            content.findViewById(R.id.cancel)
                    .setOnClickListener(this::onRelateCancel);
            YouVideoListView listView = content.findViewById(R.id.list_container);
            listView.setId(videoId);
            relateDialog.setContentView(content);
        }
        relateDialog.show();
    }

    // 换源对话框
    private void showSwitchServerDialog() {
        Log.e("mamz", host);
        if (serverDialog == null) {
            serverDialog = AppUtils.createBottomDialog(this);
            View content = LayoutInflater.from(this).inflate(R.layout.popup_you_switch_server, null);
            switchServerView = content.findViewById(R.id.list_container);
            // Picking an entry calls switchHost, which also dismisses this dialog.
            switchServerView.setOnItemClickListener(this::switchHost);
            content.findViewById(R.id.cancel)
                    .setOnClickListener(this::onServerCancel);
            serverDialog.setContentView(content);
        }
        // Set on every open, because an earlier pick may have changed host.
        switchServerView.setCurrentHost(host);
        serverDialog.show();
    }

    /**
     * Plain launch with no favorite flag, title, length or channel, and dataSource -1.
     * buildFormatBean therefore relies on the download panel for the channel.
     */
    public static void start(final Context context, String id, int formatId) {
        startWithExtras(context, id, formatId, false, null, null, -1, null, null);
    }

    /**
     * These extra keys must match the keys that onCreate reads back.
     */
    public static void startWithExtras(final Context context, String id, int formatId, boolean isFav, String title, String length, int dataSource, String channelId, String channelName) {
        Intent intent = new Intent(context, LongVideoPlayerActivity.class);
        intent.putExtra("videoId", id);
        intent.putExtra("formatId", formatId);
        intent.putExtra("isFav", isFav);
        intent.putExtra("title", title);
        intent.putExtra("length", length);
        intent.putExtra("dataSource", dataSource);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("channel_name", channelName);
        context.startActivity(intent);
    }

    // 切换收藏状态
    private void toggleCollect() {
        // 收藏/取消时依赖的实体对象
        VideoFormatBean format = buildFormatBean();

        // Both add and remove wait until a channel id is known. Adding sends the channel id and
        // name along with the title and length.
        if (TextUtils.isEmpty(format.getChannel_id())) {
            AppToast.showShortBottom("加载中，请稍候！");
            return;
        }

        // isFavorite changes only in the success callbacks, so a failed request leaves the flag
        // and the icon as they were.
        if (isFavorite == false) {
            ApiService2.addCollect(getApplicationContext(), videoId, title, length, format.getChannel_id(), format.getChannel_name(),
                    new LoadingObserver<Object>(getApplicationContext()) {
                        @Override
                        public void onSuccess(Object o) {
                            isFavorite = true;
                            updateCollectIcon();
                        }

                        @Override
                        public void onFailure(Throwable e, String msg) {
                            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        }
                    });
        } else {
            ApiService2.removeYouCollect(getApplicationContext(), videoId,
                    new LoadingObserver<Object>(getApplicationContext()) {
                        @Override
                        public void onSuccess(Object o) {
                            isFavorite = false;
                            updateCollectIcon();
                        }

                        @Override
                        public void onFailure(Throwable e, String msg) {
                            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        }
                    });
        }
    }

    private void updateCollectIcon() {
        // Redraws from isFavorite alone, so each change to the flag needs a call here before it
        // shows.
        if (!isFavorite) {
            collectButton.setImageResource(R.mipmap.player_collect);
        } else {
            collectButton.setImageResource(R.mipmap.player_collect_highlight);
        }
    }

    // ============ VIP检测 =============

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the charge dialog was still up, meaning the user became a member while
        // away. Members who never saw the dialog are left as they are.
        if (AppSession.isVip(getApplicationContext())) {
            // 恢复播放
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
                player.resume();
            }
        }
    }

    // 开始播放时间
    private long startTime = 0l;

    /**
     * Static accessors let code holding an activity reach its private player, download panel and
     * favorite state.
     */
    public static VideoView getPlayer(LongVideoPlayerActivity ac) {
        return ac.player;
    }

    public static YouDownloadView getDownloadView(LongVideoPlayerActivity ac) {
        return ac.downloadView;
    }

    /**
     * Sets the flag without redrawing. Call refreshCollectIcon afterward to update the button. It
     * returns the value it was given.
     */
    public static boolean setFavorite(LongVideoPlayerActivity ac, boolean v){
        ac.isFavorite = v;
        return v;
    }

    public static void refreshCollectIcon(LongVideoPlayerActivity ac){
        ac.updateCollectIcon();
    }
}
