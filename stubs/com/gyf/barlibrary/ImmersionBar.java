// Stand-in for ImmersionBar 2.3.x: per-activity status/navigation bar settings applied to the window by init().
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();
    private final WeakReference<Activity> activityRef;
    private final Set<View> adjusted = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private int statusBarColor = Color.TRANSPARENT;
    private int navigationBarColor = Color.BLACK;
    private boolean darkFont;
    private float darkAlpha;
    private boolean fits;
    private int titleBarId;
    private int titleBarMarginTopId;
    private BarHide barHide;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        return statusBarColorInt(ContextCompat.getColor(activityRef.get(), statusBarColorRes));
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    public ImmersionBar navigationBarColorInt(int color) {
        navigationBarColor = color;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /** Where the system cannot draw dark status bar text, the bar colour is darkened by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkAlpha = alpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fits = fits;
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        titleBarId = viewId;
        return this;
    }

    public ImmersionBar titleBarMarginTop(int viewId) {
        titleBarMarginTopId = viewId;
        return this;
    }

    public ImmersionBar transparentBar() {
        statusBarColor = Color.TRANSPARENT;
        navigationBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /**
     * Unlike ImmersionBar, which also supports Android 4.4 through translucent flags and a status
     * bar view it adds itself, this stub always uses the API 21 window colour calls. Calling
     * init() again re-applies the colours and flags but shifts each title view only once, because
     * the adjusted set remembers views that were already moved.
     */
    public void init() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int status = statusBarColor;
        if (darkFont) {
            if (Build.VERSION.SDK_INT >= 23) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                status = ColorUtils.blendARGB(status, Color.BLACK, darkAlpha);
            }
        }
        if (barHide == BarHide.FLAG_HIDE_BAR) {
            ui |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.setStatusBarColor(status);
        window.setNavigationBarColor(navigationBarColor);
        window.getDecorView().setSystemUiVisibility(ui);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        int height = getStatusBarHeight(activity);
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(0, fits ? height : 0, 0, 0);
        }
        View title = titleBarId == 0 ? null : activity.findViewById(titleBarId);
        if (title != null && adjusted.add(title)) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            // Only a fixed positive height grows by the status bar height, for example 48 + 24 =
            // 72 px; wrap_content and match_parent heights are left as they are, so only the
            // padding moves the content down.
            if (lp != null && lp.height > 0) {
                lp.height += height;
            }
            title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + height,
                    title.getPaddingRight(), title.getPaddingBottom());
        }
        View marginTop = titleBarMarginTopId == 0 ? null : activity.findViewById(titleBarMarginTopId);
        if (marginTop != null && marginTop.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                && adjusted.add(marginTop)) {
            ((ViewGroup.MarginLayoutParams) marginTop.getLayoutParams()).topMargin += height;
            marginTop.requestLayout();
        }
    }
}
