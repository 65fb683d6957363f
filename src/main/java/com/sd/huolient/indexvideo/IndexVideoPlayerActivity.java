/*
 * Plays one video in a looping player, with favourite, share, download and playback-speed
 * controls. onCreate reads videoId, url and pic from the intent that start builds, starts
 * playback, and then asks the server (refreshPlayerState) for the favourite flag and share link.
 * collect and share wait on that reply: until it arrives they show a toast or do nothing. For
 * users who are not VIP, a progress listener pauses playback once the position passes 10000 and
 * shows a blocking charge dialog. onResume dismisses that dialog and resumes playback only if the
 * session has become VIP. The speed panel's highlight follows speedLevel, which the five speed
 * handlers set.
 */
package com.sd.huolient.indexvideo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.R;
import com.sd.huolient.beans.IndexVideoInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import app.core.main.share.ShareItem;
import app.core.main.share.ShareItemAdapter;
import app.core.main.share.ShareUtils;
import app.core.support.ActivityRegistry;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import app.common.CommonUtils;
import app.util.ApkUpdater;
import app.util.AppUtils;
import app.util.StoragePaths;

import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class IndexVideoPlayerActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read once here; videoId, url and pic are taken from it further down, after
        // the views are found.
        Intent intent = getIntent();
        setContentView(R.layout.activity_index_video_player);

        // Makes the status bar transparent with dark icons and the navigation bar white, matching
        // the player's white background.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).navigationBarColorInt(Color.WHITE).init();
        ActivityRegistry.register(this);

        speedLayer = findViewById(R.id.speed_layer);
        player = findViewById(R.id.player);
        // The same controller is kept in a field so that the paywall progress listener can be
        // attached to it further down.
        controller = new StandardVideoController(this);
        player.setVideoController(controller);
        player.setBackgroundColor(Color.WHITE);
        player.setAutoRotate(true);
        player.setLooping(true);
        videoId = intent.getStringExtra("videoId");
        url = intent.getStringExtra("url");
        pic = intent.getStringExtra("pic");
        player.setUrl(url, AppUtils.buildCommonParams(getApplicationContext()));
        // The factory is set before start() so that playback begins on the Ijk-based player.
        player.setPlayerFactory(IjkPlayerFactory.create(this));
        player.start();
        bottomAction = findViewById(R.id.action);
        download = findViewById(R.id.player_download);
        download.setOnClickListener(view -> download(view));
        share = findViewById(R.id.player_share);
        share.setOnClickListener(view -> share(view));
        collect = (ImageView) findViewById(R.id.player_collect);
        collect.setOnClickListener(view -> collect(view));
        // isCollected is still null at this point, so this shows the plain (not favourited) icon
        // until refreshPlayerState's reply arrives.
        refreshCollect();

        findViewById(R.id.player_share).setOnClickListener(view -> share(view));
        home = findViewById(R.id.player_home);
        home.setOnClickListener((view)->home(view));
        // Asynchronous: isCollected and shareUrl stay empty until onSuccess runs, which gates
        // collect and share.
        refreshPlayerState();
        // 0 = not logged in, 1 = logged in but not VIP, 2 = VIP. Only users below 2 get the
        // paywall listener. A VIP at launch never has it attached, so later session changes do not
        // pause them.
        int user_type = 0;
        if(AppSession.isLoggedIn(getApplicationContext())) {
            if(!AppSession.isVip(getApplicationContext())) {
                user_type = 1;
            }else{
                user_type = 2;
            }
        }
        if (user_type < 2) {
            controller.setOnProgressListener(listener);
        }
        lasttime = System.currentTimeMillis();

        // Each of the five buttons in the speed panel maps to one handler, which sets both the
        // player speed and speedLevel.
        speedLayer.findViewById(R.id.speed_0_5_btn).setOnClickListener((view)->speed0_5(view));
        speedLayer.findViewById(R.id.speed_1_0_btn).setOnClickListener((view)->speed1_0(view));
        speedLayer.findViewById(R.id.speed_1_25_btn).setOnClickListener((view)->speed1_25(view));
        speedLayer.findViewById(R.id.speed_1_5_btn).setOnClickListener((view)->speed1_5(view));
        speedLayer.findViewById(R.id.speed_2_0_btn).setOnClickListener((view)->speed2_0(view));
    }

    @Override
    public void onDestroy() {
        // The player is released before super.onDestroy so that native playback resources are
        // freed while the activity still exists.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        player.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // While the paywall dialog is up, playback resumes only if the session now reports VIP.
        // Otherwise the video stays paused behind the dialog. With no dialog showing, it resumes
        // normally.
        if(pDialog != null && pDialog.isShowing()){
            if(AppSession.isVip(getApplicationContext())) {
                pDialog.dismiss();
                player.resume();
            }
        }else{
            player.resume();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //Orientation is not changed on Android O
        }else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    private String videoId;
    /**
     * Null until the server reply arrives; "1" means favourited and any other value means not
     * favourited.
     */
    private String isCollected;
    private String pic;
    private String url;
    /**
     * Filled from the video-info reply; while empty, share() returns without showing anything.
     */
    private String shareUrl;
    private VideoView player;
    private View bottomAction;
    private View download;
    private ImageView collect;
    private View home;
    private View share;
    private View speedLayer;
    private long lasttime;
    /**
     * The paywall dialog; its showing state tells both onProgress and onResume whether playback is
     * blocked.
     */
    private Dialog pDialog;
    /**
     * Built lazily on the first share tap and reused afterwards.
     */
    private Dialog shareDialog;
    private StandardVideoController controller;
    private int speedLevel = 1; //0:0.5 1:1.0 2:1.25 3:1.5 4:2.0
    /**
     * Called on every progress tick. For users who are not VIP, it stops playback past position
     * 10000 and blocks the screen with the charge dialog.
     */
    private StandardVideoController.OnProgressListener listener = new StandardVideoController.OnProgressListener() {
        @Override
        public void onProgress(int currentPosition, int duration) {
            // Without this guard, every tick after the threshold would pause again and stack a new
            // dialog.
            if(pDialog != null && pDialog.isShowing()){
                return;
            }
            // The session is re-read on each tick, so a user who became VIP meanwhile gets
            // user_type 2 and is not blocked.
            if(currentPosition > 10000) {
                int user_type = 0;
                if(AppSession.isLoggedIn(getApplicationContext())) {
                    if(!AppSession.isVip(getApplicationContext())) {
                        user_type = 1;
                    }else{
                        user_type = 2;
                    }
                }
                if (user_type < 2) {
                    player.pause();
                    // user_type (0 or 1) is passed through so that the dialog can differ for
                    // logged-out and logged-in users.
                    pDialog = AppUtils.showBlockingChargeDialog(IndexVideoPlayerActivity.this,"只有会员才能观看",user_type);
                    pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // The first back press closes the whole activity, not just the dialog.
                            // Returning false leaves the dialog's own key handling in place.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                finish();
                            }
                            return false;
                        }
                    });
                }
            }
        }
    };

    private void refreshPlayerState(){
        // Failures are only logged, so isCollected stays null and collect() keeps answering with
        // the loading toast.
        ApiService2.getVideoInfo(getApplicationContext(), videoId,new LoadingObserver<IndexVideoInfoBean>(getApplicationContext()){
            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.log("onError: e:",e," msg:",msg,"devlog");
            }
            @Override
            public void onSuccess(IndexVideoInfoBean obj) {
                isCollected = obj.getIs_fav();
                shareUrl = obj.getShare_url();
                refreshCollect();
            }
        });
    }

    /**
     * The home button is wired to open the speed panel.
     */
    private void home(View view){
        speedLayer();
    }
    private void share(View view){
        if(TextUtils.isEmpty(shareUrl)) {
            return;
        }
        if(shareDialog == null) {
            shareDialog = AppUtils.createBottomDialog(this);
            View listView = LayoutInflater.from(this).inflate(R.layout.popup_share1, null);
            GridView mGridView = (GridView) listView.findViewById(R.id.share_grid);
            ShareItemAdapter adapter = new ShareItemAdapter(this, getData());
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                    final ShareItem item = adapter.getItem(position);
                    // Storage permission is requested on each tap, because the share path saves a
                    // poster image to the gallery; nothing is shared if it is denied.
                    new RxPermissions(IndexVideoPlayerActivity.this)
                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(permission -> shareWithPermission(item, permission));
                }
                private void shareWithPermission(ShareItem item, Permission permission) throws Exception {
                    if (permission.granted) {
                        shareToSNS(shareUrl, R.mipmap.share_bg, item);
                    }
                }
            });
            listView.findViewById(R.id.cancel).setOnClickListener((view1) -> cancelShare(view1));
            shareDialog.setContentView(listView);
        }
        shareDialog.show();
    }
    private void cancelShare(View view){
        shareDialog.dismiss();
    }
    /**
     * Builds five fixed share targets. The package and activity names on each item are what
     * ShareUtils.shareToApp receives to address the target app.
     */
    private static List<ShareItem> getData() {
        ArrayList<ShareItem> items = new ArrayList<>();

        ShareItem wechat = new ShareItem();
        wechat.setLabel("微信");
        wechat.setAppName("微信");
        wechat.setIconRes(R.mipmap.wx);
        wechat.setPackageName("com.tencent.mm");
        wechat.setActivityName("com.tencent.mm.ui.tools.ShareImgUI");
        items.add(wechat);

        ShareItem wechatFriendCircle = new ShareItem();
        wechatFriendCircle.setLabel("微信朋友圈");
        wechatFriendCircle.setAppName("微信");
        wechatFriendCircle.setIconRes(R.mipmap.pyq);
        wechatFriendCircle.setPackageName("com.tencent.mm");
        wechatFriendCircle.setActivityName("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        items.add(wechatFriendCircle);

        ShareItem qq = new ShareItem();
        qq.setLabel("QQ好友");
        qq.setAppName("QQ");
        qq.setIconRes(R.mipmap.qq);
        qq.setPackageName("com.tencent.mobileqq");
        qq.setActivityName("com.tencent.mobileqq.activity.JumpActivity");
        items.add(qq);

        ShareItem qzone = new ShareItem();
        qzone.setLabel("QQ空间");
        qzone.setAppName("QQ空间");
        qzone.setIconRes(R.mipmap.qqkj);
        qzone.setPackageName("com.qzone");
        qzone.setActivityName("com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        items.add(qzone);

        ShareItem weibo = new ShareItem();
        weibo.setLabel("新浪微博");
        weibo.setAppName("新浪微博");
        weibo.setIconRes(R.mipmap.wb);
        weibo.setPackageName("com.sina.weibo");
        weibo.setActivityName("com.sina.weibo.composerinde.ComposerDispatchActivity");
        items.add(weibo);
        return items;
    }

    private void download(View view){
        // Returns early when AppUtils.checkVipLevel rejects the user at level 1, showing the given
        // message.
        if (!AppUtils.checkVipLevel(IndexVideoPlayerActivity.this, "只有会员才能下载视频",1)) {
            return;
        }
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> downloadWithPermission(permission));
    }
    private void downloadWithPermission(Permission permission) throws Exception {
        if (permission.granted) {
            // Downloads the playing url into StoragePaths.VIDEO_DIR, named after the last part of
            // the URL as extracted by AppUtils.
            ApkUpdater downloader = new ApkUpdater(IndexVideoPlayerActivity.this, url, AppUtils.extractFileNameFromUrl(url), StoragePaths.VIDEO_DIR);
            downloader.startDownload(0,false);
        }
    }

    private void collect(View view){
        // An empty flag means the video info has not loaded yet, so the current state is unknown
        // and the toggle direction cannot be chosen.
        if(TextUtils.isEmpty(isCollected)) {
            showToast("加载中，请稍候！");
            return;
        }
        // Toggles the favourite: a value other than "1" adds it and "1" removes it. The local flag
        // and icon change only after the server confirms, so a failed call leaves both as they
        // were.
        if(!"1".equals(isCollected)) {
            ApiService2.addFavorite(getApplicationContext(), videoId, new LoadingObserver<Object>(getApplicationContext()) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    CommonUtils.log("onError: e:", e, " msg:", msg, "devlog");
                }

                @Override
                public void onSuccess(Object obj) {
                    isCollected = "1";
                    refreshCollect();
                }
            });
        }else{
            ApiService2.removeFavorite(getApplicationContext(), videoId, new LoadingObserver<Object>(getApplicationContext()) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    CommonUtils.log("onError: e:", e, " msg:", msg, "devlog");
                }

                @Override
                public void onSuccess(Object obj) {
                    isCollected = "0";
                    refreshCollect();
                }
            });
        }
    }
    /**
     * Maps the flag to the icon: only "1" shows the highlighted icon, and null or "0" show the
     * plain one.
     */
    private void refreshCollect(){
        if(!"1".equals(isCollected)) {
            collect.setImageResource(R.mipmap.player_collect);
        }else{
            collect.setImageResource(R.mipmap.player_collect_highlight);
        }
    }

    /**
     * Builds the intent with the three extras that onCreate reads; callers must pass a url that
     * the player can open.
     */
    public static void start(Context context,String videoId,String url,String pic) {
        Intent intent = new Intent(context, IndexVideoPlayerActivity.class);
        intent.putExtra("videoId",videoId);
        intent.putExtra("url",url);
        intent.putExtra("pic",pic);
        context.startActivity(intent);
    }
    /**
     * Resets all five rows to white text with hidden check images, then highlights the row for
     * speedLevel. For example, speedLevel 2 colours the 1.25 row and shows its image. A value
     * outside 0–4 leaves no row highlighted.
     */
    private void speedLayer(){
        speedLayer.setVisibility(View.VISIBLE);
        ((TextView)speedLayer.findViewById(R.id.speed_0_5)).setTextColor(Color.WHITE);
        speedLayer.findViewById(R.id.speed_0_5_img).setVisibility(View.GONE);
        ((TextView)speedLayer.findViewById(R.id.speed_1_0)).setTextColor(Color.WHITE);
        speedLayer.findViewById(R.id.speed_1_0_img).setVisibility(View.GONE);
        ((TextView)speedLayer.findViewById(R.id.speed_1_25)).setTextColor(Color.WHITE);
        speedLayer.findViewById(R.id.speed_1_25_img).setVisibility(View.GONE);
        ((TextView)speedLayer.findViewById(R.id.speed_1_5)).setTextColor(Color.WHITE);
        speedLayer.findViewById(R.id.speed_1_5_img).setVisibility(View.GONE);
        ((TextView)speedLayer.findViewById(R.id.speed_2_0)).setTextColor(Color.WHITE);
        speedLayer.findViewById(R.id.speed_2_0_img).setVisibility(View.GONE);
        switch(speedLevel) {
            case 0:
                ((TextView) speedLayer.findViewById(R.id.speed_0_5)).setTextColor(0xFFFFE249);
                speedLayer.findViewById(R.id.speed_0_5_img).setVisibility(View.VISIBLE);
                break;
            case 1:
                ((TextView)speedLayer.findViewById(R.id.speed_1_0)).setTextColor(0xFFFFE249);
                speedLayer.findViewById(R.id.speed_1_0_img).setVisibility(View.VISIBLE);
                break;
            case 2:
                ((TextView)speedLayer.findViewById(R.id.speed_1_25)).setTextColor(0xFFFFE249);
                speedLayer.findViewById(R.id.speed_1_25_img).setVisibility(View.VISIBLE);
                break;
            case 3:
                ((TextView)speedLayer.findViewById(R.id.speed_1_5)).setTextColor(0xFFFFE249);
                speedLayer.findViewById(R.id.speed_1_5_img).setVisibility(View.VISIBLE);
                break;
            case 4:
                ((TextView)speedLayer.findViewById(R.id.speed_2_0)).setTextColor(0xFFFFE249);
                speedLayer.findViewById(R.id.speed_2_0_img).setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Each speed handler sets the rate, records the matching level for the next time the panel
     * opens, and hides the panel.
     */
    private void speed0_5(View view){
        player.setSpeed(0.5f);
        speedLevel = 0;
        speedLayer.setVisibility(View.GONE);
    }
    private void speed1_0(View view){
        player.setSpeed(1.0f);
        speedLevel = 1;
        speedLayer.setVisibility(View.GONE);
    }
    private void speed1_25(View view){
        player.setSpeed(1.25f);
        speedLevel = 2;
        speedLayer.setVisibility(View.GONE);
    }
    private void speed1_5(View view){
        player.setSpeed(1.5f);
        speedLevel = 3;
        speedLayer.setVisibility(View.GONE);
    }
    private void speed2_0(View view){
        player.setSpeed(2.0f);
        speedLevel = 4;
        speedLayer.setVisibility(View.GONE);
    }

    /**
     * Off the main thread, encodes myText as a QR code with the launcher icon as its logo, wraps
     * it in a poster bitmap, saves the poster to the gallery and emits the string that the save
     * returns. On the main thread, that string is handed with the text to ShareUtils.shareToApp
     * for the chosen target. Any exception in these steps ends in a "share failed" toast.
     */
    private void shareQrImage(final String myText,final int resId,final ShareItem item) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The QR code is square, with both sides taken from the qrcode_size dimension in
                // pixels.
                int qrSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
                Bitmap bitmap = CodeUtils.createImage(myText, qrSize, qrSize, logo);
                // The logo bitmap is recycled once it has been drawn into the QR image, because
                // nothing else uses it.
                logo.recycle();
                bitmap = AppUtils.buildQrPosterBitmap(getApplicationContext(), bitmap);
                emitter.onNext(AppUtils.saveBitmapToGallery(IndexVideoPlayerActivity.this, bitmap));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String imageString) {
                        ShareUtils.shareToApp(IndexVideoPlayerActivity.this, imageString,myText, item.getPackageName(), item.getActivityName(), item.getAppName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("分享失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * The share link is passed as the text that is encoded into the QR poster.
     */
    private void shareToSNS(final String myText, final int resId,final ShareItem item) {
        shareQrImage(myText, resId, item);
    }
}
