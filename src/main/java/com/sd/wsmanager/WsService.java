package com.sd.wsmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class WsService extends Service {

    /**
     * A plain start never asks for a restart.
     */
    public static void startWsService(Context context) {

        startWsServiceWithRestart(context, false);
    }

    public static void startWsServiceWithRestart(Context context, boolean restart) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients get a null binder.
        return null;
    }
}
