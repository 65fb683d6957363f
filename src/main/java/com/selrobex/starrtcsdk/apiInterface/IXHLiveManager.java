/*
 * Contract for taking part in a live: register listeners, create, start, watch and leave a live,
 * switch between audience and broadcaster with apply and invite requests, and control camera and
 * media. It also covers RTMP relay, realtime data, chat, member moderation and saved lists. Calls
 * that can fail report through an IXHResultCallback. Events caused by other users arrive on the
 * IXHLiveManagerListener given to addListener.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.api.XHConstants;
import com.selrobex.starrtcsdk.api.XHLiveItem;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;

public interface IXHLiveManager {
    void addListener(IXHLiveManagerListener listener);

    void clear();

    void createLive(XHLiveItem liveItem, IXHResultCallback callback);

    void startLive(String liveID, IXHResultCallback callback);

    void watchLive(String liveID, IXHResultCallback callback);

    /**
     * isBig is a boxed Boolean, so the signature accepts null where a primitive could not.
     */
    void attachPlayerView(String userID, StarPlayer player, Boolean isBig);

    void leaveLive(IXHResultCallback callback);

    void changeToAudience(IXHResultCallback callback);

    void changeToBroadcaster(IXHResultCallback callback);

    void changeToBig(String userID);

    void changeToSmall(String userID);

    void switchCamera();

    void switchCamera(int cameraId);

    /**
     * The apply, invite and command methods from here take no callback and return nothing, so any
     * answer reaches the caller only through listener events.
     */
    void applyToBroadcaster(String toID);

    void agreeApplyToBroadcaster(String userID);

    void refuseApplyToBroadcaster(String userID);

    void inviteToBroadcaster(String userID);

    void agreeInviteToBroadcaster(String userID);

    void refuseInviteToBroadcaster(String userID);

    void commandToAudience(String userID);

    void pushRtmp(String rtmpUrl, IXHResultCallback callback);

    void stopPushRtmp(IXHResultCallback callback);

    void setNullVideo(Boolean useBG);

    void setAudioEnable(Boolean enable);

    void setVideoEnable(Boolean enable);

    void sendRealtimeData(byte[] data);

    void setRecorder(IXHRecorder recorder);

    void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type);

    void resetRecorder(IXHRecorder recorder);

    /**
     * Both send methods return an XHIMMessage and also take a callback, so the caller gets a
     * message object from the call itself and a result through the callback.
     */
    XHIMMessage sendMessage(String msg, IXHResultCallback callback);

    XHIMMessage sendPrivateMessage(String msg, String toID, IXHResultCallback callback);

    void muteMember(String userID, int seconds, IXHResultCallback callback);

    void unMuteMember(String userID, IXHResultCallback callback);

    void kickMember(String userID, IXHResultCallback callback);

    void queryList(String listName, String filter, IXHResultCallback callback);

    /**
     * saveToList and deleteFromList both name an entry by listName, an int type and liveID;
     * saveToList adds a data string.
     */
    void saveToList(String listName, int type, String liveID, String data, IXHResultCallback callback);

    void deleteFromList(String listName, int type, String liveID, IXHResultCallback callback);
}
