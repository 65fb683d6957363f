/*
 * Room kinds; CreateChannelCallback picks the channel creation call from these.
 */
package com.selrobex.starrtcsdk.core.live;

public enum StarLiveType {
    liveRoom,
    meetingRoom,
    superRoom
}
