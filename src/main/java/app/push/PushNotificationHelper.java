/*
 * Turns raw push payloads into on-screen feedback. handlePushMessage parses the JSON text and
 * dispatches on its type field. System messages become status-bar notifications through
 * showNotification, and top messages go through onPushMessage to a custom toast built by
 * showToast. A call_ing message updates the cached user's huo_bi and republishes the object on
 * RxBus. The static channel and toast fields are shared across calls, so the channel is created at
 * most once while the class is loaded and each new toast cancels the previous one;
 * getSystemProperty and isMiui feed the window-type choice in showFloatingDialog.
 */
package app.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.rxbus.RxBus;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.interact.PersonalCenterActivity;
import com.sd.wsmanager.NotificationBroadcast;
import com.sd.huolient.R;

import app.session.AppSession;
import app.util.AppUtils;
import app.util.DisplayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息帮助类.
 */
public class PushNotificationHelper {
    /**
     * Notification channel cached after the first API 26+ showNotification call; later calls reuse
     * it and do not register it again.
     */
    private static NotificationChannel channel;
    /**
     * Last toast shown by showToast, kept so that the next call can cancel it before building a
     * replacement; it is null until the first toast.
     */
    private static Toast toast = null;

    /**
     * Returns the first line printed by a getprop shell command for the key. It returns null when
     * starting the command or reading fails, or when the output has no line; the finally block
     * closes the reader and destroys the process on both paths.
     */
    public static String getSystemProperty(String key) {
        Process process = null;
        BufferedReader input = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is read; the 1024 above only sizes the reader's buffer
            // and does not cap the result.
            String output = input.readLine();
            input.close();
            return output;
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a failed getprop call makes this return false.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Parses body as a JSON object and dispatches on its type. A missing type reads as the empty
     * string, falls to default and matches nothing; unknown types are ignored the same way.
     * Malformed JSON is only logged through printStackTrace.
     */
    public static void handlePushMessage(String body) {
        try {
            JSONObject jobj = new JSONObject(body);

            String type = jobj.optString("type");

            switch (type) {
                case "receive_sys_msg":
                    showNotification(FireEntApplication.instance, jobj);
                    break;
                // ping messages are consumed with no action, so they never reach the default
                // branch.
                case "ping":
                    break;
                // onPushMessage receives the whole object; AppSession.EVENT_RECEIVE_TOP_MSG can be
                // a case label only because it is a compile-time String constant.
                case AppSession.EVENT_RECEIVE_TOP_MSG:
                    onPushMessage(jobj);
                    break;
                default:
                    switch (type) {
                        case "call_ing": {
                            // call_ing writes the payload's huo_bi (empty string when absent) to
                            // AppSession's cached user info, then posts the whole JSON object on
                            // RxBus under the call_ing tag.
                            String huoBi = jobj.optString("huo_bi");
                            AppSession.getCachedUserInfo(FireEntApplication.instance).setHuo_bi(huoBi);
                            RxBus.getDefault().post(jobj, "call_ing");
                            break;
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a plain text dialog over the current activity, using TYPE_TOAST when isMiui is true
     * and TYPE_SYSTEM_ALERT otherwise; it does nothing when no activity is current.
     */
    public static void showFloatingDialog() {
        Activity activity = FireEntApplication.instance.getCurrentActivity();

        if (activity == null) {
            return;
        }

        Dialog dialog = new Dialog(activity);
        TextView textView = new TextView(activity);

        if (isMiui()) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            textView.setText("Hello xiaomi");
        }else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            textView.setText("Hello not xiaomi");
        }

        dialog.setContentView(textView);

        dialog.show();
    }

    /**
     * Posts a status-bar notification whose title is the payload's name and whose text is msg.
     * Tapping it sends a broadcast to NotificationBroadcast with uid, ks_uid and avatar extras;
     * missing keys are passed as null extras.
     */
    public static void showNotification(Context context, JSONObject jobj) {
        String uid = jobj.optString("uid", null);
        String ksId = jobj.optString("ks_uid", null);
        String msg = jobj.optString("msg", null);
        String title = jobj.optString("name", null);
        String avatar = jobj.optString("avatar", null);

        Intent intent = new Intent(context, NotificationBroadcast.class);
        intent.setAction("com.zq.huolient.notification.click");
        intent.putExtra("uid", uid);
        intent.putExtra("ks_uid", ksId);
        intent.putExtra("avatar", avatar);
        // Each notification's id is also its request code, so every tap keeps its own extras.
        int notificationId = new Random().nextInt(Integer.MAX_VALUE);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code before
        // creating this one, so a repeated random id does not reuse stale extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent cancelIntent = new Intent(context, NotificationBroadcast.class);
        cancelIntent.setAction("com.zq.huolient.notification.cancel");
        PendingIntent.getBroadcast(context,
                2,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;

        // SDK_INT above N_MR1 (API 25) means API 26 or later, where a channel is required; older
        // versions fall back to NotificationCompat with default sound and vibration.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (channel == null) {
                // The channel id literal must match the one passed to Notification.Builder below,
                // or notifications target a channel that was never created.
                channel = new NotificationChannel("channelId", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                // The array alternates wait and vibrate durations in milliseconds, starting with a
                // 100 ms wait.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                nm.createNotificationChannel(channel);
            }

            Notification.Builder builder = new Notification.Builder(context, "channelId");
            builder.setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(com.sd.huolient.R.mipmap.launcher);

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(com.sd.huolient.R.mipmap.launcher);

            notification = builder.build();
        }

        // The random id that served as request code also identifies the notification, so calls
        // normally add a separate notification rather than replacing the previous one.
        nm.notify(notificationId, notification);
    }

    private static void cancelNotification(String id, String message) {

    }

    /**
     * Handles top-message payloads. When an id key is present, the payload takes the cancel path
     * with its num value and no toast is shown; otherwise uid, ks_uid, msg and avatar go to
     * showToast.
     */
    public static void onPushMessage(JSONObject extras) {
        String id = extras.optString("id", null);
        String num = extras.optString("num", null);

        if (id != null) {
            cancelNotification(id, num);
            return;
        }

        String uid = extras.optString("uid", null);
        String ksId = extras.optString("ks_uid", null);
        String msg = extras.optString("msg", null);
        extras.optString("close", null);
        String avatar = extras.optString("avatar", null);

        showToast(uid, ksId, msg, avatar);
    }

    /**
     * Builds a full-width toast at the top of the screen from the push_message_dialog_activity
     * layout, with the receive view hidden. It fills in the message text, a circular avatar (or
     * the default head image when avatar is empty) and a click action before calling show().
     */
    private static void showToast(final String uid, final String ksId, final String msg, final String avatar) {
        // Cancelling first means a new push replaces the visible toast instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }

        // Uses the application context, so building the toast does not need a current activity.
        toast = new Toast(FireEntApplication.instance);

        LayoutInflater layoutInflater = (LayoutInflater) FireEntApplication.instance
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(com.sd.huolient.R.layout.push_message_dialog_activity, null);
        View container = view.findViewById(com.sd.huolient.R.id.container);
        int dpToPx = DisplayUtils.dpToPx(FireEntApplication.instance, 5.0F);
        // The cast requires container's parent in the layout to be a FrameLayout; any other parent
        // type throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Left, top and right margins take the value DisplayUtils.dpToPx returns for 5.0F; the
        // bottom margin stays 0.
        params.setMargins(dpToPx, dpToPx, dpToPx, 0);
        container.setLayoutParams(params);

        view.findViewById(com.sd.huolient.R.id.receive).setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView imageView = (ImageView) view.findViewById(com.sd.huolient.R.id.image);

        textView.setText(msg);

        if (!TextUtils.isEmpty(avatar)) {
            AppUtils.loadImageCircle(FireEntApplication.instance, avatar, imageView);
        } else {
            AppUtils.loadResourceImage(FireEntApplication.instance, com.sd.huolient.R.mipmap.personal_default_head, imageView);
        }

        // A non-empty uid opens PersonalCenterActivity for it; otherwise the ks_uid handler in
        // AppUtils runs, even when ksId is null. Both lambdas read the current activity at click
        // time, not when the toast is built.
        if (!TextUtils.isEmpty(uid)) {
            container.setOnClickListener(v -> PersonalCenterActivity.startForUid(FireEntApplication.instance.getCurrentActivity(), uid));
        } else {
            container.setOnClickListener(v -> AppUtils.openKuaishouProfile(FireEntApplication.instance.getCurrentActivity(), ksId));
        }

        toast.setView(view);
        // FILL_HORIZONTAL with zero offsets stretches the toast across the top edge, which pairs
        // with the MATCH_PARENT width set on container.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        // Adjust the toast's private window flags via reflection.
        try {
            // If either field is missing, the exception is caught below; if mParams has another
            // type, the flags are left alone. In both cases the toast is still shown.
            Object mTN = getPrivateField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getPrivateField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params2 = (WindowManager.LayoutParams) mParams;
                    // Plain assignment, not OR, so every flag already on the window params is
                    // replaced by exactly these two.
                    params2.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toast.show();
    }

    /**
     * Reads a field declared directly on obj's runtime class after making it accessible.
     * getDeclaredField does not search superclasses and throws NoSuchFieldException when the field
     * is absent, so callers must catch it.
     */
    private static Object getPrivateField(Object obj, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        Object ret = null;
        Field f = obj.getClass().getDeclaredField(fieldName);
        if (f != null) {
            f.setAccessible(true);
            ret = f.get(obj);
        }
        return ret;
    }
}
