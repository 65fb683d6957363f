/*
 * A readiness counter for up to four players that runs the shared
 * LoopTestReadyCallback.startLoopback once the expected number of onReady calls has arrived. It
 * binds all four players to the loopback stream.
 */
package com.selrobex.starrtcsdk.core;

import android.content.Context;

import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * The four-player loop test: same as LoopTestReadyCallback.
 */
public class FourPlayerLoopTestCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int count;
    public final StarPlayer[] players;
    public final Context context;
    public final StarAudioConfig config;
    private int ready;

    public FourPlayerLoopTestCallback(SelroBexCore core, int count, StarPlayer bigPlayer, int bigIndex, StarPlayer smallPlayer,
                           int smallIndex, StarPlayer smallPlayer2, StarPlayer smallPlayer3, Context context,
                           StarAudioConfig config) {
        this.core = core;
        this.count = count;
        // Only the players are stored, in big, small, small2, small3 order. startLoopback skips
        // null entries, so a test with fewer players can pass nulls.
        this.players = new StarPlayer[]{bigPlayer, smallPlayer, smallPlayer2, smallPlayer3};
        this.context = context;
        this.config = config;
    }

    @Override
    public void onReady() {
        // Example: with count 3, the third onReady starts the loopback. A fourth finds ready at 4
        // and does nothing, so the start runs at most once.
        if (++ready == count) {
            LoopTestReadyCallback.startLoopback(core, context, config, players);
        }
    }

    /**
     * Errors do not add to ready, so a player that fails keeps the count from being reached.
     */
    @Override
    public void onError(int code) {
    }
}
