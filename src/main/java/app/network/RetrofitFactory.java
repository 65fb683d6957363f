package app.network;

import android.support.annotation.NonNull;

import com.sd.huolient.beans.ConfigBean;

import app.session.AppSession;

import h.z;

import java.util.concurrent.TimeUnit;

import k.r.a.a_2;

public class RetrofitFactory {

    private static final String TAG = "RetrofitUtils";

    private static ApiService mainService;

    private static UploadApi uploadService;

    private static GeocodeService mapService;

    private static VideoApi dataService;

    private static YouHostApi playService;

    private static YouFileApi downService;

    private RetrofitFactory() {
    }

    public static ApiService getMainService() {
        if (mainService == null) {
            synchronized (RetrofitFactory.class) {
                if (mainService == null) {
                    mainService = new RetrofitFactory().createMainService();
                }
            }
        }
        return mainService;
    }

    public static ConfigService getApiService() {
        return new RetrofitFactory().createApiService();
    }

    public static ConfigService getFuliService() {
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
    private z createShortTimeoutClient() {
        return new z()
                .z()
                .y(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .g(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .E(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .a(new SignInterceptor())
                .a(new LoggingInterceptor())
                .z(true)
                .d();
    }

    @NonNull
    private k.n buildRetrofit(z okhttpClient, String host) {
        return new k.n.b_2()
                .h(okhttpClient)
                .c(host)
                .a(k.q.a.h_2.d())
                .b(a_2.f())
                .e();
    }

    @NonNull
    private z createLongTimeoutClient() {
        return new z()
                .z()
                .y(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .g(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .E(ApiConstants.TIMEOUT_LONG, TimeUnit.SECONDS)
                .a(new LoggingInterceptor())
                .z(true)
                .d();
    }

    private ApiService createMainService() {
        String host = ApiConstants.API_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.CONFIG_KEY);
        if (cfg != null) {
            host = cfg.getApi_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .g(ApiService.class);
    }

    private ConfigService createApiService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.API_HOST)
                .g(ConfigService.class);
    }

    private ConfigService createFuliService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.FULI_HOST)
                .g(ConfigService.class);
    }

    private ConfigService createCnService() {
        return buildRetrofit(createShortTimeoutClient(), ApiConstants.CN_HOST)
                .g(ConfigService.class);
    }

    private GeocodeService createMapService() {
        z okhttpClient = new z()
                .z()
                .y(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .g(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .E(ApiConstants.TIMEOUT_SHORT, TimeUnit.SECONDS)
                .a(new LoggingInterceptor())
                .z(true)
                .d();
        return new k.n.b_2()
                .h(okhttpClient)
                .c("https://restapi.amap.com")
                .a(k.q.a.h_2.d())
                .e()
                .g(GeocodeService.class);
    }

    private VideoApi createDataService() {
        String host = ApiConstants.YOU_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.CONFIG_KEY);
        if (cfg != null) {
            host = cfg.getYou_host().getData_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .g(VideoApi.class);
    }

    private YouFileApi createDownService() {
        String host = ApiConstants.DOWN_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.CONFIG_KEY);
        if (cfg != null) {
            host = cfg.getYou_host().getDown_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .g(YouFileApi.class);
    }

    private YouHostApi createPlayService() {
        String host = ApiConstants.PLAY_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.CONFIG_KEY);
        if (cfg != null) {
            host = cfg.getYou_host().getPlay_host();
        }
        return buildRetrofit(createShortTimeoutClient(), host)
                .g(YouHostApi.class);
    }

    private UploadApi createUploadService() {
        String host = ApiConstants.UPLOAD_HOST;
        ConfigBean cfg = AppSession.getConfig(AppSession.CONFIG_KEY);
        if (cfg != null) {
            host = cfg.getUp_host();
        }
        return buildRetrofit(createLongTimeoutClient(), host)
                .g(UploadApi.class);
    }
}
