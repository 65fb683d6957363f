/*
 * Wraps one ImmersionBar made for the given activity. Each setter passes its value to that bar and
 * returns this for chaining, and apply calls the bar's init to put the collected settings on the
 * window.
 */
package statusbar;

import android.app.Activity;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Chained status bar settings, applied through ImmersionBar.
 */
public class StatusBarStyler {
    private final ImmersionBar bar;

    private StatusBarStyler(Activity activity) {
        bar = ImmersionBar.with(activity);
    }

    public static StatusBarStyler with(Activity activity) {
        return new StatusBarStyler(activity);
    }

    public StatusBarStyler statusBarColorRes(int colorRes) {
        bar.statusBarColor(colorRes);
        return this;
    }

    public StatusBarStyler darkStatusText(boolean dark) {
        bar.statusBarDarkFont(dark);
        return this;
    }

    public StatusBarStyler navigationColor(int color) {
        // Takes a colour value, whereas statusBarColorRes passes a colour resource id.
        bar.navigationBarColorInt(color);
        return this;
    }

    public StatusBarStyler keyboardAdjust(boolean enable) {
        bar.keyboardEnable(enable);
        return this;
    }

    public void apply() {
        bar.init();
    }
}
