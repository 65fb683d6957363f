/*
 * Initializes the app's global services once per process start and exposes two shared helpers.
 * onCreate records itself in the static instance and in AppSession.application, sets the video
 * player to ExoPlayer with logging off, and sets up PRDownloader with its database on and
 * 30-second read and connect timeouts. It then registers an ActivityTracker whose foreground
 * callback starts WsService, and starts b_2, StatService and the X5 core setup. getHttpClient
 * hands out one HttpProxyCacheServer per application object, created on first request, and
 * getCurrentActivity asks the tracker.
 */
package com.sd.huolient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.sd.wsmanager.WsService;
import com.tencent.smtt.sdk.QbSdk;

import app.session.AppSession;
import app.util.ActivityTracker;
import d.u.b.b_2;

public class FireEntApplication extends Application {

    private ActivityTracker lifecycleMonitor;
    public static FireEntApplication instance;
    private HttpProxyCacheServer httpClient;
    /**
     * Works from any Context because it goes through the application context, which must be this
     * class or the cast throws; later calls return the same server.
     */
    public static HttpProxyCacheServer getHttpClient(Context context) {
        FireEntApplication app = (FireEntApplication) context.getApplicationContext();

        if (app.httpClient == null) {
            app.httpClient = app.createHttpClient();
        }

        return app.httpClient;
    }

    private HttpProxyCacheServer createHttpClient() {

        return new HttpProxyCacheServer(this);
    }

    public Activity getCurrentActivity() {
        // Relies on onCreate having built the tracker; before that lifecycleMonitor is null.
        return lifecycleMonitor.getCurrentActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the tracker is registered because the foreground callback passes instance to
        // WsService.
        instance = this;
        AppSession.application = this;
        //VideoViewConfig：配置播放器状态
        //全局关闭debug日志
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setLogEnabled(false)
                //使用ExoPlayer解码
                .setPlayerFactory(ExoMediaPlayerFactory.create(this))

                .build());
        PRDownloader.initialize(this,
                PRDownloaderConfig.newBuilder()
                        .setDatabaseEnabled(true)
                        .setReadTimeout(30000)
                        .setConnectTimeout(30000)
                        .build());
        lifecycleMonitor = new ActivityTracker();
        lifecycleMonitor.register(this, new ActivityTracker.LifecycleListener() {
            @Override
            public void onStarted() {
                Log.e("mamz", "应用切到前台处理");
                // 应用切到前台处理
                WsService.startWsService(instance);
            }

            @Override
            public void onStopped() {
                Log.e("mamz", "应用切到后台处理");
                // 应用切到后台处理
            }
        });
        b_2.b().c(this);
        StatService.setDebugOn(true);
        StatService.start(this);

        QbSdk.PreInitCallback b1 = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);

            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),  b1);
    }
}
