/*
 * Two static checks report whether the active network uses cellular or Wi-Fi transport. On API 23
 * and above they read NetworkCapabilities, and on older releases they read the legacy NetworkInfo
 * type. Each returns false when there is no active network. The receiver only handles
 * CONNECTIVITY_ACTION; it reads the active network but does nothing with it.
 */
package com.sd.wsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetStateChangedBroadcast extends BroadcastReceiver {
    // 判断蜂窝网络是否是连接的
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities API used in this branch exists only from API 23 (M); older releases
        // fall through to the NetworkInfo check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取当前激活的网络连接信息
            Network network = manager.getActiveNetwork();
            //根据连接信息获取当前网络状态
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
            // With no active network, getActiveNetwork yields null and the capabilities lookup
            // returns null, so the null check covers the disconnected case. A network can carry
            // several transports, so this check and the Wi-Fi check are not exclusive.
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // 蜂窝数据可用
                return true;
            }
        } else {
            //获取网络连接信息
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when nothing is connected, which falls through to
            // false.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 蜂窝网络已连接
                return true;
            }
        }

        return false;
    }

    // 判断WIFI是否是连接的
    public static boolean isWifiConnected(Context context) {
        // This mirrors isMobileConnected, testing TRANSPORT_WIFI or TYPE_WIFI instead of the
        // cellular constants.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取当前激活的网络连接信息
            Network network = manager.getActiveNetwork();
            //根据连接信息获取当前网络状态
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
        } else {
            //获取网络连接信息
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.e("mamz","received NetStateChangedBroadcast");
        // Broadcasts with any other action are logged and then ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            //获取连接管理
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //当前网络状态
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            //链接上网络
            if(networkInfo != null && networkInfo.isConnected()) {
                networkInfo.getType();
                networkInfo.getTypeName();
            }


        }
    }
}
