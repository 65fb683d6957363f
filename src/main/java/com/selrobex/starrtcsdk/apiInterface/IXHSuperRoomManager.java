/*
 * Contract for a super room. It mirrors most of IXHLiveManager: create, join and leave, attach and
 * resize players, chat and moderation, RTMP relay, media and camera switches, realtime data and
 * recorder setup. It has no role switching with apply or invite handshakes. Async results come
 * through IXHResultCallback, and room events come through the IXHSuperRoomManagerListener given to
 * addListener.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHSuperRoomItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;

public interface IXHSuperRoomManager {
    void addListener(IXHSuperRoomManagerListener listener);

    void createSuperRoom(XHSuperRoomItem item, IXHResultCallback callback);

    void joinSuperRoom(String liveID, IXHResultCallback callback);

    XHIMMessage sendMessage(String msg, IXHResultCallback callback);

    XHIMMessage sendPrivateMessage(String msg, String toID, IXHResultCallback callback);

    void leaveSuperRoom(IXHResultCallback callback);

    /**
     * pickUpMic and layDownMic take the place that changeToBroadcaster and changeToAudience hold
     * in IXHLiveManager, with no apply or invite step.
     */
    void pickUpMic(IXHResultCallback callback);

    void layDownMic(IXHResultCallback callback);

    void attachPlayerView(String userID, StarPlayer player, Boolean isBig);

    void changeToBig(String userID);

    void changeToSmall(String userID);

    void queryList(String listName, String filter, IXHResultCallback callback);

    /**
     * This interface has no deleteFromList, so entries saved through it cannot be removed through
     * it.
     */
    void saveToList(String listName, int type, String liveID, String data, IXHResultCallback callback);

    void muteMember(String userID, int seconds, IXHResultCallback callback);

    void unMuteMember(String userID, IXHResultCallback callback);

    void kickMember(String userID, IXHResultCallback callback);

    void commandToAudience(String userID);

    void stopPushRtmp(IXHResultCallback callback);

    void pushRtmp(String rtmpUrl, IXHResultCallback callback);

    void setAudioEnable(Boolean enable);

    void setVideoEnable(Boolean enable);

    void switchCamera(int cameraId);

    void switchCamera();

    void sendRealtimeData(byte[] data);

    void setRecorder(IXHRecorder recorder);

    void resetRecorder(IXHRecorder recorder);

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type);

    void clear();
}
