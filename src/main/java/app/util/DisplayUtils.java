/*
 * Converts between dp, sp and pixels using the context's display metrics and reads the default
 * display's size. It can also bring to the front any running task whose top activity is the given
 * activity.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.common.CommonUtils;

import java.util.List;

public class DisplayUtils {
    public static void bringActivityToFront(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
        // Integer.MAX_VALUE asks for every running task the system is willing to report.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < tasks.size(); i++) {
            Log.e("xk", new StringBuilder(String.valueOf(CommonUtils.newStringBuilder("  "))).append(((ActivityManager.RunningTaskInfo) tasks.get(i)).baseActivity.toShortString()).append("   ID: ").append(((ActivityManager.RunningTaskInfo) tasks.get(i)).id).append("").toString());
            Log.e("xk", "@@@@  " + ((ActivityManager.RunningTaskInfo) tasks.get(i)).baseActivity.toShortString());
            // Only the top activity is matched, while the log lines show the base activity. Flag 1
            // is ActivityManager.MOVE_TASK_WITH_HOME.
            if (((ActivityManager.RunningTaskInfo) tasks.get(i)).topActivity.equals(activity.getComponentName())) {
                activityManager.moveTaskToFront(((ActivityManager.RunningTaskInfo) tasks.get(i)).id, 1);
            }
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel, so 11dp at
        // density 1.5 gives 16.5+0.5, cast to 17.
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the area available to apps, which can leave out system bars, so this
        // may be less than the physical screen size.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int pxToDp(Context context, float px) {
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so sp conversions change with the system
        // text size while dp ones do not.
        return (int) ((px / context.getResources().getDisplayMetrics().scaledDensity) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) ((context.getResources().getDisplayMetrics().scaledDensity * sp) + 0.5f);
    }
}
