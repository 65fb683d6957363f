/*
 * Live channel listener covering creation and init results, join and stop outcomes, uploader
 * changes as JSONObject, realtime bytes tagged with an uploader id, and RTMP push results keyed by
 * URL.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import org.json.JSONObject;

public interface IStarLiveListener {
    void createChannelComplete(boolean result, String channelID);

    void initComplete(boolean result, String info);

    void onJoinOK(String channelID);

    void onJoinFailed(String reason);

    /**
     * 0 after a download stop, 1 after an upload stop.
     */
    void onStopOK(int reason);

    void onAddUploader(JSONObject info);

    void onRemoveUploader(JSONObject info);

    void onMembersUpdated(int count);

    /**
     * upId arrives here as a String, while StarLiveUserInfo keeps it as an int.
     */
    void onRevRealtimeData(byte[] data, String upId);

    void onActorLeave();

    void onError(String errMsg);

    void onChannelClosed();

    void onNetworkBad();

    void onPushRtmpOK(String url);

    void onPushRtmpFailed(String url);

    void onStopPushRtmpOK(String url);

    void onStopPushRtmpFailed(String url);

    void onPushStreamError(String reason);
}
