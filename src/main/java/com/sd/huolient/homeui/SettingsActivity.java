/*
 * Settings screen that builds its switches, cache, version and account rows from the login state,
 * and keeps two switches in step with either local preferences or the server. onCreate and
 * onResume both call refreshSwitchStates, which rebuilds the do-not-disturb and attention switches
 * from the cached user info in AppSession. For a logged-in user, each toggle goes through
 * pushSettingToServer. Success re-fetches the user info, stores it in AppSession and rebuilds the
 * switches from that cache. A set of helpers also choose ROM-specific settings paths as hint text,
 * check notification and popup permissions, and open system settings screens.
 */
package com.sd.huolient.homeui;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.user.TermsActivity;
import com.sd.huolient.user.UserRegisterActivity;
import com.sd.wsmanager.WsService;

import java.lang.reflect.Method;

import app.common.CommonUtils;
import app.session.AppSession;
import app.ui.SettingsActionListener;
import app.ui.SettingsTermsListener;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.rom.detect.MiuiUtils;
import app.util.rom.detect.RomUtils;
import app.util.CacheCleaner;

public class SettingsActivity extends BaseActivity {
    private Dialog settingsDialog;
    private TextView descriptionView;


    /**
     * Static entry point that anonymous observers and listeners use to reach the private
     * loadUserInfo on a given instance.
     */
    public static void reloadUserInfo(SettingsActivity self) {
        self.loadUserInfo();
    }

    /**
     * Forwards to refreshSwitchStates. The info argument may be null, as the failure path of
     * pushSettingToServer passes, because the switches are rebuilt from the cache anyway.
     */
    public static void applyUserInfo(SettingsActivity self, UserInfoBean info) {
        self.refreshSwitchStates(info);
    }

    /**
     * Despite its name, this does not store anything locally. It sends the key and value to the
     * server through pushSettingToServer.
     */
    public static void saveLocalSetting(SettingsActivity self, String key, String value) {
        self.pushSettingToServer(key, value);
    }

    /**
     * Below API 23 this reports true without checking. On 23 and up, any reflection or invoke
     * failure is logged and reported as false, so a missing method reads as "not granted".
     */
    public static boolean isPopupPermissionGranted(Context ctx) {
        if (Build.VERSION.SDK_INT >= 23) {
            AppOpsManager appOps = (AppOpsManager) ctx.getSystemService("appops");
            try {
                // Calls checkOpNoThrow(op, uid, package) through reflection; 0 means the op is allowed
                Class<?> cls = appOps.getClass();
                Class<?>[] argTypes = {Integer.TYPE, Integer.TYPE, String.class};
                Method mtd = cls.getMethod("checkOpNoThrow", argTypes);
                return ((Integer) mtd.invoke(appOps, 10021, Integer.valueOf(Process.myUid()), ctx.getPackageName())).intValue() == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 24 this reports notifications as enabled, because NotificationManager is not asked
     * there.
     */
    private boolean areNotificationsEnabled2() {
        if (Build.VERSION.SDK_INT >= 24) {
            return ((NotificationManager) getSystemService("notification")).areNotificationsEnabled();
        }
        return true;
    }

    /**
     * Picks a settings path by ROM. MIUI splits on version 11, EMUI splits on whether the ROM
     * version string starts with "9", and Oppo gets its own path. Vivo and any other ROM keep the
     * default. For example, EMUI "9.1.0" gets the first EMUI path, while "10.0.0" does not start
     * with "9" and gets the second.
     */
    private String getNotificationSettingsHint() {
        String hint = "设置-状态栏与通知-通知管理-示例应用-允许通知-在屏幕顶部显示";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion == 11) {
                hint = "设置-应用设置-应用管理-示例应用-权限管理-后台弹出界面-点亮开关";
            } else {
                hint = "设置-应用管理-示例应用-权限管理-后台弹出界面-点亮开关";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            if (sysVer.startsWith("9")) {
                hint = "设置-通知和状态栏-通知管理-示例应用-允许通知-在屏幕顶部显示";
            } else {
                hint = "设置-应用和通知-示例应用-允许通知-在状态栏上显示";
            }
        } else if (RomUtils.isVivo()) {
            return hint;
        } else {
            if (RomUtils.isOppo()) {
                return "设置-通知与状态栏-通知管理-示例应用-允许通知-在屏幕顶部显示";
            }
        }
        return hint;
    }

    /**
     * Only MIUI and EMUI change the hint. Vivo, Oppo and every other ROM return the default
     * power-saving path.
     */
    private String getBatterySettingsHint() {
        String hint = "设置-电池-省电-应用速冻-示例应用-关闭开关";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion == 11) {
                hint = "设置-应用设置-应用管理-示例应用-省电策略-无限制";
            } else {
                hint = "设置-应用管理-示例应用-省电策略-无限制";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            if (sysVer.startsWith("9")) {
                hint = "设置-应用-应用启动管理-手动管理-允许自启动、允许后台活动";
            } else {
                hint = "设置-电池-启动管理-手动管理-允许自启动、允许后台活动";
            }
        } else if (RomUtils.isVivo()) {
            return hint;
        } else {
            if (RomUtils.isOppo()) {
                return hint;
            }
        }
        return hint;
    }

    /**
     * MIUI, EMUI and vivo each get their own path. Oppo and any other ROM keep the default
     * phone-manager path.
     */
    private String getAutoStartSettingsHint() {
        String hint = "手机管家-自启动管理-示例应用-点亮开关";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion == 11) {
                hint = "设置-应用设置-应用管理-示例应用-开机启动-点亮开关";
            } else {
                hint = "设置-应用管理-示例应用-自启动-点亮开关";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            if (sysVer.startsWith("9")) {
                hint = "设置-应用-应用启动管理-手动管理-允许自启动、允许后台活动";
            } else {
                hint = "设置-电池-启动管理-手动管理-允许自启动、允许后台活动";
            }
        } else if (RomUtils.isVivo()) {
            hint = "i管家-软件管理-自启动管理-示例应用-点亮开关";
        } else if (RomUtils.isOppo()) {
            return hint;
        }
        return hint;
    }

    /**
     * The default path is returned only for EMUI. MIUI 11 and any ROM that is none of MIUI, EMUI,
     * vivo or Oppo fall through to the final app-settings path.
     */
    private String getFloatWindowSettingsHint() {
        String hint = "设置-应用-权限管理-权限-悬浮窗-示例应用-点亮按钮";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion != 11) {
                return "设置-应用管理-示例应用-权限管理-显示悬浮窗-点亮开关";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            sysVer.startsWith("9");
            return hint;
        } else if (RomUtils.isVivo()) {
            return "i管家-软件管理-悬浮窗管理-示例应用-点亮开关";
        } else if (RomUtils.isOppo()) {
            return "手机管家-悬浮窗管理-示例应用-点亮开关";
        }
        return "设置-应用设置-应用管理-示例应用-权限管理-显示悬浮窗-点亮开关";
    }

    /**
     * Because of the isVivo() || !isOppo() test, every ROM that is not MIUI, EMUI or Oppo gets the
     * status-bar lock-screen path. Only Oppo gets the notification-and-status-bar variant. EMUI
     * returns the default whatever its version is.
     */
    private String getLockScreenSettingsHint() {
        String hint = "设置-应用和通知-通知管理-示例应用-锁屏通知-点亮开关";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion == 11) {
                hint = "设置-应用设置-应用管理-示例应用-权限管理-锁屏显示-点亮开关";
            } else {
                hint = "设置-应用管理-示例应用-权限管理-锁屏显示-点亮开关";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            if (sysVer.startsWith("9")) {
                return hint;
            }
            return hint;
        } else if (RomUtils.isVivo() || !RomUtils.isOppo()) {
            return "设置-状态栏与通知-通知管理-示例应用-允许通知-在锁屏上显示";
        } else {
            return "设置-通知与状态栏-通知管理-示例应用-允许通知-在锁屏上显示";
        }
        return hint;
    }

    /**
     * Vivo keeps the default path, Oppo replaces it, and MIUI and EMUI choose by version as in the
     * other hint helpers.
     */
    private String getStatusBarSettingsHint() {
        String hint = "设置-状态栏与通知-通知管理-示例应用-点亮开关";
        if (RomUtils.isMiui()) {
            int miuiVersion = MiuiUtils.getMiuiVersion();
            if (miuiVersion == 11) {
                hint = "设置-应用设置-应用管理-示例应用-通知管理-点亮开关";
            } else {
                hint = "设置-应用管理-示例应用-通知管理-点亮开关";
            }
        } else if (RomUtils.isEmui()) {
            String sysVer = RomUtils.getRomVersion();
            if (sysVer.startsWith("9")) {
                hint = "设置-通知中心-示例应用-允许通知-在状态栏上显示";
            } else {
                hint = "设置-应用和通知-示例应用-允许通知-在状态栏上显示";
            }
        } else if (RomUtils.isVivo()) {
            return hint;
        } else {
            if (RomUtils.isOppo()) {
                hint = "设置-个人及安全-通知中心-示例应用-开启状态栏通知";
            }
        }
        return hint;
    }

    /**
     * When logged out, all four account views are hidden. When logged in, they are shown, but only
     * the top switch_account and logout views get click listeners.
     */
    private void updateAccountButtons() {
        if (!AppSession.isLoggedIn(this)) {
            findViewById(R.id.switch_account_bottom).setVisibility(View.GONE);
            findViewById(R.id.switch_account).setVisibility(View.GONE);
            findViewById(R.id.logout_bottom).setVisibility(View.GONE);
            findViewById(R.id.logout).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.switch_account_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.switch_account).setVisibility(View.VISIBLE);
        findViewById(R.id.logout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.logout).setVisibility(View.VISIBLE);
        findViewById(R.id.switch_account).setOnClickListener(this::onSwitchAccountClick);
        findViewById(R.id.logout).setOnClickListener(this::onLogoutClick);
    }

    private void setupAttentionSwitch() {
        Switch attentionSwitch = (Switch) findViewById(R.id.attention_remind);
        // The old listener is cleared before setChecked. Otherwise restoring the stored state
        // would fire it and push an unchanged value to the server or preferences.
        attentionSwitch.setOnCheckedChangeListener(null);
        // A logged-out user's choice lives in AppPreferences. A logged-in user's choice comes from
        // the server's cached user info.
        if (!AppSession.isLoggedIn(getApplicationContext())) {
            attentionSwitch.setChecked(AppPreferences.isAttentionNotifyEnabled(this));
            attentionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setAttentionNotify(SettingsActivity.this.getApplicationContext(), isChecked);
                }
            });
            return;
        }
        UserInfoBean cachedUserInfo = AppSession.getCachedUserInfo(getApplicationContext());
        // The switch is on only when the cached field is exactly "1". Any other value, including
        // null, shows it off.
        attentionSwitch.setChecked("1".equals(cachedUserInfo.getGuan_zhu_tip()));
        attentionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends "1" or "0". The switch is then rebuilt from the cache once the request
                // finishes, either way.
                saveLocalSetting(SettingsActivity.this, "guan_zhu_tip", isChecked ? "1" : "0");
            }
        });
    }

    private void setupCacheSize() {
        // If reading the cache size throws, the error is only logged and the clear-cache row gets
        // no click listener.
        try {
            String totalCache = CacheCleaner.getTotalCacheSize(this);
            TextView cacheText = (TextView) findViewById(R.id.cache_size);
            cacheText.setText(totalCache);
            findViewById(R.id.clear_cache_container).setOnClickListener((v) -> {
                clearCache(cacheText, v);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as setupAttentionSwitch: the listener is cleared before setChecked,
     * local preferences are used when logged out, and the server field is_wu_rao is used when
     * logged in.
     */
    private void setupDoNotDisturbSwitch() {
        Switch dndSwitch = (Switch) findViewById(R.id.dont_disturb);
        dndSwitch.setOnCheckedChangeListener(null);
        if (!AppSession.isLoggedIn(getApplicationContext())) {
            dndSwitch.setChecked(AppPreferences.isDontDisturb(this));
            dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreferences.setDontDisturb(SettingsActivity.this.getApplicationContext(), isChecked);
                }
            });
            return;
        }
        UserInfoBean cachedUserInfo = AppSession.getCachedUserInfo(getApplicationContext());
        // The switch counts as enabled only when is_wu_rao equals "1".
        boolean isEnabled = "1".equals(cachedUserInfo.getIs_wu_rao());
        dndSwitch.setChecked(isEnabled);
        dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLocalSetting(SettingsActivity.this, "is_wu_rao", isChecked ? "1" : "0");
            }
        });
    }

    private void setupNotificationContainer() {
        // Only looks the view up. Nothing is bound to it, so both callers leave the screen
        // unchanged.
        findViewById(R.id.notification_container);
    }

    private void setupVersionText() {
        String versionName = AppUtils.getVersionName(this);
        TextView versionTextView = (TextView) findViewById(R.id.version);
        // The version name is prefixed with "V", so "2.1.0" shows as "V2.1.0".
        versionTextView.setText("V" + versionName);
        findViewById(R.id.version_container).setOnClickListener(new SettingsActionListener(this));
    }

    private void onSwitchAccountClick(View v) {
        startActivity(new Intent(this, UserRegisterActivity.class));
    }

    /**
     * The WsService is stopped before the session is cleared, and then the register screen is
     * opened. This activity itself is not finished here.
     */
    private void onLogoutClick(View v) {
        stopService(new Intent(this, WsService.class));
        AppSession.logout(this);
        startActivity(new Intent(this, UserRegisterActivity.class));
    }

    /**
     * On success the label is set to the fixed text "0.0M" rather than re-measured. On failure the
     * old size stays shown.
     */
    private void clearCache(final TextView cacheSizeTextView, View v) {
        CacheCleaner.clearCache(this, new CacheCleaner.ClearResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    cacheSizeTextView.setText("0.0M");
                }
            }
        });
    }

    /**
     * Starts a version check with false as its second argument. It does not open any permission
     * screen.
     */
    private void openPermissionSettings(View v) {
        AppUtils.checkForNewVersion(this, false);
    }

    private void openTermsPage(View v) {
        TermsActivity.start(this);
    }

    /**
     * Puts the package and uid under both the android.provider extra keys and the
     * app_package/app_uid keys in one intent. If starting it throws, the generic app details
     * screen is tried instead, and a second failure is only logged.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            Intent fallback = new Intent();
            fallback.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            fallback.setData(Uri.fromParts("package", getPackageName(), null));
            try {
                startActivity(fallback);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Only success triggers a reload of user info. On error the switches are reset from the cached
     * user info.
     */
    private void pushSettingToServer(String key, String value) {
        // The observer is built on the application context. Its callbacks reach back into this
        // activity through the static helpers.
        ApiService2.updateUserSetting(getApplicationContext(), key, value, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onSuccess(Object data) {
                Log.e("mamz", "onSuccess:");
                SettingsActivity.reloadUserInfo(SettingsActivity.this);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                CommonUtils.logMessage("onError: e:", e, " msg:", msg, "mamz");
                // The cache was not updated, so rebuilding from it moves the switch back to its
                // last stored state. For example, turning is_wu_rao on while the cache holds "0"
                // shows off again.
                SettingsActivity.applyUserInfo(SettingsActivity.this, null);
            }
        });
    }

    /**
     * On success, the fetched info is written to AppSession before the switches are refreshed.
     * This order matters because refreshSwitchStates reads the cache, not its argument. On
     * failure, nothing changes apart from a log line.
     */
    private void loadUserInfo() {
        ApiService2.fetchUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserInfoBean data) {
                AppSession.setUserInfo(SettingsActivity.this.getApplicationContext(), data);
                SettingsActivity.applyUserInfo(SettingsActivity.this, data);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz", "onFailure: ");
            }
        });
    }

    private void initLayoutStub() {
    }

    private void initNotificationStub() {
    }

    private void initDndStub() {
    }

    private void initExtraStub() {
    }

    /**
     * The userInfo argument is not read. Both setup methods take their state from AppSession, so
     * callers must update the cache before calling this.
     */
    private void refreshSwitchStates(UserInfoBean userInfo) {
        // Re-runs the full setup of both switches, which also replaces their listeners.
        setupDoNotDisturbSwitch();
        setupAttentionSwitch();
    }

    /**
     * On MIUI, the MIUI permission editor is used only when the package manager resolves an
     * activity for it. Otherwise, and on any other ROM, the standard app details screen is opened.
     * Both are started with request code 0.
     */
    public static void openAppPermissionEditor(Activity activity) {
        boolean installedMiui = RomUtils.isMiui();
        if (installedMiui) {
            Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
            i.putExtra("extra_pkgname", activity.getPackageName());
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager.queryIntentActivities(i, 65536).size() > 0) {
                activity.startActivityForResult(i, 0);
                return;
            }
        }
        Intent fallback = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        fallback.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(fallback, 0);
    }

    /**
     * Builds the dialog and its text view once and keeps both in fields. Later calls only replace
     * the text and show the same dialog again.
     */
    private void showDescriptionPopup(String description) {
        if (this.settingsDialog == null) {
            Dialog dialog = new Dialog(this, R.style.BottomPopupDialog);
            dialog.setCancelable(true);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(16);
            int padding = getResources().getDimensionPixelSize(R.dimen.bottom_popup_dialog_padding);
            dialogWindow.getDecorView().setPadding(padding, 0, padding, 0);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = -1;
            params.height = -2;
            dialogWindow.setAttributes(params);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_permission_description, null);
            this.descriptionView = (TextView) contentView.findViewById(R.id.description);
            dialog.setContentView(contentView);
            this.settingsDialog = dialog;
        }
        this.descriptionView.setText(description);
        this.settingsDialog.show();
    }

    /**
     * Same behavior as openPermissionSettings: it runs a version check rather than opening
     * permissions.
     */
    public void onPermissionButtonClick(View v) {
        AppUtils.checkForNewVersion(this, false);
    }

    public void onTermsButtonClick(View v) {
        TermsActivity.start(this);
    }

    /**
     * Sets up the toolbar, then the switches from the cached user info, then the version and cache
     * rows. Account buttons are not handled here but in onResume, which also runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarTitle("设置");
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.getPaint().setFakeBoldText(true);
        setDefaultStatusBarColor();
        bindBackButton();
        toolbar.setBackgroundColor(-1);
        UserInfoBean userInfo = AppSession.getCachedUserInfo(getApplicationContext());
        refreshSwitchStates(userInfo);
        setupNotificationContainer();
        setupVersionText();
        setupCacheSize();
        findViewById(R.id.terms_container).setOnClickListener(new SettingsTermsListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        setupNotificationContainer();
        refreshSwitchStates(AppSession.getCachedUserInfo(getApplicationContext()));
        updateAccountButtons();
    }
}
