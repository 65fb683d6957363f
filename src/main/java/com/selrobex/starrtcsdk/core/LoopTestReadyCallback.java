/*
 * Counts onReady calls for the loop-test players. On the count-th call it builds a preview pusher
 * for the "loopback" key, registers it with the core, binds each non-null player to its stream and
 * starts it. startLoopback is static so FourPlayerLoopTestCallback can run the same steps with
 * four players.
 */
package com.selrobex.starrtcsdk.core;

import android.content.Context;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;

/**
 * Once the loop-test players are ready, builds the loopback pusher, binds the players to its
 * stream and starts it.
 */
public class LoopTestReadyCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int count;
    public final StarPlayer bigPlayer;
    public final int bigIndex;
    public final StarPlayer smallPlayer;
    public final Context context;
    public final StarAudioConfig config;
    private int ready;

    public LoopTestReadyCallback(SelroBexCore core, int count, StarPlayer bigPlayer, int bigIndex, StarPlayer smallPlayer,
                           Context context, StarAudioConfig config) {
        this.core = core;
        this.count = count;
        this.bigPlayer = bigPlayer;
        this.bigIndex = bigIndex;
        this.smallPlayer = smallPlayer;
        this.context = context;
        this.config = config;
    }

    /**
     * The varargs take any number of players; null entries are skipped, so two-player and
     * four-player tests share this code.
     */
    static void startLoopback(SelroBexCore core, Context context, StarAudioConfig config, StarPlayer... players) {
        // The "loopback" key keeps its index until it is released, so repeated tests reuse the
        // same stream index.
        int index = BusinessIndexUtils.getIndex("loopback");
        StarVideoPusher pusher = new StarVideoPusher(context, config, SelroBexCore.cropTypeEnum, "PUSHER_TYPE_PREVIEW",
                XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO, index);
        // The pusher is stored on the core and added to its pushers before any player is bound.
        SelroBexCore.setLoopbackPusher(core, pusher);
        SelroBexCore.addPusherOf(core, pusher);
        for (StarPlayer player : players) {
            if (player != null) {
                // Each player is bound to the loopback stream index under its own keep-watch id.
                core.setVideoView(index, player.getKeepWatchId(), player);
            }
        }
        // start comes last, so all players are already bound when the pusher starts.
        pusher.start();
    }

    @Override
    public void onReady() {
        // Example: with count 2, the second onReady starts the loopback. Later calls pass count
        // and do nothing, and bigIndex plays no part in the start.
        if (++ready == count) {
            startLoopback(core, context, config, bigPlayer, smallPlayer);
        }
    }

    @Override
    public void onError(int code) {
    }
}
