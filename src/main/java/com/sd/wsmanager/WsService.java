/*
 * A started, unbound service that owns one WsManager for its lifetime. onCreate builds the manager
 * and registers NetworkStateReceiver for connectivity changes. Each start command may release the
 * manager first and resets it when its state reads DISCONNECTED. onDestroy unregisters the
 * receiver and releases the manager.
 */
package com.sd.wsmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sd.networkwatcher.NetworkStateReceiver;

public class WsService extends Service {

    public static void startWsService(Context context) {

        startWsServiceWithRestart(context, false);
    }

    /**
     * Every call sends a start command, so onStartCommand runs each time, even when the service is
     * already running.
     */
    public static void startWsServiceWithRestart(Context context, boolean restart) {
        context.startService(new Intent(context, WsService.class).putExtra("restart", restart));
    }

    private WsManager wsManager;
    private final NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        wsManager = new WsManager(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Connects unless already connected or connecting; a restart (a new login) reconnects.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service, so that case counts as
        // no restart.
        if (intent != null && intent.getBooleanExtra("restart", false)) {
            wsManager.release();
        }
        if (wsManager.getCount() == WsManager.DISCONNECTED) {
            wsManager.reset();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // start command then arrives with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        wsManager.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
