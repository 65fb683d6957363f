package app.comment;

import android.content.Context;

import d.j.a.i_2;

public class ProxyCacheHolder {

    private ProxyCacheHolder() {
    }

    private static i_2 proxyCache = null;

    public static boolean isEnabled(Context context) {
        return false;
    }

    public static boolean isCached(Context context, String url) {
        return false;
    }

    public static i_2 getProxy(Context context) {
        i_2 cache = proxyCache;
        if (cache == null) {
            cache = buildProxy(context);
            proxyCache = cache;
        }
        return cache;
    }

    // cache limited to 1 GB
    private static i_2 buildProxy(Context ctx) {
        return new i_2.b_2(ctx)
                .i(1024L * 1024 * 1024L)
                .b();
    }
}
