package common.util.text.builder;

import com.selrobex.starrtcsdk.core.utils.StarLog;

public class CommonUtils {
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        StarLog.d(tag, builder.append(value).toString());
    }
}
