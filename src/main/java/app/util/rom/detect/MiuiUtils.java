package app.util.rom.detect;

import java.lang.reflect.Method;

/**
 * Reads MIUI's major version ("V11" gives 11) from the system property ro.miui.ui.version.name.
 */
public class MiuiUtils {

    public static int getMiuiVersion() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            return Integer.parseInt(name.replaceAll("\\D", ""));
        } catch (Exception e) {
            return -1;
        }
    }
}
