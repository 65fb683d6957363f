// Stand-in for DKPlayer 3.0.x IjkPlayerFactory: the ijkplayer decoder choice (no decoder behind it).
package com.dueeeke.videoplayer.ijk;

import android.content.Context;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {

    public static IjkPlayerFactory create(Context context) {
        return new IjkPlayerFactory();
    }
}
