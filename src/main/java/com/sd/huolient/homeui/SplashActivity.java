/*
 * Runs the launch screen, which opens MainActivity once four independent events have all happened:
 * a 1.5-second minimum delay, the storage-permission answer, the end of the config download chain
 * and the end of the user-info load. Each event is followed by a call to tryEnterMain, so
 * whichever finishes last performs the launch, and the entered flag lets MainActivity start at
 * most once. An 8-second timer offers a second path that needs only the permission answer. Config
 * is requested from a primary, then a backup, then a fallback endpoint, each started by the
 * failure of the one before, and user info is loaded only after the config step.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.wsmanager.WsService;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.session.AppSession;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashActivity extends BaseActivity {


    /**
     * Created with the activity on the main thread, so both posted timer callbacks run on that
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by onPermissionResult whether or not the permission was granted.
     */
    private boolean permissionReturned = false;
    /**
     * Set once the config chain has finished, whether a config was stored or every endpoint
     * failed.
     */
    private boolean videoListReturned = false;
    /**
     * Set once the user-info step ends: at once when nobody is logged in, otherwise after the
     * request succeeds or fails.
     */
    private boolean userInfoReturned = false;
    private boolean delayReturned = false;
    /**
     * Set by the 8-second timer; it lets enterMainIfForced ignore the config, user-info and delay
     * flags.
     */
    private boolean forceFinish = false;
    /**
     * Prevents a second launch when both tryEnterMain and enterMainIfForced find their conditions
     * met.
     */
    private boolean entered = false;

    public void loadConfig(final Context context) {

        // On first install the dated endpoints are used, with today's date in yyyyMMdd form;
        // Locale.US keeps the digits ASCII.
        if (AppPreferences.isFirstInstall(context)) {
            String dateString = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            ApiService2.getDatedConfig(context, dateString, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // A failure moves on to the backup endpoints instead of stopping the splash.
                    loadConfigRetry(context);
                }

                @Override
                public void onSuccess(ConfigBean configBean) {
                    // Cleared only after a successful dated load, so later launches use the
                    // undated endpoint.
                    AppPreferences
                            .setFirstInstall(getApplicationContext(), false);

                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();
                    triggerLoadUser();
                }
            });
        } else {
            ApiService2.getConfig(context, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    loadConfigRetry(context);
                }

                @Override
                public void onSuccess(ConfigBean configBean) {
                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();
                    triggerLoadUser();
                }
            });
        }
    }

    public void loadConfigRetry(final Context context) {
        if (AppPreferences.isFirstInstall(context)) {
            String dateString = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            ApiService2.getDatedConfigBackup(context, dateString, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // The backup also failed, so the fallback endpoints are the last attempt.
                    loadConfigFallback(context);
                }

                @Override
                public void onSuccess(ConfigBean configBean) {
                    AppPreferences
                            .setFirstInstall(getApplicationContext(), false);
                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();
                    triggerLoadUser();
                }
            });
        } else {
            ApiService2.getConfigBackup(context, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    loadConfigFallback(context);
                }

                @Override
                public void onSuccess(ConfigBean configBean) {

                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();

                    triggerLoadUser();
                }
            });
        }
    }

    public void loadConfigFallback(final Context context) {

        if (AppPreferences.isFirstInstall(context)) {
            String dateString = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            ApiService2.getDatedConfigFallback(context, dateString, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // Last step of the chain: even on failure the config flag is set and the user
                    // step runs, so the splash never waits on config forever. No new config is
                    // stored in this case.
                    markVideoListReturned();
                    triggerLoadUser();
                }

                @Override
                public void onSuccess(ConfigBean configBean) {
                    AppPreferences
                            .setFirstInstall(getApplicationContext(), false);
                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();
                    triggerLoadUser();
                }
            });
        } else {
            ApiService2.getConfigFallback(context, new LoadingObserver<ConfigBean>(context) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    markVideoListReturned();
                    triggerLoadUser();
                }

                @Override
                public void onSuccess(ConfigBean configBean) {

                    AppSession.setConfig(context, configBean);
                    markVideoListReturned();
                    triggerLoadUser();
                }
            });
        }
    }

    private void markVideoListReturned() {
        videoListReturned = true;
    }

    private void triggerLoadUser() {
        // With no login there is nothing to fetch, so the step counts as finished at once.
        if (!AppSession.isLoggedIn(getApplicationContext())) {
            userInfoReturned = true;
            tryEnterMain();
        } else {
            ApiService2.getUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onFailure: ");
                    // A failed fetch still completes the step; only a success stores the user
                    // info.
                    userInfoReturned = true;
                    tryEnterMain();
                }

                @Override
                public void onSuccess(UserInfoBean userInfoBean) {

                    userInfoReturned = true;
                    AppSession.setUserInfo(getApplicationContext(), userInfoBean);
                    tryEnterMain();
                }
            });
        }


    }

    /**
     * Returns true only on the call that actually launches MainActivity, which lets
     * onPermissionResult skip the forced check.
     */
    private boolean tryEnterMain() {

        Log.e("mamz", new StringBuilder("permissionReturned=")
                .append(permissionReturned)
                .append(" videoListReturned=")
                .append(videoListReturned)
                .append(" delayReturned=")
                .append(delayReturned)
                .toString());

        // For example, if config and user info finish at 0.8 s and the permission is answered at
        // 1.2 s, nothing launches until the 1.5 s delay sets delayReturned and this test passes.
        if (!entered && permissionReturned && videoListReturned && userInfoReturned && delayReturned) {
            entered = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    private void enterMainIfForced() {
        Log.e("mamz", new StringBuilder("permissionReturned=")
                .append(permissionReturned)
                .append(" forceFinish=")
                .append(forceFinish)
                .toString());

        // Covers both orders: if the timer fires while the permission dialog is still open,
        // nothing happens until onPermissionResult arrives and calls this method again.
        if (!entered && permissionReturned && forceFinish) {
            entered = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void onDelayElapsed() {
        delayReturned = true;
        tryEnterMain();
    }

    private void onForceFinish() {
        forceFinish = true;
        enterMainIfForced();
    }

    private void startForceTimer() {
        // 8000 ms after onCreate this forces entry, provided the permission has been answered by
        // then.
        handler.postDelayed(this::onForceFinish, 8000);
    }

    private void onDelayElapsedPost() {
        // Minimum time the splash stays visible, in milliseconds.
        handler.postDelayed(this::onDelayElapsed, 1500);
    }
    /**
     * The service starts only when result.granted is set. permissionReturned is set either way, so a
     * denial never blocks entry.
     */
    private void onPermissionResult(Permission result) throws Exception {
        if (result.granted) {
            startWsService();
        }

        permissionReturned = true;
        if (tryEnterMain())
            return;

        // Reached only when tryEnterMain did not launch, so an answer given after the 8-second
        // timer still opens MainActivity.
        enterMainIfForced();
    }

    private void startWsService() {
        WsService.startWsService(this);
    }

    private void requestPermission() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImmersionBar
                .with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        // Both timers are posted before any loading starts, so they count from creation.
        onDelayElapsedPost();
        startForceTimer();

        loadConfig(this);
        requestPermission();

        Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
    }

    @Override
    public void onDestroy() {
        // Clears every pending timer callback so that neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back is swallowed, so the splash is left only through the launch into MainActivity.
     */
    @Override
    public void onBackPressed() {

    }
}
