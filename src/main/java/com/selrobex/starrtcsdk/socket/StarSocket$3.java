package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

import app.common.CommonUtils;

/**
 * Callback that applies to download the channel stream from the VDN host, raising a failure event
 * when the call returns non-zero.
 */
public class StarSocket$3 implements IStarCallback {
    public final StarSocket this$0;
    public final String val$channelId;
    public final int val$oid;

    public StarSocket$3(StarSocket starSocket, String str, int i) {
        this.this$0 = starSocket;
        this.val$channelId = str;
        this.val$oid = i;
    }

    @Override
    public void callback(boolean isDone, String errType, String errMsg) {
        String tag = StarSocket.getTag(this.this$0);
        CommonUtils.appendAndLog(CommonUtils.builderOf("@@@@@applyDownLoadVideo: channelId=").append(this.val$channelId).append(" oid="), this.val$oid, tag);
        int res = this.this$0.interface_starLiveApplyDownload(StarSocket.getLiveVdnHost(this.this$0), StarSocket.getLiveVdnPort(this.this$0), StarSocket.getAppId(this.this$0), StarSocket.getUserId(this.this$0), StarSocket.getAuthKey(this.this$0), this.val$channelId, this.val$oid);
        // Any non-zero result counts as failure, and its value is appended to the message. A
        // result of 3 gives "ApplyDownloadFailed 3".
        if (res != 0) {
            StarSocket.getEventListener(this.this$0).onEvent("STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED", "ApplyDownloadFailed " + res);
        }
    }
}
