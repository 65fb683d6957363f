/*
 * A single shared instance runs a check on each onNetworkChanged call and calls
 * WsService.startWsService with the application context only when the active network exists and is
 * connected; a lost or absent network does nothing.
 */
package core.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sd.wsmanager.WsService;

import app.session.AppSession;

/**
 * Reconnects the push connection when a network comes up.
 */
public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public void onNetworkChanged() {
        // AppSession.application must be set before this runs, or the getSystemService call fails
        // on null.
        Context context = AppSession.application;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            WsService.startWsService(context);
        }
    }
}
