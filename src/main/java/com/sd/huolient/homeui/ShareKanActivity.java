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
import d.w.a.b_2;
import d.z.a.d.a_2;

import e.a.b0;
import e.a.d0;
import e.a.e0;
import e.a.i0;
import e.a.u0.c_2;

/**
 * Shows rule text and a code image for TYPE_KAN or TYPE_SHARE mode. Everything comes from stored
 * config and user info, with no network call.
 */
public class ShareKanActivity extends BaseActivity implements View.OnClickListener {

    public static final int TYPE_KAN = 1;
    public static final int TYPE_SHARE = 2;

    public final static String EXTRA_TYPE = "EXTRA_TYPE";



    private TextView kanNoteView;
    private ImageView qrcodeView;
    private View saveQrcodeButton;
    private View copyLinkButton;



    private Bitmap qrBitmap;
    /**
     * Stays 0 when no config is stored, because only the config branch assigns it.
     */
    private int bgResId;
    /**
     * Default mode, also used by readTypeExtra when the intent carries no EXTRA_TYPE.
     */
    private int type = TYPE_KAN;
    private String shareUrl = "";

    public static void start(Context context, int type) {
        Intent starter = new Intent(context, ShareKanActivity.class);
        starter.putExtra(EXTRA_TYPE, type);
        context.startActivity(starter);
    }

    /**
     * Any value other than TYPE_KAN takes the share branch in onCreate.
     */
    private void readTypeExtra() {
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_KAN);
    }

    private void onPermissionResult(b_2 result) throws Exception {
        if (result.b) {
            saveQrcode();
        }
    }

    private void saveQrcode() {

        b0
                .m1(new e0<String>() {
                    @Override
                    public void a(d0<String> emitter) throws Exception {
                        // The poster uses bgResId as its background, so the saved image matches
                        // the mode chosen in onCreate.
                        Bitmap shareImg = AppUtils.createPosterImage(getApplicationContext(), null, qrBitmap, bgResId, null);
                        String path = AppUtils.saveBitmapToGallery(ShareKanActivity.this, shareImg);
                        emitter.onNext(path);
                    }
                })
                .D5(e.a.e1.b_2.c())
                .V3(e.a.s0.d.a_2.b())
                .subscribe(new i0<String>() {
                    @Override
                    public void onSubscribe(c_2 d) {

                    }

                    @Override
                    public void onNext(String s) {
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
        // No null guard is needed here: shareUrl and qrBitmap are built synchronously in onCreate
        // before any click can arrive.
        switch (v.getId()) {
            case R.id.save_qrcode:
                new d.w.a.c_2(this)
                        .r(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .y5(this::onPermissionResult);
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

        // Must run before the config block, because type selects the URL query, the note prefix
        // and the background.
        readTypeExtra();

        ConfigBean configBean = AppSession.getConfig(getApplicationContext());
        String kanNote = "";
        if (configBean != null) {
            // For example, type 2 with uid 7 gives a URL ending in "?type=2&uid=7".
            shareUrl = configBean.getApp_down_url() + "?type=" + type;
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

        // The uid is added only when user info is stored in the session.
        UserInfoBean userInfoBean = AppSession.getUserInfo(getApplicationContext());
        if (userInfoBean != null) {
            shareUrl += "&uid=" + userInfoBean.getUid();
        }


        kanNoteView.setText(kanNote);

        ImageView shareKanBGView = (ImageView) findViewById(R.id.share_kan_bg);
        shareKanBGView.setImageResource(bgResId);

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
        int qrCodeSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        qrBitmap = a_2.b(shareUrl, qrCodeSize, qrCodeSize, logo);
        qrcodeView.setImageBitmap(qrBitmap);
    }
}
