/*
 * Creates a live, meeting or broadcast channel on the live source server when the callback fires.
 * It first checks that the socket has a live source host, then sets the native log folder, then
 * picks the native create call from the stream kind and, for live and meeting rooms, from whether
 * the type is the global public one. Host, port, app id, user id and auth key are read from the
 * socket at callback time; channel id, oid and extra info come from the constructor.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

public class CreateChannelCallback implements IStarCallback {
    public final StarSocket socket;
    public final String channelId;
    public final String extraInfo;
    public final StarLiveType liveType;
    /**
     * Passed as the last argument of every create call below.
     */
    public final int oid;
    /**
     * Compared with a public-type ordinal whose enum depends on liveType: XHLiveType for live
     * rooms, XHMeetingType for meeting rooms.
     */
    public final int type;

    public CreateChannelCallback(StarSocket starSocket, StarLiveType starLiveType, int type, String channelId, int oid, String extraInfo) {
        this.socket = starSocket;
        this.liveType = starLiveType;
        this.type = type;
        this.channelId = channelId;
        this.oid = oid;
        this.extraInfo = extraInfo;
    }

    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("Get live src schedule url:").append(StarSocket.getLiveSrcHost(this.socket)).append(":").append(StarSocket.getLiveSrcPort(this.socket)).toString());
        // A null or empty host ends the callback with no channel created and nothing reported from
        // here.
        if (StarSocket.getLiveSrcHost(this.socket) != null && !StarSocket.getLiveSrcHost(this.socket).isEmpty()) {
            // Runs before whichever create call follows.
            this.socket.interface_init_log_dir("/mnt/sdcard/starLog/live");
            switch (this.liveType) {
                case liveRoom:
                    // Only the ordinal of XHLiveTypeGlobalPublic takes the public path; every
                    // other type value falls through to the login channel below.
                    if (this.type == XHConstants.XHLiveType.XHLiveTypeGlobalPublic.ordinal()) {
                        // The auth key is written as "***" so it stays out of the log, while the
                        // real key is passed to the call itself.
                        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveCreatePublicChannel(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",2,").append(this.oid).append(")").toString());
                        // Kind 1 marks a live room; an empty extraInfo is sent as null, and
                        // because isEmpty is called on it, extraInfo must not be null.
                        this.socket.interface_starLiveCreatePublicChannel(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, 1, !this.extraInfo.isEmpty() ? this.extraInfo : null, this.oid);
                        return;
                    }
                    StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveCreateLoginChannel(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",2,").append(this.oid).append(")").toString());
                    // The login variant takes one more argument, passed as null, between the extra
                    // info and the oid.
                    this.socket.interface_starLiveCreateLoginChannel(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, 1, !this.extraInfo.isEmpty() ? this.extraInfo : null, null, this.oid);
                    return;
                case meetingRoom:
                    if (this.type == XHConstants.XHMeetingType.XHMeetingTypeGlobalPublic.ordinal()) {
                        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveCreatePublicChannel(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",1,").append(this.oid).append(")").toString());
                        // Meeting rooms use kind 2; for example, a type equal to
                        // XHMeetingTypeGlobalPublic.ordinal() ends here with a public channel of
                        // kind 2, and any other type goes on to the login call.
                        this.socket.interface_starLiveCreatePublicChannel(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, 2, !this.extraInfo.isEmpty() ? this.extraInfo : null, this.oid);
                        return;
                    }
                    StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveCreateLoginChannel(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",1,").append(this.oid).append(")").toString());
                    this.socket.interface_starLiveCreateLoginChannel(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, 2, !this.extraInfo.isEmpty() ? this.extraInfo : null, null, this.oid);
                    return;
                case superRoom:
                    // Broadcast rooms have no public or login split and always use kind 3.
                    StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveCreateBroadcastChannel(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",3,").append(this.oid).append(")").toString());
                    this.socket.interface_starLiveCreateBroadcastChannel(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, 3, !this.extraInfo.isEmpty() ? this.extraInfo : null, this.oid);
                    return;
                // Any other StarLiveType value creates no channel.
                default:
                    return;
            }
        }
    }
}
