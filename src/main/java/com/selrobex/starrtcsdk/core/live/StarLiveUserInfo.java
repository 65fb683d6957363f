package com.selrobex.starrtcsdk.core.live;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

/**
 * One uploader of a stream: the managers keep upId, the core keeps keepWatchId (the same slot).
 */
public class StarLiveUserInfo {
    public String userId;
    public int upId;
    public int keepWatchId;
    public StarPlayer player;
}
