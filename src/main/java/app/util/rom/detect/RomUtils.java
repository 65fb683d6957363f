/*
 * Each check lower-cases Build.MANUFACTURER and looks for a substring; the ROM version is simply
 * the Android release string.
 */
package app.util.rom.detect;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone maker's system from the build's manufacturer.
 */
public class RomUtils {

    private static boolean madeBy(String maker) {
        // Locale.ROOT avoids locale-specific case rules, and the substring match lets "HUAWEI" or
        // a longer maker name match.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(maker);
    }

    public static boolean isMiui() {
        return madeBy("xiaomi");
    }

    public static boolean isEmui() {
        // Honor devices count as EMUI too.
        return madeBy("huawei") || madeBy("honor");
    }

    public static boolean isVivo() {
        return madeBy("vivo");
    }

    public static boolean isOppo() {
        return madeBy("oppo");
    }

    /**
     * The system's release, e.g. "9" for Android 9.
     */
    public static String getRomVersion() {
        // Returns an empty string rather than null.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }
}
