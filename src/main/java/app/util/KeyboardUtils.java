/*
 * Static helpers around InputMethodManager that toggle the soft keyboard, check input state, or
 * hide it. Each helper fetches the manager from the given context on every call.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    //切换键盘
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden. If it is shown, HIDE_NOT_ALWAYS hides it unless it
        // was forced open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //判断键盘状态
    public static boolean isKeyboardActive(Context context) {
        boolean isActive = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument isActive reports whether any view is active for input, which is not the
        // same as the keyboard being visible.
        if (imm.isActive()) {
            isActive = true;
        }
        return isActive;
    }

    //隐藏键盘
    public static void hideKeyboard(Context context, Activity activity) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide from, so the call returns early.
        if (focus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //隐藏键盘
    public static void hideKeyboardFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder iBinder = view.getWindowToken();
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(iBinder, 0);
    }
}
