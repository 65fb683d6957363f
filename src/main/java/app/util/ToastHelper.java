/*
 * Shows short or long toasts 64dp above the bottom of the screen for a caller-supplied Context,
 * unlike AppToast, which uses the application instance.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void showShortBottom(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(80, 0, DisplayUtils.dpToPx(context, 64.0f));
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLongBottom(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.setGravity(80, 0, DisplayUtils.dpToPx(context, 64.0f));
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
