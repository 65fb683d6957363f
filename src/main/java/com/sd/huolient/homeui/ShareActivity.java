/*
 * Fetches share info from the server when the screen is created, fills two notes and a share code,
 * and renders the returned URL as a QR bitmap with the launcher icon as its logo. Clicks on the
 * save and copy buttons do nothing until that fetch succeeds, because shareInfo stays null until
 * then. Saving first asks for the storage write permission, then builds an image from qrBitmap
 * with AppUtils.buildQrPosterBitmap on an IO thread and stores it with
 * AppUtils.saveBitmapToGallery. pendingSaves counts saves in flight, so onDestroy never recycles
 * the bitmap while a save still reads it.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.ShareInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;

import com.gyf.barlibrary.ImmersionBar;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.AppUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ShareActivity extends BaseActivity
        implements View.OnClickListener {


    private TextView note1View;
    private TextView note2View;
    private TextView shareCodeView;
    private ImageView qrcodeView;
    private View saveQrcodeButton;
    private View copyLinkButton;

    /**
     * QR image produced by loadShareInfo, read by the background save and recycled in onDestroy.
     */
    private Bitmap qrBitmap;

    /**
     * Raised before each save starts and lowered when that save reports a path or an error; every
     * change happens on the main thread.
     */
    private int pendingSaves;

    /**
     * Null until the fetch succeeds; onClick and saveQrcode return early while it is null.
     */
    private ShareInfoBean shareInfo;



    /**
     * Launches with no extras; all content on this screen comes from the network.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ShareActivity.class);
        context.startActivity(starter);
    }

  /**
   * Trims surrounding whitespace and deletes every "<br/>" tag; null stays null and reaches
   * setText unchanged. For example, "  a<br/>b " trims to "a<br/>b" and then becomes "ab".
   */
  private String cleanNote(String note) {
        if (note == null) {
            return null;
        }
        note = note.trim();
        if (note.startsWith("\n")) {
            note = note.substring(1);
        }
        return note.replace("<br/>", "");
    }

    /**
     * Saves only when result.granted is set. Otherwise nothing happens and no message is shown.
     */
    private void onPermissionResult(Permission result) throws Exception {
        if (result.granted) {
            saveQrcode();
        }
    }


    private void loadShareInfo() {
        // A failure is only logged, so the views keep their layout contents and the buttons stay
        // inert.
        ApiService2.getShareInfo(getApplicationContext(), new LoadingObserver<ShareInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(ShareInfoBean shareInfoBean) {
                // Stored first so that the buttons become active only once the page has data.
                shareInfo = shareInfoBean;


                shareCodeView.setText(shareInfoBean.getCode());
                note1View.setText(cleanNote(shareInfoBean.getNote_1()));
                note2View.setText(cleanNote(shareInfoBean.getNote_2()));

                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.launcher);
                int qrCodeSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
                // Square image, qrcode_size pixels on each side, that encodes the share URL with
                // the launcher icon as its logo.
                qrBitmap = CodeUtils.createImage(shareInfoBean.getUrl(), qrCodeSize, qrCodeSize, logo);

                qrcodeView.setImageBitmap(qrBitmap);
            }
        });
    }
    private void saveQrcode() {
        if (shareInfo == null) {
            return;
        }

        // Counted before subscribing, so a destroy that arrives while the IO work runs sees a
        // non-zero count.
        pendingSaves++;
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // Runs on an IO thread; the emitted path is delivered to onNext on the
                        // main thread.
                        Bitmap shareImg = AppUtils.buildQrPosterBitmap(getApplicationContext(), qrBitmap);
                        String path = AppUtils.saveBitmapToGallery(ShareActivity.this, shareImg);
                        emitter.onNext(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        pendingSaves--;
                        showToast("图片保存为：" + s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pendingSaves--;
                        showInfoToast("图片保存失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onClick(View v) {

        // Guards both buttons, because before loadShareInfo succeeds there is no URL or QR to act
        // on.
        if (shareInfo == null) {
            return;
        }

        switch (v.getId()) {

            case R.id.save_qrcode:
                // requestEach emits one Permission result for the single requested permission, and
                // onPermissionResult acts on it.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(this::onPermissionResult);
                break;
            case R.id.copy_link:

                AppUtils.copyToClipboard(getApplicationContext(), shareInfo.getUrl());
                showInfoToast("复制成功");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before loadShareInfo runs because its success callback writes into them.
        setContentView(R.layout.share_activity);

        // Black status and navigation bars with light status-bar text.
        ImmersionBar
                .with(this)
                .statusBarColorInt(Color.BLACK)
                .statusBarDarkFont(false)
                .navigationBarColorInt(Color.BLACK)
                .fitsSystemWindows(true)
                .init();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.back_white);
        bindBackButton();

        TextView toolbarTitleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText("我的分享");
        toolbarTitleView.setTextColor(Color.WHITE);

        note1View = (TextView) findViewById(R.id.note1);
        note2View = (TextView) findViewById(R.id.note2);
        shareCodeView = (TextView) findViewById(R.id.share_code);
        qrcodeView = (ImageView) findViewById(R.id.qrcode);
        copyLinkButton = findViewById(R.id.copy_link);
        saveQrcodeButton = findViewById(R.id.save_qrcode);

        saveQrcodeButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);

        loadShareInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // qrBitmap is null when loading never succeeded. The isRecycled check avoids recycling the
        // same bitmap twice. While a save is still running the bitmap is left to the collector.
        if (qrBitmap != null && pendingSaves == 0) {
            if (!qrBitmap.isRecycled()) {
                qrBitmap.recycle();
            }
        }
    }
}
