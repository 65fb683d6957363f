// Stand-in for DKPlayer 3.0.x L: debug log, on when the config enables it.
package com.dueeeke.videoplayer.util;

import android.util.Log;

import com.dueeeke.videoplayer.player.VideoViewManager;

public class L {

    public static void d(String msg) {
        if (VideoViewManager.getConfig().mIsEnableLog) {
            Log.d("DKPlayer", msg);
        }
    }
}
