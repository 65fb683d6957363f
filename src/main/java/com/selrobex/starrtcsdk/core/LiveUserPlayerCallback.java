package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Binds a live user's player to its slot of the stream once the player is ready.
 */
public class LiveUserPlayerCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int keepWatchId;
    public final int index;
    public final StarPlayer player;

    public LiveUserPlayerCallback(SelroBexCore core, int keepWatchId, int index, StarPlayer player) {
        this.core = core;
        this.keepWatchId = keepWatchId;
        this.index = index;
        this.player = player;
    }

    @Override
    public void onReady() {
        core.setVideoView(index, keepWatchId, player);
    }

    @Override
    public void onError(int code) {
    }
}
