package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * The same binding as SelroBexCore$2, for the players of attachPlayers.
 */
public class SelroBexCore$3 extends SelroBexCore$2 {

    public SelroBexCore$3(SelroBexCore core, int count, StarPlayer localPlayer, int filter, StarPlayer remotePlayer) {
        super(core, count, localPlayer, filter, remotePlayer);
    }
}
