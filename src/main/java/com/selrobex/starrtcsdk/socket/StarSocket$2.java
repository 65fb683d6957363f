package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

/**
 * Callback that creates a channel on the live source host. The live type picks the creation call.
 * For live and meeting rooms, the captured type also picks between the public and login variants.
 */
public class StarSocket$2 implements IStarCallback {
    public final StarSocket this$0;
    public final String val$channelId;
    public final String val$extraInfo;
    public final StarLiveType val$liveType;
    public final int val$oid;
    public final int val$type;

    public StarSocket$2(StarSocket starSocket, StarLiveType starLiveType, int type, String channelId, int oid, String extraInfo) {
        this.this$0 = starSocket;
        this.val$liveType = starLiveType;
        this.val$type = type;
        this.val$channelId = channelId;
        this.val$oid = oid;
        this.val$extraInfo = extraInfo;
    }

    /**
     * The callback arguments are ignored; only the source host decides whether anything is
     * created.
     */
    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("Get live src schedule url:").append(StarSocket.getLiveSrcHost(this.this$0)).append(":").append(StarSocket.getLiveSrcPort(this.this$0)).toString());
        // When the source host is null or empty, nothing is created and no event is raised. The
        // callback only logs and returns.
        if (StarSocket.getLiveSrcHost(this.this$0) != null && !StarSocket.getLiveSrcHost(this.this$0).isEmpty()) {
            this.this$0.interface_init_log_dir("/mnt/sdcard/starLog/live");
            // Switching on a null live type throws NullPointerException here.
            switch (this.val$liveType) {
                case liveRoom:
                    // The type is compared with the enum ordinal, so reordering the XHLiveType
                    // constants changes which branch runs.
                    if (this.val$type == XHConstants.XHLiveType.XHLiveTypeGlobalPublic.ordinal()) {
                        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveCreatePublicChannel(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",2,").append(this.val$oid).append(")").toString());
                        // An empty extraInfo is sent as null, and a null extraInfo throws on
                        // isEmpty(). Live rooms pass 1 after the channel id.
                        this.this$0.interface_starLiveCreatePublicChannel(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, 1, !this.val$extraInfo.isEmpty() ? this.val$extraInfo : null, this.val$oid);
                        return;
                    }
                    StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveCreateLoginChannel(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",2,").append(this.val$oid).append(")").toString());
                    // This call is the same as the public branch except for an extra null argument
                    // before oid.
                    this.this$0.interface_starLiveCreateLoginChannel(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, 1, !this.val$extraInfo.isEmpty() ? this.val$extraInfo : null, null, this.val$oid);
                    return;
                case meetingRoom:
                    // Meeting rooms test against the XHMeetingType ordinal, not XHLiveType.
                    if (this.val$type == XHConstants.XHMeetingType.XHMeetingTypeGlobalPublic.ordinal()) {
                        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveCreatePublicChannel(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",1,").append(this.val$oid).append(")").toString());
                        // Meeting rooms pass 2 where live rooms pass 1.
                        this.this$0.interface_starLiveCreatePublicChannel(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, 2, !this.val$extraInfo.isEmpty() ? this.val$extraInfo : null, this.val$oid);
                        return;
                    }
                    StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveCreateLoginChannel(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",1,").append(this.val$oid).append(")").toString());
                    this.this$0.interface_starLiveCreateLoginChannel(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, 2, !this.val$extraInfo.isEmpty() ? this.val$extraInfo : null, null, this.val$oid);
                    return;
                case superRoom:
                    StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveCreateBroadcastChannel(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",3,").append(this.val$oid).append(")").toString());
                    // Super rooms always use broadcast creation, whatever the captured type, and
                    // pass 3.
                    this.this$0.interface_starLiveCreateBroadcastChannel(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, 3, !this.val$extraInfo.isEmpty() ? this.val$extraInfo : null, this.val$oid);
                    return;
                // Any other live type creates nothing and reports nothing.
                default:
                    return;
            }
        }
    }
}
