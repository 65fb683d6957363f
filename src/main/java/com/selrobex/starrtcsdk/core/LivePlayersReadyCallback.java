/*
 * Counts onReady calls until all count players are ready. It then binds the local and remote
 * players to preview slots 0 and 1 with the same filter and reports success to the P2P listener.
 * AttachedPlayersReadyCallback reuses this logic unchanged.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * Once all n players of setLivePlayers are ready, binds the local and the remote player to the stream and
 * tells the P2P listener.
 */
public class LivePlayersReadyCallback implements IStarVideoCallback {
    public final SelroBexCore core;
    public final int count;
    public final StarPlayer localPlayer;
    public final int filter;
    public final StarPlayer remotePlayer;
    private int ready;

    public LivePlayersReadyCallback(SelroBexCore core, int count, StarPlayer localPlayer, int filter, StarPlayer remotePlayer) {
        this.core = core;
        this.count = count;
        this.localPlayer = localPlayer;
        this.filter = filter;
        this.remotePlayer = remotePlayer;
    }

    @Override
    public void onReady() {
        // Example: with count 2, the first call returns at ready 1 and the second binds. A third
        // call binds and reports again, because ready no longer falls below count.
        if (++ready < count) {
            return;
        }
        if (localPlayer != null) {
            // A null player leaves its slot unbound, but success is still reported.
            core.setPreviewVideoView(filter, 0, localPlayer);
        }
        if (remotePlayer != null) {
            core.setPreviewVideoView(filter, 1, remotePlayer);
        }
        if (SelroBexCore.getVoipP2PListener(core) != null) {
            SelroBexCore.getVoipP2PListener(core).onSetupViewResult(true);
        }
    }

    /**
     * Any single player error reports failure at once, even after other players became ready.
     * Several errors give several failure reports.
     */
    @Override
    public void onError(int code) {
        if (SelroBexCore.getVoipP2PListener(core) != null) {
            SelroBexCore.getVoipP2PListener(core).onSetupViewResult(false);
        }
    }
}
