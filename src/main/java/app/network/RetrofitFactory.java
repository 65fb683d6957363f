/*
 * Builds Retrofit service proxies for each backend and hands them out. Six of them are created
 * once on first use and cached in volatile static fields behind double-checked locking, while the
 * three ConfigService getters build a fresh client and proxy on every call. Five hosts come from
 * the ConfigBean held by AppSession when one is available and fall back to the ApiConstants
 * defaults otherwise. Clients use either the short timeout with request signing or the long
 * timeout without it for uploads; the map service gets its own short-timeout client with neither
 * signing nor a JSON converter.
 */
package app.network;

import android.support.annotation.NonNull;

import com.sd.huolient.beans.ConfigBean;

import app.session.AppSession;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private static final String TAG = "RetrofitUtils";

    /**
     * volatile makes another thread that sees a non-null value also see the fully built service,
     * which the unlocked first check below relies on.
     */
    private static volatile ApiService mainService;

    private static volatile UploadApi uploadService;

    private static volatile GeocodeService mapService;

    private static volatile VideoApi dataService;

    private static volatile YouHostApi playService;

    private static volatile YouFileApi downService;

    private RetrofitFactory() {
    }

    public static ApiService getMainService() {
        if (mainService == null) {
            synchronized (RetrofitFactory.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a service. The host is read from config only on this first build,
                // so later config changes do not reach the cached service.
                if (mainService == null) {
                    mainService = new RetrofitFactory().createMainService();
                }
            }
        }
        return mainService;
    }

    public static ConfigService getApiService() {
        // Not cached: each call builds a new OkHttpClient and proxy, and the host is always the
        // ApiConstants.API_HOST default, never the config host that getMainService prefers.
        return new RetrofitFactory().createApiService();
    }

    public static ConfigService getFuliService() {
        // Same as getApiService but against FULI_HOST.
        return new RetrofitFactory().createFuliService();
    }

    public static ConfigService getCnService() {
        return new RetrofitFactory().createCnService();
    }

    public static GeocodeService getMapService() {
        if (mapService == null) {
            synchronized (RetrofitFactory.class) {
                if (mapService == null) {
                    mapService = new RetrofitFactory().createMapService();
                }
            }
        }
        return mapService;
    }

    public static VideoApi getDataService() {
        if (dataService == null) {
            synchronized (RetrofitFactory.class) {
                if (dataService == null) {
                    dataService = new RetrofitFactory().createDataService();
                }
            }
        }
        return dataService;
    }

    public static YouFileApi getDownService() {
        if (downService == null) {
            synchronized (RetrofitFactory.class) {
                if (downService == null) {
                    downService = new RetrofitFactory().createDownService();
                }
            }
        }
        return downService;
    }

    public static YouHostApi getPlayService() {
        if (playService == null) {
            synchronized (RetrofitFactory.class) {
                if (playService == null) {
                    playService = new RetrofitFactory().createPlayService();
                }
            }
        }
        return playService;
    }

    public static UploadApi getUploadService() {
        if (uploadService == null) {
            synchronized (RetrofitFactory.class) {
                if (uploadService == null) {
                    uploadService = new RetrofitFactory().createUploadService();
                }
            }
        }
        return uploadService;
    }

    // connect, read and write timeouts, then interceptors, then retry on connection failure
    @NonNull
    private OkHttpClient createShortTimeoutClient() {
        // OkHttp runs application interceptors in the order added, so SignInterceptor sees each
        // request before LoggingInterceptor; each timeout is TIMEOUT_SHORT, 4 seconds.
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .readTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .writeTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .retryOnConnectionFailure(true)
                .build();
    }

    @NonNull
    private Retrofit buildRetrofit(OkHttpClient okhttpClient, String host) {
        // Shared by every service except the map one: the RxJava2 adapter lets service methods
        // return Observable, and Gson converts bodies. A host that includes a path must end in
        // '/', or Retrofit's builder throws.
        return new Retrofit.Builder()
                .client(okhttpClient)
                .baseUrl(host)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @NonNull
    private OkHttpClient createLongTimeoutClient() {
        // For uploads: 900-second timeouts and no SignInterceptor is added, so it does not touch
        // upload requests.
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .readTimeout(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .writeTimeout(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .retryOnConnectionFailure(true)
                .build();
    }

    private ApiService createMainService() {
        String host = ApiConstants.API_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.application);
        // No config yet means the ApiConstants default; once a ConfigBean exists its api host
        // replaces the default, even a system-property override of huolient.host.
        if (cfg != null) {
            host = cfg.getApi_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .create(ApiService.class);
    }

    private ConfigService createApiService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.API_HOST)
                .create(ConfigService.class);
    }

    private ConfigService createFuliService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.FULI_HOST)
                .create(ConfigService.class);
    }

    private ConfigService createCnService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.CN_HOST)
                .create(ConfigService.class);
    }

    private GeocodeService createMapService() {
        // Unlike the others, this client has no SignInterceptor and the Retrofit instance below
        // has no converter factory, so GeocodeService methods can only use body types Retrofit
        // handles itself, such as ResponseBody.
        OkHttpClient okhttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .readTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .writeTimeout(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .retryOnConnectionFailure(true)
                .build();
        return new Retrofit.Builder()
                .client(okhttpClient)
                .baseUrl(System.getProperty("huolient.map_host", System.getProperty("huolient.host", "https://restapi.amap.com")))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GeocodeService.class);
    }

    private VideoApi createDataService() {
        String host = ApiConstants.YOU_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.application);
        if (cfg != null) {
            // Data, down and play hosts all come from the same nested host object in the config,
            // each falling back to its own constant.
            host = cfg.getYou_host().getData_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .create(VideoApi.class);
    }

    private YouFileApi createDownService() {
        String host = ApiConstants.DOWN_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.application);
        if (cfg != null) {
            host = cfg.getYou_host().getDown_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .create(YouFileApi.class);
    }

    private YouHostApi createPlayService() {
        String host = ApiConstants.PLAY_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.application);
        if (cfg != null) {
            host = cfg.getYou_host().getPlay_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .create(YouHostApi.class);
    }

    private UploadApi createUploadService() {
        String host = ApiConstants.UPLOAD_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.application);
        if (cfg != null) {
            host = cfg.getUp_host();
        }
        return buildRetrofit(createLongTimeoutClient(), host)
                .create(UploadApi.class);
    }
}
