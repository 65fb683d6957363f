/*
 * One screen that switches between login, registration and password reset by showing or hiding
 * shared input rows and changing the mode field that onClick reads. Registration first opens
 * TermsActivity for a result, and only an OK result sends the register request. A successful login
 * or registration stores the user, then fetches the user info; only after that fetch succeeds does
 * the screen restart the socket service and finish with RESULT_OK. A cooldown timer stops repeat
 * code requests. Its start time is static, so reopening the screen goes on with the time that is
 * left.
 */
package com.sd.huolient.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.wsmanager.WsService;

import com.gyf.barlibrary.ImmersionBar;
import app.session.AppSession;
import app.network.ApiService2;
import app.network.LoadingObserver;
import app.util.AppUtils;
import app.util.ClickCooldownTimer;

public class UserRegisterActivity extends BaseActivity {



    private static final int MODE_LOGIN = 1;
    private static final int MODE_REGISTER = 2;
    private static final int MODE_RESET_PASSWORD = 3;
    /**
     * One of the MODE_ constants, set only by the show*Mode methods; onClick and onBackPressed
     * branch on it.
     */
    private int mode;

    private TextView titleView;


    private EditText phoneNumberInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;


    private View phoneContainer;
    private View verifyCodeContainer;
    private View verifyCodeDivider;
    private TextView getVerifyCodeButton;
    private View passwordContainer;
    private View okButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;


    /**
     * Always built by resumeCountDown in onCreate, so onDestroy and sendVerifyCode can use it
     * without a null check.
     */
    private ClickCooldownTimer countDownTimer;
    private static final long COUNTDOWN_MILLIS = 1000 * 60;  //60秒


    /**
     * The tick interval is 1000 ms. A timer built for less than the full 60 s rebuilds itself at
     * full length when it ends, so the next code request counts down the whole minute.
     */
    private void createCountDownTimer(final long millisInFuture) {

        countDownTimer = new ClickCooldownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long l) {
                getVerifyCodeButton.setEnabled(false);
                // The remaining milliseconds are shown as whole seconds, e.g. 45300 shows "45s".
                getVerifyCodeButton.setText("获取验证码（" + l / 1000 + "s）");
            }

            @Override
            public void onFinish() {

                getVerifyCodeButton.setEnabled(true);
                getVerifyCodeButton.setText("重新获取验证码");

                // For example, a resumed 40000 ms timer is swapped for a fresh 60000 ms one; a
                // full-length timer is kept as it is.
                if (millisInFuture != COUNTDOWN_MILLIS) {
                    createCountDownTimer(COUNTDOWN_MILLIS);
                }
            }
        };

    }

    private void resumeCountDown() {

        // The last click time is static, so a code sent 20 s ago on an earlier instance leaves
        // 40000 ms, and the countdown goes on from there. Otherwise a full-length timer is built
        // but not started.
        if (!ClickCooldownTimer.ready && ClickCooldownTimer.lastClickTime + COUNTDOWN_MILLIS > System.currentTimeMillis()) {

            createCountDownTimer(ClickCooldownTimer.lastClickTime + COUNTDOWN_MILLIS -
                    System.currentTimeMillis());
            countDownTimer.startCooldown(false);
        } else {
            createCountDownTimer(COUNTDOWN_MILLIS);
        }
    }


    private void openTerms() {
        TermsActivity.startForResult(this);
    }


    /**
     * Sends the phone number and the password input, not the code field. Success saves the user,
     * clears any old user info and then fetches fresh info.
     */
    private void loginByCode() {
        String phoneNumber = phoneNumberInput.getText().toString();
        ApiService2.login(getApplicationContext(), phoneNumber, passwordInput.getText().toString(), new LoadingObserver<UserBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {

                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(UserBean jsonObject) {

                AppSession.setUser(getApplicationContext(), jsonObject);
                AppSession.setUserInfo(getApplicationContext(), null);
                fetchUserInfo();

            }
        });
    }


    private void registerAccount() {

        // Disabled until the request answers, so a second tap cannot send a duplicate
        // registration; both callbacks enable it again.
        okButton.setEnabled(false);

        ApiService2.register(getApplicationContext(), phoneNumberInput.getText().toString(),
                verifyCodeInput.getText().toString(),
                passwordInput.getText().toString(), new LoadingObserver<UserBean>(getApplicationContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {

                        okButton.setEnabled(true);
                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(UserBean jsonObject) {

                        AppSession.setUser(getApplicationContext(), jsonObject);
                        AppSession.setUserInfo(getApplicationContext(), null);
                        fetchUserInfo();
                        okButton.setEnabled(true);
                    }
                });


    }


    private void resetPassword() {

        ApiService2.resetPassword(getApplicationContext(), phoneNumberInput.getText().toString(),
                verifyCodeInput.getText().toString(), passwordInput.getText().toString(),
                new LoadingObserver<UserBean>(getApplicationContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {

                        Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    }

                    @Override
                    public void onSuccess(UserBean user) {
                        // A reset does not log the user in; it only returns RESULT_OK to the
                        // caller.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }


    private void sendVerifyCode() {


        // Type "1" is sent in register mode and "2" otherwise; login mode hides the code button,
        // so in practice "2" means reset.
        ApiService2.sendVerifyCode(getApplicationContext(), mode == MODE_REGISTER ? "1" : "2",
                phoneNumberInput.getText().toString(), new LoadingObserver<Object>(getApplicationContext()) {
                    @Override
                    public void onFailure(Throwable e, String msg) {
                        Log.e("mamz", "onFailure: ");
                    }

                    @Override
                    public void onSuccess(Object jsonObject) {

                        showInfoToast("验证码已发送，请注意查收");
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable.
                        countDownTimer.startCooldown(true);
                        Log.e("mamz", "onSuccess: ");
                    }
                });
    }


    private void fetchUserInfo() {
        ApiService2.getUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String msg) {
                // the auth value itself is not written to the log
                Log.e("mamz", "onFailure: auth=" + (AppSession.getAuthCode(getApplicationContext()) != null ? "***" : "null"));
                // Clears the user stored by login or register, so a failed info fetch does not
                // leave a half-logged-in session.
                AppSession.setUser(getApplicationContext(), null);
                AppUtils.showColoredDialog(new AlertDialog.Builder(UserRegisterActivity.this)
                        .setMessage("获取用户信息失败，请重新登录")
                        .setPositiveButton("确定", (dialog, which) -> {
                        })
                        .create());
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(UserInfoBean jsonObject) {
                Log.e("mamz", "onSuccess: auth=" + (AppSession.getAuthCode(getApplicationContext()) != null ? "***" : "null"));
                AppSession.setUserInfo(getApplicationContext(), jsonObject);
                // The socket service is restarted only when the session counts as logged in, after
                // the info is saved.
                restartWsIfLoggedIn();

                setResult(RESULT_OK);
                finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 and RESULT_OK come only from TermsActivity's OK button; cancel, back or a
        // page-driven close leave the account unregistered.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            registerAccount();
        }
    }

    @Override
    public void onBackPressed() {
        // In reset mode, back returns to login instead of closing the screen; the cancel button
        // goes through this same path.
        if (mode == MODE_RESET_PASSWORD) {
            showLoginMode();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ok:
                // The one OK button does a different thing in each mode, so mode must be set
                // before any click.
                if (mode == MODE_LOGIN) {
                    loginByCode();
                } else if (mode == MODE_REGISTER) {
                    openTerms();
                } else {
                    resetPassword();
                }
                break;
            case R.id.get_verify_code:
                sendVerifyCode();
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.user_register:
                // Toggles between login and register; in reset mode this button is hidden, so
                // neither branch runs.
                if (mode == MODE_LOGIN) {
                    showRegisterMode();
                } else if (mode == MODE_REGISTER) {
                    showLoginMode();
                }
                break;
            case R.id.user_forget_password:
                showResetPasswordMode();
                break;

            default:
                break;
        }
    }

    private void restartWsIfLoggedIn() {
        if (AppSession.isLoggedIn(getApplicationContext())) {
            WsService.startWsServiceWithRestart(this, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_activity);

        ImmersionBar.with(this).statusBarColorInt(Color.WHITE).statusBarDarkFont(true).navigationBarColorInt(Color.WHITE).fitsSystemWindows(true).keyboardEnable(true).init();


        titleView = (TextView) findViewById(R.id.title);
        phoneNumberInput = findViewById(R.id.phone_number);
        verifyCodeInput = findViewById(R.id.verify_code);
        passwordInput = findViewById(R.id.password);

        phoneContainer = findViewById(R.id.user_phone_number);
        verifyCodeContainer = findViewById(R.id.user_verify_code);
        verifyCodeDivider = findViewById(R.id.verify_code_divider);
        getVerifyCodeButton = (TextView) findViewById(R.id.get_verify_code);
        passwordContainer = findViewById(R.id.user_password);
        okButton = findViewById(R.id.ok);
        registerButton = (TextView) findViewById(R.id.user_register);
        forgetPasswordButton = (TextView) findViewById(R.id.user_forget_password);

        okButton.setOnClickListener(this::onClick);
        registerButton.setOnClickListener(this::onClick);
        forgetPasswordButton.setOnClickListener(this::onClick);
        getVerifyCodeButton.setOnClickListener(this::onClick);
        findViewById(R.id.cancel).setOnClickListener(this::onClick);


        showLoginMode();
        // Must run after the views are bound, because the timer callbacks write to
        // getVerifyCodeButton.
        resumeCountDown();

    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        // Stops tick callbacks on views that are being destroyed; the static start time stays, so
        // the next instance can resume.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void showLoginMode() {
        titleView.setText("登录后更精彩");
        phoneContainer.setVisibility(View.VISIBLE);
        verifyCodeContainer.setVisibility(View.GONE);
        verifyCodeDivider.setVisibility(View.GONE);

        passwordContainer.setVisibility(View.VISIBLE);

        registerButton.setVisibility(View.VISIBLE);
        registerButton.setText("注册");
        forgetPasswordButton.setVisibility(View.VISIBLE);
        forgetPasswordButton.setText("忘记密码");


        mode = MODE_LOGIN;

        // The code and password are cleared on each mode switch, but the phone number is kept.
        verifyCodeInput.setText("");
        passwordInput.setText("");

    }

    private void showRegisterMode() {
        titleView.setText("注册");
        phoneContainer.setVisibility(View.VISIBLE);
        verifyCodeContainer.setVisibility(View.VISIBLE);
        verifyCodeDivider.setVisibility(View.VISIBLE);

        passwordContainer.setVisibility(View.VISIBLE);

        registerButton.setVisibility(View.VISIBLE);
        registerButton.setText("登录");
        forgetPasswordButton.setVisibility(View.GONE);

        mode = MODE_REGISTER;

        verifyCodeInput.setText("");
        passwordInput.setText("");

    }

    private void showResetPasswordMode() {
        titleView.setText("重置密码");
        phoneContainer.setVisibility(View.VISIBLE);
        verifyCodeContainer.setVisibility(View.VISIBLE);
        verifyCodeDivider.setVisibility(View.VISIBLE);

        passwordContainer.setVisibility(View.VISIBLE);

        registerButton.setVisibility(View.GONE);
        forgetPasswordButton.setVisibility(View.GONE);

        mode = MODE_RESET_PASSWORD;

        verifyCodeInput.setText("");
        passwordInput.setText("");

    }
}
