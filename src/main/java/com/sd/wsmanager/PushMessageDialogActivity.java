/*
 * A popup activity shown near the top of the screen for push messages, in two modes chosen by the
 * intent extras. With an id extra it shows a count and a receive label, then finishes after three
 * seconds. Otherwise it shows text and an avatar, and is either closeable or auto-closing; tapping
 * it opens the personal center for uid or the Kuaishou profile for ks_uid. onCreate and
 * onNewIntent both route through handleIntent, and a single Handler holds the auto-close callback
 * so a new intent or destruction cancels it.
 */
package com.sd.wsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.interact.PersonalCenterActivity;

import app.session.AppSession;
import app.util.ApkUpdater;
import app.util.AppUtils;
import app.util.StoragePaths;
import app.push.FinishOnClickListener;

public class PushMessageDialogActivity extends Activity {

    private TextView messageView;
    private TextView receiveView;
    private ImageView avatarView;
    private View closeView;

    private View containerView;

    private String id;
    private String num;
    private String uid;
    private String ksUid;
    private String avatarUrl;

    private String messageText;

    private boolean cancelable;

    /**
     * Created when the activity is constructed, so its delayed finish callbacks run on the main
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_message_dialog_activity);

        messageView = (TextView) findViewById(R.id.text);
        avatarView = (ImageView) findViewById(R.id.image);
        receiveView =  (TextView) findViewById(R.id.receive);

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new FinishOnClickListener(this));

        containerView = findViewById(R.id.container);

        // This must follow the findViewById calls, because handleIntent writes to those views.
        handleIntent(this.getIntent());

        setupWindowInsets();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clearing the decor padding lets the MATCH_PARENT width set below reach the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        // Combined with TOP gravity, this places the window 10 px below the top of the screen.
        params.y = 10;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置dialog宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1f;                //设置透明度
        params.dimAmount = 0.0f;           //设置黑暗度
        getWindowManager().updateViewLayout(decorView, params);      //用dialog的参数来更新

    }

    private void handleIntent(Intent intent) {
        // Drops any pending auto-close from an earlier intent. For example, a second message
        // arriving 2 s after the first is not closed at 3 s by the old timer.
        handler.removeCallbacksAndMessages(null);

        id = intent.getStringExtra("id");
        num = intent.getStringExtra("num");

        // Id mode only shows the count. The close button is hidden, and the activity finishes
        // itself after 3000 ms.
        if(id != null) {
            cancelable = true;

            receiveView.setVisibility(View.VISIBLE);
            messageView.setText("✖️" + num);
            handler.postDelayed(this::finish, 3000);

            closeView.setVisibility(View.GONE);
        } else {
            receiveView.setVisibility(View.GONE);
            messageView.setText(messageText = intent.getStringExtra("text"));

            // The cancelable extra defaults to true when absent. The one value both allows
            // dismissal by touching outside and chooses between a close button and a 3 s
            // auto-close.
            setFinishOnTouchOutside(cancelable = intent.getBooleanExtra("cancelable", true));
            if(cancelable) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                handler.postDelayed(this::finish, 3000);
                closeView.setVisibility(View.GONE);
            }

            avatarUrl = intent.getStringExtra("avatar");
            // Both null and an empty URL fall back to the bundled default head image.
            if(!TextUtils.isEmpty(avatarUrl)) {
                AppUtils.loadImageCircle(this, avatarUrl, avatarView);
            } else {
                AppUtils.loadResourceImage(this, R.mipmap.personal_default_head, avatarView);
            }

            uid = intent.getStringExtra("uid");
            ksUid = intent.getStringExtra("ks_uid");
            // The lambdas read the uid and ksUid fields at tap time, so they act on the values
            // from the latest handled intent.
            if(!TextUtils.isEmpty(uid)){
                containerView.setOnClickListener(view -> {
                    PersonalCenterActivity.startForUid(PushMessageDialogActivity.this, uid);
                });
            } else {
                containerView.setOnClickListener(view -> {
                    openKwaiProfile(view);
                });
            }



        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending finish callback from running against an already destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() keeps returning the first intent; the new extras
        // come only through this argument.
        handleIntent(intent);
    }

    /**
     * The empty body swallows the back key. The popup closes only through the close button, an
     * outside touch when cancelable, or the timer.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a service or receiver context as well as from an
     * activity.
     */
    public static void startWithId(Context context, String id, String num ) {
        Intent intent = new Intent(context, PushMessageDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("num",num);
        context.startActivity(intent);
    }

    /**
     * Passing cancelable as false gives a popup with no close button that finishes itself after 3
     * s.
     */
    public static void startWithMessage(Context context, String uid,
                                        String ksUid, String text, String avatar, boolean cancelable) {
        Intent intent = new Intent(context, PushMessageDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("text", text);
        intent.putExtra("avatar", avatar);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("uid", uid);
        intent.putExtra("ks_uid", ksUid);
        context.startActivity(intent);
    }

    public void dismissDialog() {
        finish();
    }

    public void finishDialog() {
        finish();
    }

    public void onCancelButtonClick(View view) {
        finish();
    }

    private void closeDialog() {
        finish();
    }

    private void exitDialog() {
        finish();
    }

    private void openPersonalCenter(View view) {
        PersonalCenterActivity.startForUid(this, uid);
    }

    private void downloadApp(DialogInterface dialogInterface, int which) {
        // Reads the configured download URL, derives the file name from it, and hands both to
        // ApkUpdater to request permission and download into the app directory.
        String dyAppUrl = AppSession.getConfig(getApplicationContext()).getKs_app_url();
        String filename = AppUtils.extractFileNameFromUrl(dyAppUrl);
        new ApkUpdater(this, dyAppUrl, filename, StoragePaths.APP_DIR).
                requestPermissionAndDownload(0, true);
    }

    private void openKwaiProfile(View view) {
        Uri uri;

        String url = "kwai://profile/";
        uri = Uri.parse(url + ksUid);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null resolution means no installed app handles the kwai scheme. In that case the user
        // is offered a download instead, and starting the intent (which would throw
        // ActivityNotFoundException) is avoided.
        if (intent.resolveActivity(getPackageManager()) == null) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage("您还没有安装快手，是否要安装")
                    .setPositiveButton("确定", (d, which) -> downloadApp(d, which))
                    .setNegativeButton("取消", (d, which) -> {})
                    .create();
            AppUtils.showColoredDialog(dialog);
        } else {
            startActivity(intent);
        }
    }

    private void onCloseButtonClick(View view) {
        finish();
    }

    public void setupWindowInsets() {
        // From API 21 on, a listener replaces only the top system inset with 0. For example,
        // insets (0, 72, 0, 48) become (0, 0, 0, 48), so the popup is not pushed below the status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 先得到DecorView（根试图）
            final View rootView = this.getWindow().getDecorView();
            // 设置监听
            rootView.setOnApplyWindowInsetsListener((v, insets) -> {
                // 1.获取WindowInsets实例
                WindowInsets windowInsets = v.onApplyWindowInsets(insets);
                // 2.手动处理insets（去掉顶部）
                windowInsets = ((WindowInsets) windowInsets).replaceSystemWindowInsets(
                        ((WindowInsets) windowInsets).getSystemWindowInsetLeft(),
                       0,
                        ((WindowInsets) windowInsets).getSystemWindowInsetRight(),
                        ((WindowInsets) windowInsets).getSystemWindowInsetBottom()
                        );
                // 3.返回
                return windowInsets;
            });
            // Requests an insets pass now, so the listener applies without waiting for the next
            // insets change.
            ViewCompat.requestApplyInsets(rootView);
        }
    }
}
