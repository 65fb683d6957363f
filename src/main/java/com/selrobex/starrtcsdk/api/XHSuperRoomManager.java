/*
 * Runs one shared manager for a "super room": a chatroom paired with a live channel, on top of
 * SelroBexCore. It handles creating, joining and leaving the room, picking up and laying down the
 * mic, moderation, messaging and RTMP relay. Each public request stores its IXHResultCallback in
 * callbackMap under a string key, either a fixed name or a prefix plus a message or member ID, and
 * then issues a core request. The two inner listeners receive the core's asynchronous results,
 * look up the key, complete the callback and remove it. Joining goes chatroom first, then channel
 * through startConnectChannel, which also starts an online-count poll. Leaving finishes only once
 * both the channel stop and the chatroom stop have arrived.
 */
package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHRealtimeDataSender;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManager;
import com.selrobex.starrtcsdk.apiInterface.IXHSuperRoomManagerListener;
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
 * All room state lives on this one instance. It is shared between caller threads, core callbacks
 * and the threads of two java.util.Timer objects, and only the uploader list and tmpList are
 * guarded by the monitor on this object.
 */
@KeepMe
public class XHSuperRoomManager implements IXHRealtimeDataSender, IXHSuperRoomManager, IVideoSrcChooser {

    /**
     * Built lazily by getInstance and set back to null by clear, so the next getInstance after a
     * clear builds a fresh manager.
     */
    private static XHSuperRoomManager instance;
    private final String TAG = "XHSuperRoomManager";
    /**
     * Callback of the latest pickUpMic or layDownMic request. It is kept even when that request
     * returns as busy, so the opposite action can be replayed with it once the running change
     * completes.
     */
    IXHResultCallback currentCallback;
    /**
     * Must be set through setRecorder before pickUpMic, which hands it to each new pusher.
     */
    private IXHRecorder recorder;
    /**
     * Replaced by every successful pickUpMic, and passed to stopVideoPush when leaving.
     */
    private StarVideoPusher pusher;

    private XHSuperRoomManager() {
        // core is taken once here. clear sets it to null, so a cleared instance cannot be used
        // again.
        core = SelroBexCore.getInstance();
        callbackMap = new HashMap<>();
        liveUserInfos = new ArrayList<>();
    }

    private Context theContext;

    /**
     * Returns the shared manager, creating it on the first call or after clear.
     */
    public static XHSuperRoomManager getInstance() {
        if (instance == null) {
            instance = new XHSuperRoomManager();
        }
        return instance;
    }

    /******************************************函数调用接口*********************************************************************************************************************************/

    /* 初始化，需要传入context
     */
    public void setContext(Context context) {
        // Keeps the application context so the stored reference outlives any activity passed in.
        theContext = context.getApplicationContext();
    }

    @Override
    public void addListener(IXHSuperRoomManagerListener listener) {
        // Only this method registers liveListener and chatroomListener with the core, so no
        // request made later gets its result until it has run. Most handlers call
        // superRoomManagerListener without a null check, so the listener given here should not be
        // null.
        superRoomManagerListener = listener;
        core.removeLiveAndChatroomListeners();
        core.addLiveListener(liveListener);
        core.addChatroomListener(chatroomListener);
    }

    /* 创建超级群，每个接口函数都可以传入Callback，创建成功回调传入liveID
     */
    @Override
    public void createSuperRoom(XHSuperRoomItem createInfo, IXHResultCallback callback) {
        StarLog.d(TAG, "createLive " + createInfo.getSuperRoomName());
        // The creator is marked as uploader, so leaveSuperRoom refuses until layDownMic has run.
        isUploader = true;
        this.createInfo = createInfo;
        // One slot per key: a second create before the first completes overwrites the stored
        // callback.
        if (callback != null) {
            callbackMap.put("createLive", callback);
        }
        // The switch has no default. Only the two Login room types map to a login chatroom, and
        // every other type keeps the public type.
        XHConstants.XHChatroomType type = XHConstants.XHChatroomType.XHChatroomTypePublic;
        switch (createInfo.getSuperRoomType()) {
            case XHSuperRoomTypeLoginPublic:
            case XHSuperRoomTypeLoginSpecify:
                type = XHConstants.XHChatroomType.XHChatroomTypeLogin;
                break;
        }
        // Creation takes two steps. chatroomCreateOK records the chatroom ID and asks the core for
        // the channel, then createChannelComplete joins the channel ID and chatroom ID into the
        // live ID.
        core.createChatRoom(createInfo.getSuperRoomName(), type.ordinal());
    }

    /* 16位直播间ID不带聊天室，32位直播间ID由16位频道ID和16位聊天室ID组成
     */
    @Override
    public void joinSuperRoom(String liveID, IXHResultCallback callback) {
        StarLog.d(TAG, "joinSuperRoom " + liveID);
        // Example: a 32-character ID splits into characters 0–15 as the channel and 16–31 as the
        // chatroom. A 16-character ID is the channel alone, with no chatroom.
        if (liveID.length() == 16) {
            theLiveID = liveID;
            theChatroomID = null;
            theChannelID = liveID;
            // withoutChatroom decides the later branches in initComplete and leaveSuperRoom.
            withoutChatroom.set(true);
            StarLog.d(TAG, "joinSuperRoom " + theChannelID + "|" + theChatroomID);
        } else if (liveID.length() == 32) {
            theLiveID = liveID;
            theChannelID = theLiveID.substring(0, 16);
            theChatroomID = theLiveID.substring(16, 32);
            withoutChatroom.set(false);
            StarLog.d(TAG, "joinSuperRoom " + theChannelID + "|" + theChatroomID);
        } else {
            if (callback != null) {
                callback.failed("liveID invalid");
            }
            return;
        }
        // Joining makes this client audience. onJoinOK and onJoinFailed branch on this flag to
        // tell a join from a mic pick-up.
        isUploader = false;
        StarLog.d(TAG, " add joinSuperRoom callback");
        if (callback != null) {
            callbackMap.put("joinSuperRoom", callback);
        }
        // Without a chatroom the channel is connected directly. Otherwise chatroomJoinOK calls
        // startConnectChannel after the chatroom join succeeds.
        if (withoutChatroom.get()) {
            startConnectChannel();
        } else {
            core.joinChatRoom(theChatroomID);
        }
    }

    /* 发送文字消息，发送结果通过传入的callback返回
     */
    @Override
    public XHIMMessage sendMessage(String msg, IXHResultCallback callback) {
        StarLog.d(TAG, "sendMessage " + msg);
        if (callback != null) {
            // The key takes the ID from getNextMsgId before the send. sendMessageSuccess and
            // sendMessageFailed look up "sendMessage" plus their tmpId, so ID 7 gives the key
            // "sendMessage7".
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getNextMsgId(), callback);
        }
        XHIMMessage message = core.sendChatRoomText(theChatroomID, msg);
        return message;
    }

    /* 发送私聊文字消息，发送结果通过传入的callback返回
     */
    @Override
    public XHIMMessage sendPrivateMessage(String msg, String userID, IXHResultCallback callback) {
        StarLog.d(TAG, "sendPrivateMessage " + msg);
        if (callback != null) {
            callbackMap.put("sendMessage" + StarIMMessageBuilder.getNextMsgId(), callback);
        }
        // Sent to userID inside the current chatroom. It uses the same key scheme, so its result
        // comes back through the same two handlers as a room message.
        XHIMMessage message = core.sendRoomMessage(userID, theChatroomID, msg);
        return message;
    }


    /* 离开超级群
     */
    @Override
    public void leaveSuperRoom(IXHResultCallback callback) {
        StarLog.d(TAG, "leaveSuperRoom " + theLiveID);
        // When not in a room, leaving succeeds at once.
        if (theLiveID == null) {
            if (callback != null) {
                callback.success(null);
            }
            return;
        }
        // An uploader has to lay down the mic first. The request fails, and no stop is issued.
        if (isUploader) {
            String error = "You must call 'layDownMic' before 'leaveSuperRoom'!";
            StarLog.e(TAG, error);
            if (callback != null) {
                callback.failed(error);
            }
            return;
        }
        // The online-count poll is stopped here because the chatroom is being left.
        if (onLineTimer != null) {
            StarLog.d(TAG, "onLineTimer stop!");
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
        // A no-op callback is stored when none is given. onStopOK and chatroomStopOK detect a
        // leave in progress only by the "leaveSuperRoom" key, and without it onStopOK would report
        // the stop as a disconnect error.
        if (callback != null) {
            callbackMap.put("leaveSuperRoom", callback);
        } else {
            callbackMap.put("leaveSuperRoom", new IXHResultCallback() {
                @Override
                public void success(Object data) {
                }

                @Override
                public void failed(String errMsg) {
                }
            });
        }
        // Whichever stop arrives second completes the leave. onStopOK clears the channel ID and
        // finishes if the chatroom ID is already null, and chatroomStopOK does the reverse. In a
        // 16-character room the chatroom ID is null from the join, so onStopOK alone finishes the
        // leave.
        if (withoutChatroom.get()) {
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
        } else {
            core.stopVideoPush(BusinessIndexUtils.getIndex(theLiveID), pusher);
            core.quitChatRoom();
        }
        BusinessIndexUtils.releaseIndex(theLiveID);
    }

    /* 推流上麦
     */
    @Override
    public void pickUpMic(IXHResultCallback callback) {
        // Without a recorder the call returns, and the callback is never invoked.
        if(recorder == null){
            StarLog.e(TAG, "pickUpMic error: recorder is null");
            return;
        }
        StarLog.d(TAG, "pickUpMic ");
        // currentState records the latest intent (0 for pick up, 1 for lay down) even if the
        // checks below return. For example, if layDownMic is called while a pick-up is busy, state
        // becomes 1, and onJoinOK then sees 1 and calls layDownMic.
        currentState = 0;
        this.currentCallback = callback;
        if (isChanging.get()) {
            StarLog.d(TAG, "pickUpMic busy!");
            return;
        }
        // An existing uploader returns here without completing the callback.
        if (isUploader) {
            StarLog.d(TAG, "pickUpMic is woking!");
            return;
        }
        // Both flags are set before the push starts. They are reset by onJoinOK, onJoinFailed,
        // onError, or an initComplete failure.
        isUploader = true;
        isChanging.set(true);
        StarLog.d(TAG, "3isChanging:" + isChanging.get());
        // While needMatch is true, onAddUploader collects user IDs into tmpList and starts the
        // match timer, which drops uploader entries that were not seen again.
        needMatch = true;
        StarLog.d(TAG, "pickUpMic " + theLiveID);
        if (callback != null) {
            callbackMap.put("pickUpMic", callback);
        }
        // The global settings for the media type are applied before the pusher is built with the
        // same type and this room's index.
        core.applyGlobalSettings(mediaTypeEnum);
        pusher = new StarVideoPusher(theContext, new StarAudioConfig(SelroBexCore.audioBitRate),
                SelroBexCore.cropTypeEnum, "PUSHER_TYPE_LIVE", mediaTypeEnum, BusinessIndexUtils.getIndex(theLiveID));
        pusher.setRecorder(recorder);
        core.startVideoPush(pusher);
    }

    /* 下麦
     */
    @Override
    public void layDownMic(IXHResultCallback callback) {
        StarLog.d(TAG, "layDownMic ");
        // Mirrors pickUpMic. The request is recorded first, then it is refused if busy or already
        // audience.
        currentState = 1;
        this.currentCallback = callback;
        if (isChanging.get()) {
            StarLog.d(TAG, "layDownMic busy!");
            return;
        }
        if (!isUploader) {
            StarLog.d(TAG, "layDownMic is woking!");
            return;
        }
        isUploader = false;
        isChanging.set(true);
        StarLog.d(TAG, "4isChanging:" + isChanging.get());
        needMatch = true;
        if (callback != null) {
            callbackMap.put("layDownMic", callback);
        }
        // onStopOK, seeing isChanging set, completes this request and replays a pick-up if one was
        // requested meanwhile.
        core.stopVideoPusher(BusinessIndexUtils.getIndex(theLiveID));
    }

    /* 设置大小画面
     */
    @Override
    public void attachPlayerView(String userID, StarPlayer player, Boolean isBig) {
        StarLog.d(TAG, "attachPlayerView " + userID + " isBig=" + isBig);
        // An empty userID or a null player is ignored.
        if (userID.isEmpty() || player == null) {
            return;
        }
        // Binding waits until the player reports ready. Only a user already in liveUserInfos is
        // bound, and only the first matching entry. The stored player is reused when that user is
        // added again.
        player.addCallback(new IStarVideoCallback() {
            @Override
            public void onReady() {
                for (int i = 0; i < liveUserInfos.size(); i++) {
                    if (userID.equals(liveUserInfos.get(i).userId)) {
                        liveUserInfos.get(i).player = player;
                        core.addLiveUser(BusinessIndexUtils.getIndex(theLiveID), player, userID, liveUserInfos.get(i).upId);
                        // isBig picks the big or small stream for that user's upId.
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
            public void onError(int i) {

            }
        });
    }

    /* 放大其他人的画面
     */
    @Override
    public void changeToBig(String userID) {
        StarLog.d(TAG, "changeToBig ");
        // Every entry with that userID is switched, and an unknown user changes nothing.
        for (int i = 0; i < liveUserInfos.size(); i++) {
            if (liveUserInfos.get(i).userId.equals(userID)) {
                core.setBigVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
            }
        }
    }

    /* 缩小其他人的画面
     */
    @Override
    public void changeToSmall(String userID) {
        StarLog.d(TAG, "changeToSmall ");
        for (int i = 0; i < liveUserInfos.size(); i++) {
            if (liveUserInfos.get(i).userId.equals(userID)) {
                core.setSmallVideo(BusinessIndexUtils.getIndex(theLiveID), liveUserInfos.get(i).upId);
            }
        }
    }

    /* 查询列表
     */
    @Override
    public void queryList(String listName, String order, IXHResultCallback callback) {
        StarLog.d(TAG, "queryList ");
        core.queryList(listName, order, callback);
    }

    /* 保存到列表，liveID的后16位为聊天室ID
     */
    @Override
    public void saveToList(String listName, int palmNum, String liveID, String value, IXHResultCallback callback) {
        StarLog.d(TAG, "saveToList ");
        // For a 32-character ID this yields the chatroom part. An ID shorter than 16 characters
        // throws StringIndexOutOfBoundsException.
        String chatroomID = liveID.substring(16);
        core.saveToChatroomList(listName, palmNum, chatroomID, value, callback);
    }

    /*  禁言
     */
    @Override
    public void muteMember(String chatroomID, int muteMinute, IXHResultCallback callback) {
        StarLog.d(TAG, "muteMember " + theChatroomID + "," + chatroomID + "," + muteMinute);
        if (callback != null) {
            // The callback fires only if chatroomBanToSendMsgOK or chatroomBanToSendMsgFailed
            // reports a userId equal to the value passed as chatroomID.
            callbackMap.put("muteMembers" + chatroomID, callback);
        }
        core.banToSendMessage(chatroomID, muteMinute);
    }

    /*  取消禁言
     */
    @Override
    public void unMuteMember(String chatroomID, IXHResultCallback callback) {
        StarLog.d(TAG, "unMuteMember " + theChatroomID + "," + chatroomID);
        // Mute and unmute for the same value share one key, so a pending callback for it is
        // replaced by the newer call.
        if (callback != null) {
            // A zero-second ban lifts the mute; its result arrives like a mute's.
            callbackMap.put("muteMembers" + chatroomID, callback);
        }
        core.banToSendMessage(chatroomID, 0);
    }

    /*  踢人
     */
    @Override
    public void kickMember(String chatroomID, IXHResultCallback callback) {
        StarLog.d(TAG, "kickMember " + theChatroomID + "," + chatroomID);
        if (callback != null) {
            // Matched by chatroomKickOutOK or chatroomKickOutFailed through "kickMember" plus the
            // reported userId.
            callbackMap.put("kickMember" + chatroomID, callback);
        }
        core.kickOutUser(chatroomID);
    }

    /*  控制消息，通知所有连麦者自动下麦
     */
    @Override
    public void commandToAudience(String stopCommand) {
        StarLog.d(TAG, "commandToAudience " + stopCommand);
        // Code 2200 is the one revControlMessage acts on: a receiver that is uploading lays down
        // its mic.
        core.sendChatRoomMessageByCode(stopCommand, theChatroomID, 2200);
    }

    @Override
    public void stopPushRtmp(IXHResultCallback callback) {
        StarLog.d(TAG, "stopPushRtmp ");
        if (callback != null) {
            // One slot. onStopPushRtmpOK or onStopPushRtmpFailed completes it.
            callbackMap.put("stopPushRtmp", callback);
        }
        core.stopPushRtmp();
    }

    @Override
    public void pushRtmp(String rtmpUrl, IXHResultCallback callback) {
        StarLog.d(TAG, "pushRtmp " + rtmpUrl);
        if (callback != null) {
            // One slot. If a push failure arrives with no pending request, onPushRtmpFailed treats
            // it as a stream error instead.
            callbackMap.put("pushRtmp", callback);
        }
        core.pushRtmp(rtmpUrl);
    }

    /*  开关音频上传
     */
    @Override
    public void setAudioEnable(Boolean isOn) {
        StarLog.d(TAG, "setDynamicAudioEnable " + isOn);
        // The Boolean is unboxed, so passing null throws NullPointerException.
        core.setRuntimeAudioEnable(isOn ? 1 : 0);
    }

    /*  开关图像上传
     */
    @Override
    public void setVideoEnable(Boolean isOn) {
        StarLog.d(TAG, "setDynamicVideoEnable " + isOn);
        core.setRuntimeVideoEnable(isOn ? 1 : 0);
    }

    /*  切换前后摄
     */
    @Override
    public void switchCamera(int frontOrRear) {
        // frontOrRear is passed to the core unchanged.
        SelroBexCore.getInstance().switchCamera2(frontOrRear);
    }

    /*  切换摄像头
     */
    @Override
    public void switchCamera() {
        SelroBexCore.getInstance().switchCameraNext();
    }

    @Override
    public void sendRealtimeData(byte[] data) {
        // The whole array is sent, its length used as the size. The index comes from the current
        // live ID.
        core.insertRealtimeData(BusinessIndexUtils.getIndex(theLiveID), data, data.length);
    }

    /*  设置录制器，上麦前必须设置
     */
    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        // Must follow a pickUpMic, because the recorder is handed to the current pusher.
        this.recorder = recorder;
        pusher.resetRecorder(recorder);
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum type) {
        // Takes effect at the next pickUpMic, which applies it and builds the pusher with it.
        this.mediaTypeEnum = type;
    }

    @Override
    public void clear() {
        // After this runs, core, callbackMap and liveUserInfos are null, so any later call on this
        // object fails. Callers must fetch a new manager from getInstance.
        instance = null;
        if (superRoomManagerListener != null) {
            superRoomManagerListener = null;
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
        if (recorder != null) {
            recorder = null;
        }
        if (pusher != null) {
            pusher = null;
        }
    }

    /*  发送方法回调给UI层
     */
    IXHSuperRoomManagerListener superRoomManagerListener;
    /**
     * The channel ID plus the chatroom ID, or the channel ID alone. It is null while not in a
     * room, which leaveSuperRoom treats as nothing to leave.
     */
    String theLiveID;
    String theChatroomID;
    /**
     * Set to null by onStopOK during a leave, which tells chatroomStopOK the channel side has
     * finished.
     */
    String theChannelID;
    Boolean isUploader = false;
    /**
     * True from the start of pickUpMic or layDownMic until the core confirms or fails the change.
     * While it is true, both methods return busy.
     */
    AtomicBoolean isChanging = new AtomicBoolean(false);
    AtomicBoolean withoutChatroom = new AtomicBoolean(false);
    /**
     * -1 means no request is pending, 0 means pick up and 1 means lay down. Completion handlers
     * replay the opposite action when it differs.
     */
    int currentState = -1;
    /**
     * Written on join failures and reset after each non-change stop.
     */
    String lastError = "unknow error";
    private XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
    /**
     * Opens a match window, which startMatchTimer's task closes.
     */
    Boolean needMatch = false;
    /**
     * User IDs seen during the current match window. It is guarded by this object's monitor
     * together with liveUserInfos.
     */
    ArrayList<String> tmpList = new ArrayList<>();
    SelroBexCore core;
    /**
     * Keys are fixed names such as "createLive", "joinSuperRoom", "pickUpMic", "layDownMic",
     * "leaveSuperRoom", "pushRtmp", "stopPushRtmp" and "reportAfterExitChatroom". Others are the
     * prefixes "sendMessage", "muteMembers" and "kickMember" plus an ID.
     */
    Map<String, IXHResultCallback> callbackMap;
    XHSuperRoomItem createInfo;
    /**
     * One entry per known uploader with its userId, upId and bound player. The first entry is
     * shown big when onAddUploader re-attaches a returning user.
     */
    ArrayList<StarLiveUserInfo> liveUserInfos;
    /**
     * Polls the room's online count. It is cancelled on leave, on an unexpected stop, on clear, or
     * by itself once no chatroom is set.
     */
    Timer onLineTimer;
    /**
     * Set and cleared together with onLineTimer.
     */
    TimerTask onLineTimerTask;
    /**
     * A one-shot 500 ms task that ends a match window.
     */
    public Timer matchTimer;
    public TimerTask matchTimerTask;
    /**
     * Handles channel, stream and RTMP events from the core, completing the pending callbacks in
     * callbackMap.
     */
    IStarLiveListener liveListener = new IStarLiveListener() {
        @Override
        public void createChannelComplete(boolean result, String memo) {
            StarLog.d(TAG, "createChannelComplete " + result + memo);
            // On success memo carries the new channel ID. The live ID is the channel ID followed
            // by the chatroom ID from chatroomCreateOK, which is the form joinSuperRoom splits
            // back.
            if (result) {
                theChannelID = memo;
                // With no pending create, it returns before the remove.
                if (!callbackMap.containsKey("createLive")) {
                    return;
                }
                IXHResultCallback callback = callbackMap.get("createLive");
                theLiveID = theChannelID + theChatroomID;
                callback.success(theLiveID);
            } else {
                if (!callbackMap.containsKey("createLive")) {
                    return;
                }
                IXHResultCallback callback = callbackMap.get("createLive");
                callback.failed(memo);
            }
            callbackMap.remove("createLive");
        }

        @Override
        public void onChannelClosed() {
            StarLog.d(TAG, "onChannelClosed ");
            // A closed channel is reported as the error "Closed".
            superRoomManagerListener.onSuperRoomError(theLiveID, "Closed");
        }

        @Override
        public void onAddUploader(JSONObject jsonObject) {
            StarLog.d(TAG, "onAddUploader " + jsonObject.toString());
            // The monitor serialises this with onRemoveUploader, onJoinOK and the match task over
            // liveUserInfos and tmpList.
            synchronized (XHSuperRoomManager.this) {
                try {
                    String dStreamID = jsonObject.getString("userId");
                    int dstIndexID = jsonObject.getInt("upId");
                    // During a match window, each announced uploader is recorded as still present,
                    // and the 500 ms check is restarted.
                    if (needMatch) {
                        tmpList.add(dStreamID);
                        startMatchTimer();
                    }
                    // A known user is re-attached with its stored player, big if it is the first
                    // entry. onActorJoined is not raised again. A null stored player makes
                    // attachPlayerView return.
                    for (int i = 0; i < liveUserInfos.size(); i++) {
                        if (liveUserInfos.get(i).userId.equals(dStreamID)) {
                            attachPlayerView(dStreamID, liveUserInfos.get(i).player, i == 0);
                            return;
                        }
                    }
                    // A new uploader is appended and reported. Its view is bound later through
                    // attachPlayerView.
                    StarLiveUserInfo liveUserInfo = new StarLiveUserInfo();
                    liveUserInfo.upId = dstIndexID;
                    liveUserInfo.userId = dStreamID;
                    liveUserInfos.add(liveUserInfo);
                    superRoomManagerListener.onActorJoined(theLiveID, dStreamID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRemoveUploader(JSONObject jsonObject) {
            StarLog.d(TAG, "onRemoveUploader " + jsonObject.toString());
            synchronized (XHSuperRoomManager.this) {
                try {
                    String dStreamID = jsonObject.getString("userId");
                    int dstIndexID = jsonObject.getInt("upId");
                    // The core drops the uploader's stream before the local entry is removed and
                    // the UI told.
                    SelroBexCore.getInstance().removeLiveUploader(BusinessIndexUtils.getIndex(theLiveID), dStreamID, dstIndexID);
                    for (int i = 0; i < liveUserInfos.size(); i++) {
                        if (liveUserInfos.get(i).userId.equals(dStreamID)) {
                            liveUserInfos.remove(i);
                        }
                    }
                    superRoomManagerListener.onActorLeft(theLiveID, dStreamID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void initComplete(boolean result, String memo) {
            StarLog.d(TAG, "initComplete " + result + memo);
            // During a mic change, success sends the channel ID as a direct message. Failure
            // reverts to audience, ends the change and reports an error without completing the
            // pickUpMic callback.
            if (isChanging.get()) {
                if (result) {
                    core.sendDirectMessageNoAck(BusinessIndexUtils.getIndex(theLiveID), theChannelID);
                } else {
                    isUploader = false;
                    isChanging.set(false);
                    StarLog.d(TAG, "12isChanging:" + isChanging.get());
                    superRoomManagerListener.onSuperRoomError(theLiveID, "INIT LIVE ERROR ON CHAGE TO UPLOADER");
                }
                return;
            }
            // Outside a change, success continues the join: channel directly without a chatroom,
            // otherwise the chatroom first. Failure only fails a pending pickUpMic.
            if (result) {
                if (withoutChatroom.get()) {
                    startConnectChannel();
                } else {
                    core.joinChatRoom(theChatroomID);
                }
            } else {
                if (callbackMap.containsKey("pickUpMic")) {
                    IXHResultCallback callback = callbackMap.get("pickUpMic");
                    callback.failed(memo);
                    callbackMap.remove("pickUpMic");
                }
            }
        }

        @Override
        public void onNetworkBad() {
            StarLog.d(TAG, "onNetworkBad ");
        }

        @Override
        public void onStopOK(int code) {
            StarLog.d(TAG, "onStopOK " + code);
            // A stop during a mic change means the lay-down finished. It reports the room's ID.
            if (isChanging.get()) {
                if (callbackMap.containsKey("layDownMic")) {
                    IXHResultCallback callback = callbackMap.get("layDownMic");
                    callback.success(theLiveID);
                    callbackMap.remove("layDownMic");
                }
                isChanging.set(false);
                StarLog.d(TAG, "1isChanging:" + isChanging.get());
                if (currentState == 0) {
                    StarLog.d(TAG, "currentState no match ! now pickUp.");
                    pickUpMic(currentCallback);
                } else {
                    currentState = -1;
                    currentCallback = null;
                }
                return;
            } else if (callbackMap.containsKey("leaveSuperRoom")) {
                theChannelID = null;
                if (theChatroomID == null) {
                    theLiveID = null;
                    IXHResultCallback callback = callbackMap.get("leaveSuperRoom");
                    callback.success(null);
                    callbackMap.remove("leaveSuperRoom");
                    callbackMap.clear();
                }
            } else {
                // A stop that is neither a change nor a leave is a disconnect. Polling stops, and
                // code 0 is reported as ERROR_VDN_DISCONNECTED while any other code is reported as
                // ERROR_SRC_DISCONNECTED.
                StarLog.d(TAG, "error and stop!");
                if (onLineTimer != null) {
                    StarLog.d(TAG, "onLineTimer stop!");
                    onLineTimer.cancel();
                    onLineTimerTask.cancel();
                    onLineTimer = null;
                    onLineTimerTask = null;
                }
                if (code == 0) {
                    superRoomManagerListener.onSuperRoomError(theLiveID, "ERROR_VDN_DISCONNECTED");
                } else {
                    superRoomManagerListener.onSuperRoomError(theLiveID, "ERROR_SRC_DISCONNECTED");
                }
            }
            // Every stop outside a mic change empties the uploader list. The change branch
            // returned above, so it keeps the list.
            synchronized (XHSuperRoomManager.this) {
                liveUserInfos.clear();
            }
            lastError = "unknow error";
        }

        @Override
        public void onActorLeave() {
            StarLog.d(TAG, "onActorLeave ");
        }

        @Override
        public void onError(String memo) {
            StarLog.e(TAG, "onError " + memo);
            // Any pending mic request is failed. During a change, isUploader is reset to false.
            // The change flag is always cleared, so a new pickUpMic or layDownMic is accepted
            // afterwards.
            if (callbackMap.containsKey("layDownMic")) {
                IXHResultCallback callback = callbackMap.get("layDownMic");
                callback.failed(memo);
                callbackMap.remove("layDownMic");
            }
            if (callbackMap.containsKey("pickUpMic")) {
                IXHResultCallback callback = callbackMap.get("pickUpMic");
                callback.failed(memo);
                callbackMap.remove("pickUpMic");
            }
            if (isChanging.get()) {
                isUploader = false;
            }
            isChanging.set(false);
            superRoomManagerListener.onSuperRoomError(theLiveID, memo);
            StarLog.d(TAG, "8isChanging:" + isChanging.get());
        }

        @Override
        public void onMembersUpdated(int numOfMember) {
            StarLog.d(TAG, "onMemberUpdate ");
            superRoomManagerListener.onMembersUpdated(numOfMember);
        }

        @Override
        public void onRevRealtimeData(byte[] data, String streamId) {
            StarLog.d(TAG, "onRevRealtimeData " + data + streamId);
            superRoomManagerListener.onReceiveRealtimeData(data, streamId);
        }

        @Override
        public void onJoinFailed(String userId) {
            StarLog.e(TAG, "onJoinFailed " + userId);
            // As uploader this is a failed pick-up: its callback fails and both flags reset so the
            // mic can be tried again. As audience it is a failed join, handled only when a join
            // callback is pending.
            lastError = userId;
            if (isUploader) {
                if (callbackMap.containsKey("pickUpMic")) {
                    IXHResultCallback callback = callbackMap.get("pickUpMic");
                    callback.failed(userId);
                    callbackMap.remove("pickUpMic");
                }
                isUploader = false;
                isChanging.set(false);
            } else {
                if (callbackMap.containsKey("joinSuperRoom")) {
                    // With a chatroom joined, the failure is reported only after the chatroom has
                    // been quit. chatroomStopOK runs this callback, which clears all three IDs
                    // before failing the join. Without a chatroom, the failure is reported at once
                    // and the quit is still issued.
                    if (theChatroomID != null) {
                        // 退出聊天室后再上报加入失败
                        callbackMap.put("reportAfterExitChatroom", new IXHResultCallback() {
                            @Override
                            public void success(Object data) {
                                StarLog.d(TAG, " exit chatroom ok ! report join failed!");
                                theChatroomID = null;
                                theChannelID = null;
                                theLiveID = null;
                                if (callbackMap.containsKey("joinSuperRoom")) {
                                    IXHResultCallback rtn = callbackMap.get("joinSuperRoom");
                                    rtn.failed(userId);
                                    callbackMap.remove("joinSuperRoom");
                                    StarLog.d(TAG, " remove joinSuperRoom callback");
                                }
                            }

                            @Override
                            public void failed(String errMsg) {
                                StarLog.e(TAG, " exit chatroom failed");
                            }
                        });
                    } else {
                        theChannelID = null;
                        theLiveID = null;
                        IXHResultCallback rtn = callbackMap.get("joinSuperRoom");
                        rtn.failed(userId);
                        callbackMap.remove("joinSuperRoom");
                        StarLog.d(TAG, " remove joinSuperRoom callback");
                    }
                    StarLog.d(TAG, " channel connect failed and exit chatroom");
                    // The chatroom quit is issued in both cases. When a chatroom was joined,
                    // chatroomStopOK then runs the stored report.
                    core.quitChatRoom();
                }
            }
            StarLog.d(TAG, "10isChanging:" + isChanging.get());
        }

        @Override
        public void onJoinOK(String userId) {
            StarLog.d(TAG, "onJoinOK " + userId + " uploader " + isUploader + " isChanging " + isChanging);
            if (isUploader) {
                // During a pick-up the user's own ID joins tmpList, so the match task keeps this
                // user's entry.
                if (isChanging.get()) {
                    synchronized (XHSuperRoomManager.this) {
                        tmpList.add(core.getSelfIdValue());
                    }
                }
                if (callbackMap.containsKey("pickUpMic")) {
                    IXHResultCallback callback = callbackMap.get("pickUpMic");
                    callback.success(userId);
                    callbackMap.remove("pickUpMic");
                    isChanging.set(false);
                    StarLog.d(TAG, "2isChanging:" + isChanging.get());
                    // A lay-down requested during the pick-up is replayed now with its stored
                    // callback.
                    if (currentState == 1) {
                        StarLog.d(TAG, "currentState no match ! now laydown.");
                        layDownMic(currentCallback);
                    } else {
                        currentState = -1;
                        currentCallback = null;
                    }
                } else {
                    StarLog.d(TAG, "pickUpMic callback is null");
                }
                // The user's own entry is added and reported even when no pickUpMic callback was
                // pending. Its upId is the core's default keep-watch ID.
                StarLiveUserInfo liveUserInfo = new StarLiveUserInfo();
                liveUserInfo.upId = core.getDefaultKeepWatchId();
                liveUserInfo.userId = core.getSelfIdValue();
                synchronized (XHSuperRoomManager.this) {
                    liveUserInfos.add(liveUserInfo);
                }
                superRoomManagerListener.onActorJoined(theLiveID, core.getSelfIdValue());
            } else {
                // As audience, the channel join completes joinSuperRoom with the full live ID.
                if (callbackMap.containsKey("joinSuperRoom")) {
                    IXHResultCallback callback = callbackMap.get("joinSuperRoom");
                    callback.success(theLiveID);
                    callbackMap.remove("joinSuperRoom");
                    StarLog.d(TAG, " remove joinSuperRoom callback");
                } else {
                    StarLog.d(TAG, "joinSuperRoom callback is null");
                }
            }
        }

        @Override
        public void onPushRtmpOK(String rtmpUrl) {
            StarLog.d(TAG, "onPushRtmpOK " + rtmpUrl);
            if (callbackMap.containsKey("pushRtmp")) {
                IXHResultCallback callback = callbackMap.get("pushRtmp");
                callback.success(rtmpUrl);
                callbackMap.remove("pushRtmp");
            }
        }

        @Override
        public void onPushRtmpFailed(String rtmpUrl) {
            StarLog.d(TAG, "onPushRtmpFailed " + rtmpUrl);
            if (callbackMap.containsKey("pushRtmp")) {
                IXHResultCallback callback = callbackMap.get("pushRtmp");
                callback.failed(rtmpUrl);
                callbackMap.remove("pushRtmp");
            } else {
                // A push failure with no pending pushRtmp request is forwarded as a stream error.
                onPushStreamError(rtmpUrl);
            }
        }

        @Override
        public void onStopPushRtmpOK(String rtmpUrl) {
            StarLog.d(TAG, "onStopPushRtmpOK " + rtmpUrl);
            if (callbackMap.containsKey("stopPushRtmp")) {
                IXHResultCallback callback = callbackMap.get("stopPushRtmp");
                callback.success(rtmpUrl);
                callbackMap.remove("stopPushRtmp");
            }
        }

        @Override
        public void onStopPushRtmpFailed(String rtmpUrl) {
            StarLog.d(TAG, "onStopPushRtmpFailed " + rtmpUrl);
            if (callbackMap.containsKey("stopPushRtmp")) {
                IXHResultCallback callback = callbackMap.get("stopPushRtmp");
                callback.failed(rtmpUrl);
                callbackMap.remove("stopPushRtmp");
            }
        }

        @Override
        public void onPushStreamError(String rtmpUrl) {
            StarLog.e(TAG, "onPushStreamError " + rtmpUrl);
            superRoomManagerListener.onPushStreamError(rtmpUrl);
        }
    };
    /**
     * Handles chatroom results and messages: it completes keyed callbacks and forwards messages
     * and moderation events to the UI.
     */
    IStarIMChatroomListener chatroomListener = new IStarIMChatroomListener() {
        @Override
        public void getRoomOnlineNumber(String chatroomID, int count) {
            StarLog.d(TAG, "getRoomOnlineNumber " + chatroomID + count);
            if (superRoomManagerListener != null) {
                // Counts for any other chatroom are ignored.
                if (chatroomID.equals(theChatroomID)) {
                    superRoomManagerListener.onMembersUpdated(count);
                }
            }
        }

        @Override
        public void revControlMessage(String fromUserId, int command) {
            StarLog.d(TAG, "revControlMessage " + fromUserId + command);
            // Only code 2200 from an uploader's point of view has an effect: the mic is laid down
            // with a no-op callback, and the UI is told to stop playing.
            if (command == 2200 && isUploader) {
                StarLog.d(TAG, "6isChanging:" + isChanging.get());
                layDownMic(new IXHResultCallback() {
                    @Override
                    public void success(Object data) {

                    }

                    @Override
                    public void failed(String errMsg) {

                    }
                });
                superRoomManagerListener.onCommandToStopPlay(theLiveID);
            }
        }

        @Override
        public void chatroomBanToSendMsgOK(String userId, int muteSec) {
            StarLog.d(TAG, "chatroomBanToSendMsgOK " + userId + "," + muteSec);
            // Matched against the key stored by muteMember or unMuteMember. The success value is
            // the reported muteSec.
            String key = "muteMembers" + userId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.success(muteSec);
                callbackMap.remove(key);
            }
        }

        @Override
        public void chatroomBanToSendMsgFailed(String userId, int muteSec, String errorMsg) {
            StarLog.e(TAG, "chatroomBanToSendMsgFailed " + userId + "," + muteSec);
            String key = "muteMembers" + userId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.failed(errorMsg);
                callbackMap.remove(key);
            }
        }

        @Override
        public void chatroomKickOutOK(String userId) {
            StarLog.d(TAG, "chatroomKickOutOK " + userId);
            String key = "kickMember" + userId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.success(userId);
                callbackMap.remove(key);
            }
        }

        @Override
        public void chatroomKickOutFailed(String userId, String errMsg) {
            StarLog.e(TAG, "chatroomKickOutFailed " + userId + errMsg);
            String key = "kickMember" + userId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.failed(errMsg);
                callbackMap.remove(key);
            }
        }

        @Override
        public void chatroomKickedOut() {
            StarLog.d(TAG, "chatroomKickedOut ");
            // The UI hears onSelfKicked only when the leave succeeds. An uploader's leave fails on
            // the mic check, and that failure is only logged.
            leaveSuperRoom(new IXHResultCallback() {
                @Override
                public void success(Object data) {
                    superRoomManagerListener.onSelfKicked();
                }

                @Override
                public void failed(String errMsg) {
                    StarLog.e(TAG, "chatroomKickedOut failed " + errMsg);
                }
            });
        }

        @Override
        public void chatroomSendMsgBanned(int muteSec) {
            StarLog.d(TAG, "chatroomSendMsgBanned " + muteSec);
            superRoomManagerListener.onSelfMuted(muteSec);
        }

        @Override
        public void chatroomJoinOK(String chatroomID, int status) {
            StarLog.d(TAG, "chatroomJoinOK " + chatroomID);
            // The second step of a join with a chatroom: the channel is connected only after the
            // chatroom join succeeds.
            startConnectChannel();
        }

        @Override
        public void chatroomStopOK() {
            StarLog.d(TAG, "chatroomStopOK " + this);
            // A pending join-failure report takes priority. It runs and returns, leaving any leave
            // state untouched.
            if (callbackMap.containsKey("reportAfterExitChatroom")) {
                IXHResultCallback callback = callbackMap.get("reportAfterExitChatroom");
                callback.success(null);
                callbackMap.remove("reportAfterExitChatroom");
                StarLog.d(TAG, " exit chatroom ok!");
                return;
            }
            // On a leave, this completes it when onStopOK has already cleared the channel ID.
            // Otherwise onStopOK finishes it later.
            theChatroomID = null;
            if (theChannelID == null) {
                if (callbackMap.containsKey("leaveSuperRoom")) {
                    theLiveID = null;
                    IXHResultCallback callback = callbackMap.get("leaveSuperRoom");
                    callback.success(null);
                    callbackMap.remove("leaveSuperRoom");
                    callbackMap.clear();
                }
            }
        }

        @Override
        public void chatroomGetNewMsg(XHIMMessage xhimMessage) {
            StarLog.d(TAG, "chatroomGetNewMsg " + xhimMessage.contentData);
            superRoomManagerListener.onReceivedMessage(xhimMessage);
        }

        @Override
        public void sendMessageSuccess(int tmpId) {
            StarLog.d(TAG, "sendMessageSuccess " + tmpId);
            String key = "sendMessage" + tmpId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.success(tmpId);
                callbackMap.remove(key);
            }
        }

        @Override
        public void sendMessageFailed(int tmpId) {
            StarLog.e(TAG, "sendMessageFailed " + tmpId);
            String key = "sendMessage" + tmpId;
            if (callbackMap.containsKey(key)) {
                IXHResultCallback callback = callbackMap.get(key);
                callback.failed(tmpId + "");
                callbackMap.remove(key);
            }
        }

        @Override
        public void chatroomJoinFailed(String chatroomID, String errMsg) {
            StarLog.e(TAG, "chatroomJoinFailed " + errMsg);
            lastError = errMsg;
            // With a join pending, all three IDs are cleared before failing it. Without one, only
            // lastError changes.
            if (callbackMap.containsKey("joinSuperRoom")) {
                theChatroomID = null;
                theChannelID = null;
                theLiveID = null;
                IXHResultCallback callback = callbackMap.get("joinSuperRoom");
                callback.failed(errMsg);
                callbackMap.remove("joinSuperRoom");
                StarLog.d(TAG, " remove joinSuperRoom callback");
            }
        }

        @Override
        public void chatroomGetNewPrivateMsg(XHIMMessage xhimMessage) {
            StarLog.d(TAG, "chatroomGetNewPrivateMsg " + xhimMessage.contentData);
            superRoomManagerListener.onReceivePrivateMessage(xhimMessage);
        }

        @Override
        public void chatroomCreateFailed(String errMsg) {
            StarLog.e(TAG, "chatroomCreateFailed " + errMsg);
            // A chatroom creation failure fails the pending create. No channel is then requested.
            if (callbackMap.containsKey("createLive")) {
                IXHResultCallback callback = callbackMap.get("createLive");
                callback.failed(errMsg);
                callbackMap.remove("createLive");
            }
        }

        @Override
        public void chatRoomErr(String errMsg) {

            StarLog.e(TAG, "chatRoomErr " + errMsg);
            superRoomManagerListener.onSuperRoomError(theLiveID, errMsg);
        }

        @Override
        public void chatroomCreateOK(String chatroomID, int status) {
            StarLog.d(TAG, "chatroomCreateOK " + chatroomID);
            // createInfo comes from createSuperRoom and must still be set. The channel result
            // arrives in createChannelComplete.
            theChatroomID = chatroomID;
            core.createSuperRoom(theChatroomID, createInfo.getSuperRoomType(), 0, createInfo.getSuperRoomName());
        }

        @Override
        public void onChatroomNotice() {

        }

        @Override
        public void onChatroomNotice(String message) {

        }

        @Override
        public void onChatroomNotice(String fromId, String message) {

        }
    };


    /** Cancels the online-count poll, if one runs. */
    private void stopOnLineTimer() {
        // Both objects are cancelled and cleared, so a later start begins from none.
        if (onLineTimer != null) {
            onLineTimer.cancel();
            onLineTimerTask.cancel();
            onLineTimer = null;
            onLineTimerTask = null;
        }
    }

    /** Cancels the uploader match, if one runs. */
    private void stopMatchTimer() {
        // Both are cancelled and cleared, so startMatchTimer can restart the countdown.
        if (matchTimer != null) {
            matchTimer.cancel();
            matchTimer = null;
            matchTimerTask.cancel();
            matchTimerTask = null;
        }
    }

    final void startConnectChannel() {
        // Connects to the channel with this room's index, then restarts the online-count poll. Any
        // earlier poll is cancelled first, so at most one runs.
        core.startVoipRoom(BusinessIndexUtils.getIndex(theLiveID), theChannelID);

        stopOnLineTimer();
        onLineTimer = new Timer();
        onLineTimerTask = new TimerTask() {
            @Override
            public void run() {
                StarLog.d(TAG, "onLineTimer start!");
                // In a 16-character room the chatroom ID is null from the join, so the first run,
                // after 1 s, ends the poll.
                if (theChatroomID == null) {
                    onLineTimer.cancel();
                    onLineTimerTask.cancel();
                    onLineTimer = null;
                    onLineTimerTask = null;
                } else {
                    SelroBexCore.getInstance().queryRoomOnlineNumber(theChatroomID);
                }
            }
        };
        // The first query runs after 1000 ms, then every 5000 ms.
        onLineTimer.schedule(onLineTimerTask, 1 * 1000, 5 * 1000);
    }

    final void startMatchTimer() {
        // Each uploader announced during a match window restarts the countdown, so the check runs
        // 500 ms after the last onAddUploader.
        stopMatchTimer();
        matchTimer = new Timer();
        matchTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (XHSuperRoomManager.this) {
                    if (liveUserInfos.size() > 0) {
                        // Runs backwards so removals do not shift entries not yet visited. For
                        // example, list [A, B, C] with tmpList [A, C] removes B and reports
                        // onActorLeft for B.
                        for (int i = liveUserInfos.size() - 1; i >= 0; i--) {
                            boolean needDel = true;
                            for (int j = 0; j < tmpList.size(); j++) {
                                if (liveUserInfos.get(i).userId.equals(tmpList.get(j))) {
                                    needDel = false;
                                    break;
                                }
                            }
                            if (needDel) {
                                String userId = liveUserInfos.remove(i).userId;
                                superRoomManagerListener.onActorLeft(theLiveID, userId);
                            }
                        }
                    }
                    // The window closes: seen IDs are discarded and onAddUploader stops
                    // collecting.
                    tmpList.clear();
                    needMatch = false;
                }
            }
        };
        // Runs once, 500 ms after scheduling.
        matchTimer.schedule(matchTimerTask, 500);
    }
}
