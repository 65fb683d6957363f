package app.util.rom.detect;

/**
 * MIUI's major version ("V11" gives 11), or -1 off MIUI.
 */
public class MiuiUtils {

    public static int getMiuiVersion() {
        String name = RomUtils.getProp("ro.miui.ui.version.name");
        try {
            return Integer.parseInt(name.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
