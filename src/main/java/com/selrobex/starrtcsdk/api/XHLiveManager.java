/*
 * Runs one Android live-broadcast session on top of SelroBexCore: it creates a live (a chatroom
 * and then a media channel), starts it as a broadcaster through a video pusher or watches it as
 * audience, switches roles, and relays chatroom messages, moderation and RTMP pushing. Each
 * request stores its callback in callbackMap under a string key, and the core's asynchronous
 * events, received by the two listeners that addListener registers, look that key up, complete the
 * callback and remove it. setContext, setRecorder and addListener must run before createLive,
 * startLive or watchLive. leaveLive ends a session, and clear detaches everything.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManager;
import com.selrobex.starrtcsdk.apiInterface.IXHLiveManagerListener;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.IStarVideoCallback;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance holds the whole session state in plain fields, which the core callbacks, the
 * public calls and the two Timer threads all read and write.
 */
@KeepMe
public class XHLiveManager implements IXHLiveManager, IXHRealtimeDataSender, IVideoSrcChooser {
    private final String TAG = "XHLiveManager";
    /**
     * Created lazily by getInstance. clear sets it back to null, so the next getInstance builds a
     * fresh manager that has no listener registered.
     */
    private static XHLiveManager instance;
    private Context theContext;
    /**
     * A new pusher is built on each startLive, including the restart inside a switch to
     * broadcaster. It is handed to stopVideoPush on leave and on every role change.
     */
    private StarVideoPusher pusher;

    /**
     * Must be set before startLive. Without it, startLive logs an error and returns without
     * calling its callback.
     */
    private IXHRecorder recorder;

    /**
     * Holds either a 16-char channel id, or a 32-char id made of the channel id followed by the
     * chatroom id. Every core call keys its business index on this value.
     */
    String theLiveID;
    /**
     * theChannelID and theChatroomID are set to null by onStopOK and chatroomStopOK during a
     * requested leave, and leaveLive completes only once both are null.
     */
    String theChannelID;
    String theChatroomID;
    /**
     * Kept from createLive until chatroomCreateOK, which reads the live type and name from it to
     * create the channel.
     */
    XHLiveItem createInfo;
    /**
     * Picks the broadcaster or audience branch in onJoinOK, onStopOK and the join-failure
     * handlers, and it is flipped by startLive, watchLive and both role changes.
     */
    Boolean isUploader = false;
    /**
     * True from a role change until the match timer fires. While it is set, onStopOK restarts in
     * the new role instead of reporting a stop, and initComplete skips the chatroom join.
     */
    AtomicBoolean isChanging = new AtomicBoolean(false);
    /**
     * isApplying and isInviteing make a side accept a reply only after it asked. The first
     * matching reply clears the flag, so a duplicate reply is dropped.
     */
    AtomicBoolean isApplying = new AtomicBoolean(false);
    AtomicBoolean isInviteing = new AtomicBoolean(false);
    /**
     * True for a 16-char id, which has no chatroom. It decides whether init and leave involve the
     * chatroom at all.
     */
    AtomicBoolean withoutChatroom = new AtomicBoolean(false);
    /**
     * Set to the failure reason by a join failure and reset by each onStopOK. Nothing in this
     * class reads it.
     */
    String lastError = "unknow error";
    /**
     * Changed only through setRtcMediaType, and read by startLive when it builds the pusher.
     */
    private XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    /**
     * Set by both role changes. While it is true, each uploader that onAddUploader reports is
     * recorded in tmpList and the match timer is restarted.
     */
    Boolean needMatch = false;
    IXHLiveManagerListener liveManagerListener;
    public Timer matchTimer;
    public TimerTask matchTimerTask;
    Timer onLineTimer;
    TimerTask onLineTimerTask;
    /**
     * Raw list of user-id strings seen during a role change. The match timer compares it with
     * liveUserInfos and then empties it.
     */
    ArrayList tmpList = new ArrayList();
    /**
     * Captured when the instance is built. clear sets it to null, after which any call that uses
     * core throws NullPointerException.
     */
    SelroBexCore core = SelroBexCore.getInstance();
    /**
     * Fixed keys are createLive, startLive, watchLive, leaveLive, changeToBroadcaster,
     * changeToAudience, pushRtmp and stopPushRtmp. Suffixed keys are "sendMessage"+index,
     * "muteMembers"+userId and "kickMember"+id. A key holds only one callback, so a second request
     * under the same key replaces the first before it completes.
     */
    Map<String, IXHResultCallback> callbackMap = new HashMap<>();
    /**
     * Guarded by synchronizing on the manager in the listener and timer code, because the match
     * timer removes entries from its own thread. onAddUploader treats index 0 as the big view.
     */
    ArrayList<StarLiveUserInfo> liveUserInfos = new ArrayList<>();
    /**
     * Both listener references are kept so clear can unregister exactly these objects from the
     * core.
     */
    private IStarLiveListener liveListener;
    private IStarIMChatroomListener chatroomListener;


    /**
     * The null check is not synchronized, so getInstance is meant to be called from a single
     * thread.
     */
    public static XHLiveManager getInstance() {
        if (instance == null) {
            instance = new XHLiveManager();
        }
        return instance;
    }

    private XHLiveManager() {
    }

    /**
     * Only the application context is kept, because it outlives any activity that passed ctx.
     * startLive needs it to build the pusher.
     */
    public void setContext(Context ctx) {
        theContext = ctx.getApplicationContext();
    }

    /**
     * Only one listener is kept. Calling this again replaces it and re-registers fresh core
     * listeners, because removeLiveAndChatroomListeners drops whatever was set before. This must
     * run before starting or watching a live, since every result arrives through the listeners
     * registered here.
     */
    @Override
    public void addListener(IXHLiveManagerListener listener) {
        liveManagerListener = listener;
        core.removeLiveAndChatroomListeners();
        core.addLiveListener(liveListener = new IStarLiveListener() {
            @Override
            public void onChannelClosed() {
                StarLog.d(TAG, "onChannelClosed ");
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        liveManagerListener.onLiveError(theLiveID, "Closed");
                    }

                    @Override
                    public void failed(String errMsg) {
                        StarLog.e(TAG, "channel closed and stop failed " + errMsg);
                    }
                });
            }

            @Override
            public void onMembersUpdated(int count) {
                StarLog.d(TAG, "onChannelClosed ");
                liveManagerListener.onMembersUpdated(count);
            }

            @Override
            public void onJoinOK(String channelID) {
                StarLog.d(TAG, "onJoinOK " + channelID);
                if (isUploader) {
                    if (callbackMap.containsKey("startLive")) {
                        callbackMap.get("startLive").success(channelID);
                        callbackMap.remove("startLive");
                    }
                    if (callbackMap.containsKey("changeToBroadcaster")) {
                        callbackMap.get("changeToBroadcaster").success(channelID);
                        callbackMap.remove("changeToBroadcaster");
                    }
                    // During a role change, adding self to tmpList keeps the broadcaster's own
                    // entry when the match timer prunes the list.
                    synchronized (XHLiveManager.this) {
                        if (isChanging.get()) {
                            tmpList.add(core.getSelfIdValue());
                        }
                        StarLiveUserInfo info = new StarLiveUserInfo();
                        info.upId = core.getDefaultKeepWatchId();
                        info.userId = core.getSelfIdValue();
                        liveUserInfos.add(info);
                    }
                    liveManagerListener.onActorJoined(theLiveID, core.getSelfIdValue());
                } else {
                    // Audience callbacks receive the live id they joined, with or without its
                    // chatroom half.
                    if (callbackMap.containsKey("watchLive")) {
                        callbackMap.get("watchLive").success(theLiveID);
                        callbackMap.remove("watchLive");
                    }
                    if (callbackMap.containsKey("changeToAudience")) {
                        callbackMap.get("changeToAudience").success(theLiveID);
                        callbackMap.remove("changeToAudience");
                    }
                }
            }

            @Override
            public void onAddUploader(JSONObject info) {
                StarLog.d(TAG, "onAddUploader " + info.toString());
                try {
                    String userid = info.getString("userId");
                    int upId = info.getInt("upId");
                    synchronized (XHLiveManager.this) {
                        // Each restart pushes the match back, so the timer fires 500 ms after the
                        // last uploader to arrive during the switch.
                        if (needMatch) {
                            tmpList.add(userid);
                            startMatchTimer();
                        }
                        for (int i = 0; i < liveUserInfos.size(); i++) {
                            if (liveUserInfos.get(i).userId.equals(userid)) {
                                attachPlayerView(userid, liveUserInfos.get(i).player, (i == 0));
                                return;
                            }
                        }
                        StarLiveUserInfo liveUserInfo = new StarLiveUserInfo();
                        liveUserInfo.upId = upId;
                        liveUserInfo.userId = userid;
                        liveUserInfos.add(liveUserInfo);
                    }
                    liveManagerListener.onActorJoined(theLiveID, userid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void createChannelComplete(boolean resultBool, String channelID) {
                StarLog.d(TAG, "createChannelComplete " + resultBool + channelID);
                if (resultBool) {
                    theChannelID = channelID;
                    if (!callbackMap.containsKey("createLive")) {
                        // theLiveID is assigned only when a createLive callback is waiting. With a
                        // null callback, the channel id is stored and nothing else happens.
                        return;
                    }
                    IXHResultCallback cb = callbackMap.get("createLive");
                    theLiveID = theChannelID + theChatroomID;
                    cb.success(theLiveID);
                } else {
                    if (!callbackMap.containsKey("createLive")) {
                        return;
                    }
                    callbackMap.get("createLive").failed(channelID);
                }
                callbackMap.remove("createLive");
            }

            @Override
            public void onRevRealtimeData(byte[] data, String fromID) {
                StarLog.d(TAG, "onRevRealtimeData " + data + fromID);
                // Delivers bytes sent from the other side by sendRealtimeData, together with the
                // sender's id.
                liveManagerListener.onReceiveRealtimeData(data, fromID);
            }

            @Override
            public void onNetworkBad() {
                StarLog.d(TAG, "onNetworkBad ");
            }

            @Override
            public void onStopOK(int LEAVED_REASON) {
                StarLog.d(TAG, "onStopOK ");
                if (isChanging.get()) {
                    if (isUploader) {
                        // startLive rebuilds the pusher. Because isChanging is still set,
                        // initComplete then goes straight to sendDirectMessageNoAck and skips joining
                        // the chatroom again.
                        startLive(theLiveID, null);
                    } else {
                        // An audience member reconnects to the same channel and index. The
                        // chatroom stays joined throughout the switch.
                        core.startVoipRoom(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
                    }
                } else {
                    if (callbackMap.containsKey("leaveLive")) {
                        theChannelID = null;
                        // Whichever of onStopOK and chatroomStopOK runs second sees the other id
                        // already null and completes the leave. The full clear then drops every
                        // other pending callback.
                        if (theChatroomID == null) {
                            callbackMap.get("leaveLive").success(null);
                            callbackMap.remove("leaveLive");
                            callbackMap.clear();
                        }
                    } else {
                        stopOnLineTimer();
                        if (LEAVED_REASON == 0) {
                            liveManagerListener.onLiveError(theLiveID, "ERROR_VDN_DISCONNECTED");
                        } else {
                            liveManagerListener.onLiveError(theLiveID, "ERROR_SRC_DISCONNECTED");
                        }
                    }
                    // Outside a role change the user list is emptied here. During a change, the
                    // match timer prunes it instead.
                    synchronized (XHLiveManager.this) {
                        liveUserInfos.clear();
                    }
                }
                lastError = "unknow error";
            }

            @Override
            public void onJoinFailed(String reason) {
                StarLog.e(TAG, "onJoinFailed " + reason);
                lastError = reason;
                isChanging.set(false);
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        String key;
                        if (isUploader) {
                            key = "startLive";
                            if (!callbackMap.containsKey("startLive")) return;
                        } else {
                            key = "watchLive";
                            if (!callbackMap.containsKey("watchLive")) return;
                        }
                        callbackMap.get(key).failed(reason);
                        callbackMap.remove(key);
                    }

                    @Override
                    public void failed(String errMsg) {
                        String str;
                        if (isUploader) {
                            str = "startLive onJoinFailed " + reason + "and stop failed ";
                        } else {
                            str = "watchLive onJoinFailed " + reason + "and stop failed";
                        }
                        StarLog.e(TAG, str + errMsg);
                    }
                });
            }

            @Override
            public void onRemoveUploader(JSONObject info) {
                StarLog.d(TAG, "onRemoveUploader " + info.toString());
                try {
                    String userid = info.getString("userId");
                    int upId = info.getInt("upId");
                    // The core is told to drop the departed uploader's stream before the local
                    // list entries and the app's actor list are updated.
                    SelroBexCore.getInstance().removeLiveUploader(BusinessIndexUtils.getIndex(theLiveID), userid, upId);
                    synchronized (XHLiveManager.this) {
                        for (int i = 0; i < liveUserInfos.size(); i++) {
                            if (liveUserInfos.get(i).userId.equals(userid)) {
                                liveUserInfos.remove(i);
                            }
                        }
                    }
                    liveManagerListener.onActorLeft(theLiveID, userid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void initComplete(boolean resultBool, String resultInfo) {
                StarLog.d(TAG, "initComplete " + resultBool + resultInfo);
                if (isChanging.get()) {
                    if (resultBool) {
                        core.sendDirectMessageNoAck(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
                    } else {
                        isChanging.set(false);
                        leaveLive(new IXHResultCallback() {
                            @Override
                            public void success(Object data) {
                                liveManagerListener.onLiveError(theLiveID, "INIT LIVE ERROR ON CHAGE TO UPLOADER");
                            }

                            @Override
                            public void failed(String errMsg) {
                                StarLog.e(TAG, "initComplete failed and stop failed " + errMsg);
                            }
                        });
                    }
                } else {
                    if (resultBool) {
                        if (withoutChatroom.get()) {
                            startConnectChannel();
                        } else {
                            core.joinChatRoom(theChatroomID);
                        }
                    } else {
                        // An init failure on a normal start only fails the startLive callback. No
                        // leaveLive runs, because nothing has been joined yet.
                        if (callbackMap.containsKey("startLive")) {
                            callbackMap.get("startLive").failed(resultInfo);
                            callbackMap.remove("startLive");
                        }
                    }
                }
            }

            @Override
            public void onActorLeave() {
                StarLog.d(TAG, "onActorLeave ");
            }

            @Override
            public void onError(final String errMsg) {
                StarLog.e(TAG, "onError " + errMsg);
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        liveManagerListener.onLiveError(theLiveID, errMsg);
                    }

                    @Override
                    public void failed(String stopErrMsg) {
                        StarLog.e(TAG, "onError and stop failed " + stopErrMsg);
                    }
                });
            }

            @Override
            public void onPushRtmpOK(String reason) {
                StarLog.d(TAG, "onPushRtmpOK " + reason);
                if (callbackMap.containsKey("pushRtmp")) {
                    callbackMap.get("pushRtmp").success(reason);
                    callbackMap.remove("pushRtmp");
                }
            }

            @Override
            public void onPushRtmpFailed(String reason) {
                StarLog.e(TAG, "onPushRtmpFailed " + reason);
                if (callbackMap.containsKey("pushRtmp")) {
                    callbackMap.get("pushRtmp").failed(reason);
                    callbackMap.remove("pushRtmp");
                } else {
                    onPushStreamError(reason);
                }
            }

            @Override
            public void onStopPushRtmpOK(String reason) {
                StarLog.d(TAG, "onStopPushRtmpOK " + reason);
                if (callbackMap.containsKey("stopPushRtmp")) {
                    callbackMap.get("stopPushRtmp").success(reason);
                    callbackMap.remove("stopPushRtmp");
                }
            }

            @Override
            public void onStopPushRtmpFailed(String reason) {
                StarLog.e(TAG, "onStopPushRtmpFailed " + reason);
                if (callbackMap.containsKey("stopPushRtmp")) {
                    callbackMap.get("stopPushRtmp").failed(reason);
                    callbackMap.remove("stopPushRtmp");
                }
            }

            @Override
            public void onPushStreamError(String reason) {
                StarLog.e(TAG, "onPushStreamError " + reason);
                liveManagerListener.onPushStreamError(reason);
            }
        });
        core.addChatroomListener(chatroomListener = new IStarIMChatroomListener() {
            // Mirrors the leave branch of onStopOK, completing the leave only when the channel
            // half is already cleared.
            @Override
            public void chatroomStopOK() {
                StarLog.d(TAG, "chatroomStopOK ");
                theChatroomID = null;
                if (theChannelID == null) {
                    if (callbackMap.containsKey("leaveLive")) {
                        callbackMap.get("leaveLive").success(null);
                        callbackMap.remove("leaveLive");
                        callbackMap.clear();
                    }
                }
            }

            @Override
            public void sendMessageSuccess(int msgID) {
                StarLog.d(TAG, "sendMessageSuccess " + msgID);
                String key = "sendMessage" + msgID;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).success(msgID);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void chatroomGetNewMsg(XHIMMessage msg) {
                StarLog.d(TAG, "chatroomGetNewMsg " + msg.contentData);
                liveManagerListener.onReceivedMessage(msg);
            }

            @Override
            public void chatroomCreateFailed(String reason) {
                StarLog.e(TAG, "chatroomCreateFailed " + reason);
                if (callbackMap.containsKey("createLive")) {
                    callbackMap.get("createLive").failed(reason);
                    callbackMap.remove("createLive");
                }
            }

            @Override
            public void chatroomCreateOK(String chatroomID, int type) {
                StarLog.d(TAG, "chatroomCreateOK " + chatroomID);
                theChatroomID = chatroomID;
                core.createLiveRoom(theChatroomID, createInfo.getLiveType(), 0, createInfo.getLiveName());
            }

            @Override
            public void chatroomBanToSendMsgFailed(String id, int time, String reason) {
                StarLog.e(TAG, "chatroomBanToSendMsgFailed " + id + time);
                String key = "muteMembers" + id;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).failed(reason);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void chatroomJoinFailed(String chatroomID, String reason) {
                StarLog.e(TAG, "chatroomJoinFailed " + reason);
                lastError = reason;
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        String key;
                        if (isUploader) {
                            key = "startLive";
                            if (!callbackMap.containsKey("startLive")) return;
                        } else {
                            key = "watchLive";
                            if (!callbackMap.containsKey("watchLive")) return;
                        }
                        callbackMap.get(key).failed(reason);
                        callbackMap.remove(key);
                    }

                    @Override
                    public void failed(String errMsg) {
                        String str;
                        if (isUploader) {
                            str = "startLive chatroomJoinFailed ";
                        } else {
                            str = "watchLive chatroomJoinFailed ";
                        }
                        StarLog.e(TAG, str + reason + "and stop failed " + errMsg);
                    }
                });
            }

            @Override
            public void onChatroomNotice() {
            }

            @Override
            public void sendMessageFailed(int msgID) {
                StarLog.e(TAG, "sendMessageFailed " + msgID);
                String key = "sendMessage" + msgID;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).failed("" + msgID);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void chatroomGetNewPrivateMsg(XHIMMessage msg) {
                StarLog.d(TAG, "chatroomGetNewPrivateMsg " + msg.contentData);
                liveManagerListener.onReceivePrivateMessage(msg);
            }

            @Override
            public void chatRoomErr(final String errMsg) {
                StarLog.e(TAG, "chatRoomErr " + errMsg);
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        liveManagerListener.onLiveError(theLiveID, errMsg);
                    }

                    @Override
                    public void failed(String stopErrMsg) {
                        StarLog.e(TAG, "chatRoomErr and stop failed " + stopErrMsg);
                    }
                });
            }

            @Override
            public void chatroomJoinOK(String chatroomID, int time) {
                StarLog.d(TAG, "chatroomJoinOK " + chatroomID);
                startConnectChannel();
            }

            @Override
            public void onChatroomNotice(String chatroomID, String message) {
            }

            @Override
            public void chatroomKickedOut() {
                StarLog.d(TAG, "chatroomKickedOut ");
                leaveLive(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {
                        liveManagerListener.onSelfKicked();
                    }

                    @Override
                    public void failed(String errMsg) {
                        StarLog.e(TAG, "chatroomKickedOut failed " + errMsg);
                    }
                });
            }

            @Override
            public void chatroomSendMsgBanned(int singleTime) {
                StarLog.d(TAG, "chatroomSendMsgBanned " + singleTime);
                liveManagerListener.onSelfMuted(singleTime);
            }

            @Override
            public void onChatroomNotice(String chatroomID) {
            }

            @Override
            public void chatroomBanToSendMsgOK(String id, int time) {
                StarLog.d(TAG, "chatroomBanToSendMsgOK " + id + time);
                String key = "muteMembers" + id;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).success(time);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void chatroomKickOutFailed(String chatroomID, String reason) {
                StarLog.e(TAG, "chatroomKickOutFailed " + chatroomID + reason);
                String key = "kickMember" + chatroomID;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).failed(reason);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void chatroomKickOutOK(String chatroomID) {
                StarLog.d(TAG, "chatroomKickOutOK " + chatroomID);
                String key = "kickMember" + chatroomID;
                if (callbackMap.containsKey(key)) {
                    callbackMap.get(key).success(chatroomID);
                    callbackMap.remove(key);
                }
            }

            @Override
            public void revControlMessage(String fromId, int controlType) {
                StarLog.d(TAG, "revControlMessage " + fromId + controlType);
                switch (controlType) {
                    case 2000:
                        liveManagerListener.onApplyBroadcast(theLiveID, fromId);
                        break;
                    case 2002:
                        // An accepted application only notifies the applicant. This handler does
                        // not start a switch; the app has to call changeToBroadcaster itself.
                        if (!isApplying.get()) {
                            return;
                        }
                        isApplying.set(false);
                        liveManagerListener.onApplyResponsed(theLiveID, XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept);
                        break;
                    case 2004:
                        if (!isApplying.get()) {
                            return;
                        }
                        isApplying.set(false);
                        liveManagerListener.onApplyResponsed(theLiveID, XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                        break;
                    case 2100:
                        liveManagerListener.onInviteBroadcast(theLiveID, fromId);
                        break;
                    case 2102:
                        if (!isInviteing.get()) {
                            return;
                        }
                        isInviteing.set(false);
                        // An accepted invitation marks the invitee as an uploader in the core and
                        // sends it 2104. The invitee handles 2104 by switching to broadcaster with
                        // no callback.
                        core.setUploader(fromId);
                        core.sendChatRoomMessageByCode(fromId, theChatroomID, 2104);
                        liveManagerListener.onInviteResponsed(theLiveID, XHConstants.XHLiveJoinResult.XHLiveJoinResult_accept);
                        break;
                    case 2106:
                        if (!isInviteing.get()) {
                            return;
                        }
                        isInviteing.set(false);
                        liveManagerListener.onInviteResponsed(theLiveID, XHConstants.XHLiveJoinResult.XHLiveJoinResult_refuse);
                        break;
                    case 2104:
                        changeToBroadcaster(null);
                        break;
                    case 2200:
                        // A command to step down is ignored by members who are not broadcasting.
                        if (!isUploader) {
                            return;
                        }
                        changeToAudience(null);
                        liveManagerListener.onCommandToStopPlay(theLiveID);
                        break;
                }
            }

            @Override
            public void getRoomOnlineNumber(String chatroomID, int online) {
                StarLog.d(TAG, "getRoomOnlineNumber " + chatroomID + online);
                // The listener is checked for null because clear sets it to null. Counts for any
                // chatroom other than the current one are dropped.
                if (liveManagerListener != null && chatroomID.equals(theChatroomID)) {
                    liveManagerListener.onMembersUpdated(online);
                }
            }
        });
    }

    @Override
    public void clear() {
        instance = null;
        if (liveManagerListener != null) {
            liveManagerListener = null;
        }
        stopOnLineTimer();
        stopMatchTimer();
        core.removeLiveListener(liveListener);
        core.removeChatroomListener(chatroomListener);
        core = null;
        callbackMap.clear();
        callbackMap = null;
        liveUserInfos.clear();
        liveUserInfos = null;
    }

    @Override
    public void createLive(XHLiveItem liveItem, IXHResultCallback callback) {
        StarLog.d(TAG, "createLive " + liveItem.getLiveName());
        isUploader = true;
        createInfo = liveItem;
        if (callback != null) {
            callbackMap.put("createLive", callback);
        }
        XHConstants.XHChatroomType levelEnum = XHConstants.XHChatroomType.XHChatroomTypePublic;
        switch (liveItem.getLiveType()) {
            case XHLiveTypeLoginPublic:
            case XHLiveTypeLoginSpecify:
                levelEnum = XHConstants.XHChatroomType.XHChatroomTypeLogin;
                break;
            default:
                break;
        }
        core.createChatRoom(liveItem.getLiveName(), levelEnum.ordinal());
    }

    @Override
    public void startLive(String liveID, final IXHResultCallback cb) {
        if (null == recorder) {
            StarLog.e(TAG, "startLive error : recoder is null");
            return;
        }
        StarLog.d(TAG, "startLive " + liveID);
        if (liveID.length() == 16) {
            theLiveID = liveID;
            theChatroomID = null;
            theChannelID = liveID;
            withoutChatroom.set(true);
            StarLog.d(TAG, "startLive " + theChannelID + "|" + theChatroomID);
        } else if (liveID.length() == 32) {
            theLiveID = liveID;
            theChannelID = liveID.substring(0, 16);
            theChatroomID = liveID.substring(16, 32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "startLive " + theChannelID + "|" + theChatroomID);
        } else {
            if (cb != null) {
                cb.failed("liveID invalid");
            }
            return;
        }
        isUploader = true;
        if (cb != null) {
            callbackMap.put("startLive", cb);
        }
        // Global settings are applied before the pusher is built, so setRtcMediaType must be
        // called before startLive to affect this session.
        core.applyGlobalSettings(mediaTypeEnum);
        pusher = new StarVideoPusher(theContext, new StarAudioConfig(SelroBexCore.audioBitRate), SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LIVE", mediaTypeEnum, BusinessIndexUtils.getIndex(theLiveID));
        pusher.setRecorder(recorder);
        core.startVideoPush(pusher);
    }


    /**
     * A broadcaster opens its channel with sendDirectMessageNoAck and an audience member joins
     * with startVoipRoom, both on the same index and channel. The online poll is then restarted,
     * which leaves only one poll running.
     */
    final void startConnectChannel() {
        if (isUploader) {
            core.sendDirectMessageNoAck(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
        } else {
            core.startVoipRoom(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
        }
        stopOnLineTimer();
        onLineTimer = new Timer();
        // Polls the chatroom's online member count
        onLineTimerTask = new TimerTask() {
            @Override
            public void run() {
                SelroBexCore.getInstance().queryRoomOnlineNumber(theChatroomID);
            }
        };
        // The first query runs after 1 s and then repeats every 5 s, until leaveLive, an
        // unrequested stop or clear cancels it.
        onLineTimer.schedule(onLineTimerTask, 1000, 5000);
    }

    @Override
    public void watchLive(String liveID, final IXHResultCallback cb) {
        StarLog.d(TAG, "watchLive " + liveID);
        if (liveID.length() == 16) {
            theLiveID = liveID;
            theChatroomID = null;
            theChannelID = liveID;
            withoutChatroom.set(true);
            StarLog.d(TAG, "startLive " + theChannelID + "|" + theChatroomID);
        } else if (liveID.length() == 32) {
            theLiveID = liveID;
            theChannelID = liveID.substring(0, 16);
            theChatroomID = liveID.substring(16, 32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "watchLive " + theChannelID + "|" + theChatroomID);
        } else {
            if (cb != null) {
                cb.failed("liveID invalid");
            }
            return;
        }
        isUploader = false;
        if (cb != null) {
            callbackMap.put("watchLive", cb);
        }
        if (withoutChatroom.get()) {
            startConnectChannel();
        } else {
            core.joinChatRoom(theChatroomID);
        }
    }

    @Override
    public void attachPlayerView(final String userId, final StarPlayer player, final Boolean isBig) {
        StarLog.d(TAG, "attachPlayerView " + userId + " isBig=" + isBig);
        if (userId.isEmpty() || player == null) {
            return;
        }
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onReady() {
                for (int i = 0; i < liveUserInfos.size(); i++) {
                    if (userId.equals(liveUserInfos.get(i).userId)) {
                        liveUserInfos.get(i).player = player;
                        core.addLiveUser(BusinessIndexUtils.getIndex(theLiveID), player, userId, liveUserInfos.get(i).upId);
                        if (isBig) {
                            core.setBigVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
                        } else {
                            core.setSmallVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /**
     * leaveLive is used both by the public API and internally by every error path, and the
     * internal callers attach their own callback. stopVideoPush runs before the index is removed,
     * because it still looks up the live by theLiveID.
     */
    @Override
    public void leaveLive(final IXHResultCallback callback) {
        StarLog.d(TAG, "leaveLive " + theLiveID);
        if (callback != null) {
            callbackMap.put("leaveLive", callback);
        } else {
            // A placeholder callback makes sure onStopOK and chatroomStopOK still treat this stop
            // as requested, instead of reporting a disconnect error.
            callbackMap.put("leaveLive", new IXHResultCallback() {
                @Override
                public void success(Object data) {
                }

                @Override
                public void failed(String errMsg) {
                }
            });
        }
        // Both branches stop the push. Only a live with a chatroom also quits it, so its leave
        // completes on the later of onStopOK and chatroomStopOK.
        if (withoutChatroom.get()) {
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
        } else {
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
            core.quitChatRoom();
        }
        BusinessIndexUtils.removeIndex(theLiveID);
        stopOnLineTimer();
    }

    @Override
    public void changeToAudience(IXHResultCallback callback) {
        StarLog.d(TAG, "layDownMic ");
        if (callback != null) {
            callbackMap.put("changeToAudience", callback);
        }
        isUploader = false;
        isChanging.set(true);
        needMatch = true;
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
    }

    @Override
    public void changeToBroadcaster(IXHResultCallback callback) {
        StarLog.d(TAG, "pickUpMic ");
        if (callback != null) {
            callbackMap.put("changeToBroadcaster", callback);
        }
        isUploader = true;
        isChanging.set(true);
        needMatch = true;
        core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
    }

    @Override
    public void changeToBig(String playerID) {
        StarLog.d(TAG, "changeToBig ");
        for (int i = 0; i < liveUserInfos.size(); i++) {
            if (liveUserInfos.get(i).userId.equals(playerID)) {
                core.setBigVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
            }
        }
    }

    @Override
    public void changeToSmall(String playerID) {
        StarLog.d(TAG, "changeToSmall ");
        for (int i = 0; i < liveUserInfos.size(); i++) {
            if (liveUserInfos.get(i).userId.equals(playerID)) {
                core.setSmallVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
            }
        }
    }

    @Override
    public void switchCamera() {
        SelroBexCore.getInstance().switchCameraNext();
    }

    @Override
    public void switchCamera(int cameraId) {
        SelroBexCore.getInstance().switchCamera2(cameraId);
    }

    @Override
    public void applyToBroadcaster(String reason) {
        StarLog.d(TAG, "pickUpMic " + reason);
        isApplying.set(true);
        core.sendChatRoomMessageByCode(reason, theChatroomID, 2000);
    }

    @Override
    public void agreeApplyToBroadcaster(String userID) {
        StarLog.d(TAG, "agreeApplyToBroadcaster " + userID);
        core.setUploader(userID);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2002);
    }

    @Override
    public void refuseApplyToBroadcaster(String userID) {
        StarLog.d(TAG, "refuseApplyToBroadcaster " + userID);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2004);
    }

    @Override
    public void inviteToBroadcaster(String userID) {
        StarLog.d(TAG, "inviteToBroadcaster " + userID);
        isInviteing.set(true);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2100);
    }

    @Override
    public void agreeInviteToBroadcaster(String userID) {
        StarLog.d(TAG, "agreeInviteToBroadcaster " + userID);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2102);
    }

    @Override
    public void refuseInviteToBroadcaster(String userID) {
        StarLog.d(TAG, "refuseInviteToBroadcaster " + userID);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2106);
    }

    @Override
    public void commandToAudience(String userID) {
        StarLog.d(TAG, "commandToAudience " + userID);
        core.sendChatRoomMessageByCode(userID, theChatroomID, 2200);
    }

    @Override
    public void pushRtmp(String liveID, IXHResultCallback callback) {
        StarLog.d(TAG, "pushRtmp " + liveID);
        if (callback != null) {
            callbackMap.put("pushRtmp", callback);
        }
        core.pushRtmp(liveID);
    }

    @Override
    public void stopPushRtmp(IXHResultCallback callback) {
        StarLog.d(TAG, "stopPushRtmp ");
        if (callback != null) {
            callbackMap.put("stopPushRtmp", callback);
        }
        core.stopPushRtmp();
    }

    @Override
    public void setNullVideo(Boolean useBG) {
        core.setNullVideo(BusinessIndexUtils.getIndex(theLiveID), useBG);
    }

    @Override
    public void setAudioEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicAudioEnable " + enable);
        // The Boolean is mapped to 1 or 0 for the core.
        core.setRuntimeAudioEnable(enable ? 1 : 0);
    }

    @Override
    public void setVideoEnable(Boolean enable) {
        StarLog.d(TAG, "setDynamicVideoEnable " + enable);
        core.setRuntimeVideoEnable(enable ? 1 : 0);
    }

    @Override
    public void sendRealtimeData(byte[] data) {
        // The full array length is sent. Receivers get it through onRevRealtimeData and
        // onReceiveRealtimeData.
        core.insertRealtimeData(BusinessIndexUtils.getIndex(theLiveID), data, data.length);
    }

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum typeEnum) {
        this.mediaTypeEnum = typeEnum;
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        pusher.resetRecorder(recorder);
    }

    @Override
    public XHIMMessage sendMessage(String msg, final IXHResultCallback cb) {
        StarLog.d(TAG, "sendMessage " + msg);
        if (cb != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndex(), cb);
        }
        return core.sendChatRoomText(theChatroomID, msg);
    }

    @Override
    public XHIMMessage sendPrivateMessage(String msg, String targetId, final IXHResultCallback cb) {
        StarLog.d(TAG, "sendPrivateMessage " + msg);
        if (cb != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getMsgIndex(), cb);
        }
        return core.sendRoomMessage(targetId, theChatroomID, msg);
    }

    @Override
    public void muteMember(String userID, int dis, IXHResultCallback callback) {
        StarLog.d(TAG, "muteMember " + theChatroomID + "," + userID + "," + dis);
        if (callback != null) {
            callbackMap.put("muteMembers" + userID, callback);
        }
        core.banToSendMessage(userID, dis);
    }

    @Override
    public void unMuteMember(String userID, IXHResultCallback callback) {
        StarLog.d(TAG, "unMuteMember " + theChatroomID + "," + userID);
        if (callback != null) {
            // A zero-second ban lifts the mute; its result arrives like a mute's.
            callbackMap.put("muteMembers" + userID, callback);
        }
        core.banToSendMessage(userID, 0);
    }

    @Override
    public void kickMember(String userID, IXHResultCallback callback) {
        StarLog.d(TAG, "kickMember " + theChatroomID + "," + userID);
        if (callback != null) {
            callbackMap.put("kickMember" + userID, callback);
        }
        core.kickOutUser(userID);
    }

    @Override
    public void queryList(String hashStr, String lastTime, IXHResultCallback callback) {
        StarLog.d(TAG, "queryList ");
        core.queryList(hashStr, lastTime, callback);
    }

    @Override
    public void saveToList(String hashStr, int ts, String coverUrl, String extData, IXHResultCallback callback) {
        StarLog.d(TAG, "saveToList ");
        String id = coverUrl.substring(16);
        core.saveToChatroomList(hashStr, ts, id, extData, callback);
    }

    @Override
    public void deleteFromList(String hashStr, int ts, String coverUrl, IXHResultCallback callback) {
        // Takes the id from index 16 on, the same way saveToList does.
        StarLog.d(TAG, "deleteFromList :" + coverUrl);
        String id = coverUrl.substring(16);
        core.deleteFromChatroomList(hashStr, ts, id, callback);
    }


    /** Cancels the online-count poll, if one runs. */
    private void stopOnLineTimer() {
        if (onLineTimer != null) {
            // Both the timer thread and its task are cancelled. The fields are then set to null,
            // so calling this again does nothing.
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
    }

    /** Cancels the uploader match, if one runs. */
    private void stopMatchTimer() {
        if (matchTimer != null) {
            matchTimer.cancel();
            matchTimer = null;
            matchTimerTask.cancel();
            matchTimerTask = null;
        }
    }

    final void startMatchTimer() {
        // The prune is debounced: every call cancels the pending run and schedules a new one. The
        // run executes on the Timer's own thread. Example: liveUserInfos [A, B, C] with tmpList
        // [A, C] removes B, reports onActorLeft for B, and ends the role change.
        if (!needMatch) return;
        stopMatchTimer();
        matchTimer = new Timer();
        matchTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Clearing both flags here is the only place a role change ends successfully.
                isChanging.set(false);
                needMatch = false;
                synchronized (XHLiveManager.this) {
                    //清除参与者列表中不在本次匹配列表里的人
                    for (int i = liveUserInfos.size() - 1; i >= 0; i--) {
                        boolean isEnd = true;
                        for (int j = 0; j < tmpList.size(); j++) {
                            if (((StarLiveUserInfo) liveUserInfos.get(i)).userId.equals(tmpList.get(j))) {
                                isEnd = false;
                                break;
                            }
                        }
                        if (isEnd) {
                            StarLiveUserInfo startLiveUserInfo = liveUserInfos.remove(i);
                            liveManagerListener.onActorLeft(theLiveID, startLiveUserInfo.userId);
                        }
                    }
                    tmpList.clear();
                }
            }
        };
        // Runs once, 500 ms after the most recent restart.
        matchTimer.schedule(matchTimerTask, 500);
    }
}
