/*
 * Applies to download a channel's stream from the live VDN server when the callback fires, using
 * the socket's VDN host, port, app id, user id and auth key with the stored channel id and oid,
 * and passes a non-zero result to the socket's event listener.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

import app.common.CommonUtils;

public class DownloadApplyCallback implements IStarCallback {
    public final StarSocket socket;
    public final String channelId;
    public final int oid;

    public DownloadApplyCallback(StarSocket starSocket, String channelId, int oid) {
        this.socket = starSocket;
        this.channelId = channelId;
        this.oid = oid;
    }

    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        String tag = StarSocket.getTag(this.socket);
        CommonUtils.appendAndLog(CommonUtils.builderOf("@@@@@applyDownLoadVideo: channelId=").append(this.channelId).append(" oid="), this.oid, tag);
        int res = this.socket.interface_starLiveApplyDownload(StarSocket.getLiveVdnHost(this.socket), StarSocket.getLiveVdnPort(this.socket), StarSocket.getAppId(this.socket), StarSocket.getUserId(this.socket), StarSocket.getAuthKey(this.socket), this.channelId, this.oid);
        // Zero counts as success and raises no event; for example, a result of -1 sends
        // "ApplyDownloadFailed -1".
        if (res != 0) {
            StarSocket.getEventListener(this.socket).onEvent("STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED", "ApplyDownloadFailed " + res);
        }
    }
}
