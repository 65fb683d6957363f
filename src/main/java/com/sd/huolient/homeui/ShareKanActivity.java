/*
 * Shows a QR page in one of two modes chosen by an int extra: TYPE_KAN, which is also the default,
 * or any other value, which gets the share variant. onCreate reads the mode, builds shareUrl from
 * the cached config's download URL, the mode and, when user info is cached, the uid, and picks the
 * matching rules note and background image. The QR bitmap is generated synchronously from that
 * URL, so both buttons work as soon as the screen is shown. Saving asks for the storage
 * permission, then builds an image from qrBitmap and bgResId on an IO thread and stores it;
 * copying puts shareUrl on the clipboard.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import app.session.AppSession;
import app.util.AppUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ShareKanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values passed as EXTRA_TYPE to start; the value also ends up as the type query parameter of
     * shareUrl.
     */
    public static final int TYPE_KAN = 1;
    public static final int TYPE_SHARE = 2;

    public final static String EXTRA_TYPE = "EXTRA_TYPE";



    private TextView kanNoteView;
    private ImageView qrcodeView;
    private View saveQrcodeButton;
    private View copyLinkButton;



    private Bitmap qrBitmap;
    /**
     * Background drawable chosen in onCreate and used both on screen and in the saved image. It
     * stays 0 when no config is cached.
     */
    private int bgResId;
    private int type = TYPE_KAN;
    /**
     * Stays empty when no config is cached, and in that case the empty string is what gets encoded
     * and copied.
     */
    private String shareUrl = "";

    /**
     * Callers pass TYPE_KAN or TYPE_SHARE, and readTypeExtra reads the value back.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, ShareKanActivity.class);
        starter.putExtra(EXTRA_TYPE, type);
        context.startActivity(starter);
    }

    private void readTypeExtra() {
        Intent intent = getIntent();
        // A missing extra falls back to TYPE_KAN.
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_KAN);
    }

    /**
     * A denial does nothing and shows no message.
     */
    private void onPermissionResult(Permission result) throws Exception {
        if (result.granted) {
            saveQrcode();
        }
    }

    private void saveQrcode() {

        // The IO thread reads qrBitmap and bgResId, and both are set in onCreate before any click
        // can arrive.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        Bitmap shareImg = AppUtils.buildQrShareBitmap(getApplicationContext(), null, qrBitmap, bgResId, null);
                        String path = AppUtils.saveBitmapToGallery(ShareKanActivity.this, shareImg);
                        emitter.onNext(path);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // onNext runs on the main thread, so the toast can be shown directly.
                        showToast("图片保存为：" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showInfoToast("图片保存失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_qrcode:
                new RxPermissions(this)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onPermissionResult);
                break;
            case R.id.copy_link:
                AppUtils.copyToClipboard(getApplicationContext(), shareUrl);
                showInfoToast("复制成功");
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_kan_activity);
        setTransparentStatusBar();


        kanNoteView = (TextView) findViewById(R.id.kan_qa);
        qrcodeView = (ImageView) findViewById(R.id.qrcode);
        copyLinkButton = findViewById(R.id.copy_link);
        saveQrcodeButton = findViewById(R.id.save_qrcode);

        saveQrcodeButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);

        // Must run before the URL is built, because type feeds both the query string and the
        // branch below.
        readTypeExtra();

        ConfigBean configBean = AppSession.getConfig(getApplicationContext());
        String kanNote = "";
        if (configBean != null) {
            // With a download URL "base", type 2 and uid 7, this ends up as "base?type=2&uid=7"
            // once the uid is appended below.
            shareUrl = configBean.getApp_down_url() + "?type=" + type;
            // Only TYPE_KAN takes this branch; every other value, not just TYPE_SHARE, gets the
            // share note and the share background.
            if (type == TYPE_KAN) {
                kanNote =
                        new StringBuilder("砍价规则说明：\r\n")
                                .append(configBean.getKan_note())
                                .toString();

                bgResId = R.mipmap.kan_bg;
            } else {
                kanNote =
                        new StringBuilder("分享规则说明：\r\n")
                                .append(configBean.getShare_note())
                                .toString();

                bgResId = R.mipmap.share_bg;
            }
        }

        // The uid is added only when config and user info are stored in the session.
        UserInfoBean userInfoBean = AppSession.getCachedUserInfo(getApplicationContext());
        if (configBean != null && userInfoBean != null) {
            shareUrl += "&uid=" + userInfoBean.getUid();
        }


        kanNoteView.setText(kanNote);

        ImageView shareKanBGView = (ImageView) findViewById(R.id.share_kan_bg);
        shareKanBGView.setImageResource(bgResId);

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
        int qrCodeSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        // Built after shareUrl is final, so the QR encodes the same URL that copy_link copies.
        qrBitmap = CodeUtils.createImage(shareUrl, qrCodeSize, qrCodeSize, logo);
        qrcodeView.setImageBitmap(qrBitmap);
    }
}
