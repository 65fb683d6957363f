/*
 * Logs, then starts WsService through its static helper on any broadcast it receives, without
 * checking the intent's action.
 */
package com.sd.wsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStartBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        Log.e("mamz","received boot complete");
        WsService.startWsService(context);
    }
}
