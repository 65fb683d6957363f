package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

/**
 * Callback that requests upload of the live source stream for the channel, mode and source type
 * captured when it was built.
 */
public class UploadApplyCallback implements IStarCallback {
    public final StarSocket socket;
    public final String channelId;
    public final int mode;
    public final int srcType;

    public UploadApplyCallback(StarSocket starSocket, String channelId, int srcType, int mode) {
        this.socket = starSocket;
        this.channelId = channelId;
        this.srcType = srcType;
        this.mode = mode;
    }

    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        // isDone, errType and errMsg are ignored, so the upload request is sent whatever outcome
        // is reported.
        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@Get live src schedule url:").append(StarSocket.getLiveSrcHost(this.socket)).append(":").append(StarSocket.getLiveSrcPort(this.socket)).toString());
        // The log directory is set before the upload call is made.
        this.socket.interface_init_log_dir("/mnt/sdcard/starLog/live");
        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@ChannelId is ").append(this.channelId).append(", apply upload stream").toString());
        StarLog.d(StarSocket.getTag(this.socket), CommonUtils.builderOf("@@@@@interface_starLiveStartUploadSrcServer(").append(StarSocket.getLiveSrcHost(this.socket)).append(",").append(StarSocket.getLiveSrcPort(this.socket)).append(",").append(StarSocket.getAppId(this.socket)).append(",").append(StarSocket.getUserId(this.socket)).append(",").append("***").append(",").append(this.channelId).append(",").append(this.srcType).append(")").toString());
        // Mode comes before srcType here, though the constructor takes srcType before mode.
        this.socket.interface_starLiveStartUploadSrcServer(StarSocket.getLiveSrcHost(this.socket), StarSocket.getLiveSrcPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, this.mode, this.srcType);
    }
}
