package app.util.rom.detect;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells the phone maker's Android flavour apart by its system properties.
 */
public class RomUtils {

    static String getProp(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, name);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMiui() {
        return !getProp("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isEmui() {
        return !getProp("ro.build.version.emui").isEmpty();
    }

    public static boolean isVivo() {
        return !getProp("ro.vivo.os.version").isEmpty() || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return !getProp("ro.build.version.opporom").isEmpty() || "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The version of the flavour, for EMUI without its "EmotionUI_" prefix; else the Android release.
     */
    public static String getRomVersion() {
        String emui = getProp("ro.build.version.emui");
        if (!emui.isEmpty()) {
            return emui.substring(emui.indexOf('_') + 1);
        }
        String miui = getProp("ro.miui.ui.version.name");
        return miui.isEmpty() ? Build.VERSION.RELEASE : miui;
    }
}
