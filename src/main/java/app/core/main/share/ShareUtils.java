/*
 * Builds an explicit ACTION_SEND intent for one named activity. It always puts the text in and
 * attaches the image as a stream when a path is given, otherwise marking the intent as plain text.
 * It then starts the intent, or shows a toast when the target cannot be resolved.
 */
package app.core.main.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import app.util.AppToast;

/**
 * Hands an image and its text to one activity of another app.
 */
public class ShareUtils {
    /**
     * Authority passed to FileProvider.getUriForFile; it must equal the provider authority
     * declared in the manifest, or that call throws IllegalArgumentException.
     */
    public static final String FILE_PROVIDER = "com.s4.huolient.filesprovider";

    public static void shareToApp(Activity activity, String imagePath, String text, String packageName,
                                  String activityName, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            File file = new File(imagePath);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType("text/plain");
        }
        // Because the component is explicit, resolution fails when that app or activity is
        // missing; a long toast then names appName and startActivity is skipped, which avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            AppToast.showLongBottom("请安装" + appName);
            return;
        }
        activity.startActivity(intent);
    }
}
