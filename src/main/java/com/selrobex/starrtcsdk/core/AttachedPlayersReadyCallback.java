package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * The same binding as LivePlayersReadyCallback, for the players of attachPlayers.
 */
public class AttachedPlayersReadyCallback extends LivePlayersReadyCallback {

    public AttachedPlayersReadyCallback(SelroBexCore core, int count, StarPlayer localPlayer, int filter, StarPlayer remotePlayer) {
        super(core, count, localPlayer, filter, remotePlayer);
    }
}
