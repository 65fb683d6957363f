/*
 * Forwards every broadcast it receives to the shared NetworkMonitor's onNetworkChanged, without
 * reading the intent.
 */
package com.sd.networkwatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.app.network.NetworkMonitor;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.getInstance().onNetworkChanged();
    }


}
