/*
 * Shows short or long toasts at the bottom, top or center of the screen using
 * FireEntApplication.instance as the Context, so callers pass only the text. When that instance is
 * null, every method does nothing.
 */
package app.util;

import android.widget.Toast;

import com.sd.huolient.FireEntApplication;

public class AppToast {
    public static void showShortBottom(String text) {
        Toast toast;
        if (FireEntApplication.instance != null) {
            toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_SHORT);
            // 80 is Gravity.BOTTOM, and the y offset lifts the toast 64dp off the bottom edge, for
            // example 128px at density 2, since dpToPx gives (int)(2*64+0.5).
            toast.setGravity(80, 0, DisplayUtils.dpToPx(FireEntApplication.instance, 64.0f));
            toast.show();
        }
    }

    public static void showShortTop(String text) {
        if (FireEntApplication.instance != null) {
            Toast toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_SHORT);
            // 48 is Gravity.TOP, with no offset, so the toast sits at the top edge.
            toast.setGravity(48, 0, 0);
            toast.show();
        }
    }

    public static void showShortCenter(String text) {
        if (FireEntApplication.instance != null) {
            Toast toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_SHORT);
            // 17 is Gravity.CENTER, placing the toast in the middle of the screen.
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

    public static void showLongBottom(String text) {
        Toast toast;
        if (FireEntApplication.instance != null) {
            toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_LONG);
            toast.setGravity(80, 0, DisplayUtils.dpToPx(FireEntApplication.instance, 64.0f));
            toast.show();
        }
    }

    public static void showLongCenter(String text) {
        if (FireEntApplication.instance != null) {
            Toast toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_LONG);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

    public static void showLongTop(String text) {
        if (FireEntApplication.instance != null) {
            Toast toast = Toast.makeText(FireEntApplication.instance, text, Toast.LENGTH_LONG);
            toast.setGravity(48, 0, 0);
            toast.show();
        }
    }
}
