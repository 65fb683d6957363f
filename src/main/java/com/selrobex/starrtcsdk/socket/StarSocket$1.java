package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

/**
 * Callback that requests upload of the live source stream for the channel, mode and source type
 * captured when it was built.
 */
public class StarSocket$1 implements IStarCallback {
    public final StarSocket this$0;
    public final String val$channelId;
    public final int val$mode;
    public final int val$srcType;

    public StarSocket$1(StarSocket starSocket, String channelId, int srcType, int mode) {
        this.this$0 = starSocket;
        this.val$channelId = channelId;
        this.val$srcType = srcType;
        this.val$mode = mode;
    }

    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        // isDone, errType and errMsg are ignored, so the upload request is sent whatever outcome
        // is reported.
        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@Get live src schedule url:").append(StarSocket.getLiveSrcHost(this.this$0)).append(":").append(StarSocket.getLiveSrcPort(this.this$0)).toString());
        // The log directory is set before the upload call is made.
        this.this$0.interface_init_log_dir("/mnt/sdcard/starLog/live");
        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@ChannelId is ").append(this.val$channelId).append(", apply upload stream").toString());
        StarLog.d(StarSocket.getTag(this.this$0), CommonUtils.builderOf("@@@@@interface_starLiveStartUploadSrcServer(").append(StarSocket.getLiveSrcHost(this.this$0)).append(",").append(StarSocket.getLiveSrcPort(this.this$0)).append(",").append(StarSocket.getAppId(this.this$0)).append(",").append(StarSocket.getUserId(this.this$0)).append(",").append("***").append(",").append(this.val$channelId).append(",").append(this.val$srcType).append(")").toString());
        // Mode comes before srcType here, though the constructor takes srcType before mode.
        this.this$0.interface_starLiveStartUploadSrcServer(StarSocket.getLiveSrcHost(this.this$0), StarSocket.getLiveSrcPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, this.val$mode, this.val$srcType);
    }
}
