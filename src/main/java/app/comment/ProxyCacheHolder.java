/*
 * Keeps one lazily built HttpProxyCacheServer in a static field and reuses it; isEnabled and
 * isCached return false whatever their arguments.
 */
package app.comment;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyCacheHolder {

    private ProxyCacheHolder() {
    }

    private static HttpProxyCacheServer proxyCache = null;

    public static boolean isEnabled(Context context) {
        return false;
    }

    public static boolean isCached(Context context, String url) {
        return false;
    }

    /**
     * The first call builds the server with its context; later calls return the same instance and
     * ignore the context they pass.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        HttpProxyCacheServer cache = proxyCache;
        if (cache == null) {
            cache = buildProxy(context);
            proxyCache = cache;
        }
        return cache;
    }

    // cache limited to 1 GB
    private static HttpProxyCacheServer buildProxy(Context ctx) {
        return new HttpProxyCacheServer.Builder(ctx)
                .maxCacheSize(1024L * 1024 * 1024L)
                .build();
    }
}
