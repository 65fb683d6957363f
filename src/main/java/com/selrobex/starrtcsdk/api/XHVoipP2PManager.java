package com.selrobex.starrtcsdk.api;

import android.content.Context;

import com.selrobex.starrtcsdk.KeepMe;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManager;
import com.selrobex.starrtcsdk.apiInterface.IXHVoipP2PManagerListener;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.IVideoSrcChooser;
import com.selrobex.starrtcsdk.core.pusher.IXHRecorder;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for one P2P VoIP session. Pending result callbacks wait in callbackMap under
 * "setupView", "call", "accept" or "hangup". A newer callback for the same key replaces the older
 * one, and the listener adapter removes each one after it fires.
 */
@KeepMe
public class XHVoipP2PManager implements IXHVoipP2PManager, IVideoSrcChooser {


    private static String TAG = "IXHVoipP2PManager VOIP P2P";
    private Context theContext;
    String targetID;

    Boolean isCaller = false;
    XHConstants.XHRtcMediaTypeEnum mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;

    SelroBexCore core;

    Map<String, IXHResultCallback> callbackMap;

    IXHVoipP2PManagerListener voipP2PManagerListener;

    private XHVoipP2PManager() {
        core = SelroBexCore.getInstance();
        callbackMap = new HashMap<>();
    }

    private static XHVoipP2PManager instance = null;

    /**
     * Lazy and unsynchronised. After clear() the next call builds a fresh manager with the current
     * core.
     */
    public static XHVoipP2PManager getInstance() {
        if (instance == null) {
            instance = new XHVoipP2PManager();
        }
        return instance;
    }

    /**
     * After this, core and callbackMap are null on this object. Any later call through an old
     * reference throws NullPointerException, so get a new one from getInstance().
     */
    @Override
    public  void clear() {
        instance = null;
        if (voipP2PManagerListener != null) {
            voipP2PManagerListener = null;
        }
        core = null;
        callbackMap.clear();
        callbackMap = null;
        if (recorder != null) {
            recorder = null;
        }
        if(pusher != null){
            pusher = null;
        }
    }

    public void setContext(Context context) {
        // Only the application context is kept. call and accept take their own context.
        theContext = context.getApplicationContext();
    }

    private StarVideoPusher pusher;
    private IXHRecorder recorder;

    @Override
    public void setRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void resetRecorder(IXHRecorder recorder) {
        this.recorder = recorder;
        // pusher exists only after call or accept. Before that this throws NullPointerException.
        pusher.resetRecorder(recorder);
    }

    @Override
    public void setupView(StarPlayer FarAway, StarPlayer Myself, final IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("setupView", callback);
        }
        // The business index comes from targetID, so call, accept or an incoming onCalling must
        // set it first.
        core.setLivePlayers(BusinessIndexUtils.getBusinessIndex(targetID), Myself, FarAway);
    }

    @Override
    public void call(Context context, String targetID, final IXHResultCallback callback) {
        // Without a recorder the call is dropped silently. The callback is neither stored nor
        // invoked.
        if (recorder == null) {
            StarLog.e(TAG, "call error:recorder is null");
            return;
        }
        isCaller = true;
        this.targetID = targetID;
        if (callback != null) {
            callbackMap.put("call", callback);
        }

        // The current mediaTypeEnum is applied before the pusher is built. setRtcMediaType must
        // therefore come before call or accept to take effect.
        core.applyGlobalSettings(mediaTypeEnum);
        pusher = new StarVideoPusher(context.getApplicationContext(), new StarAudioConfig(SelroBexCore.audioBitRate),
                SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP_P2P", mediaTypeEnum, BusinessIndexUtils.getBusinessIndex(this.targetID));
        pusher.setRecorder(recorder);
        core.startVoipCall(BusinessIndexUtils.getBusinessIndex(this.targetID), this.targetID, pusher);
    }

    @Override
    public void accept(Context context, String targetID, final IXHResultCallback callback) {
        if (recorder == null) {
            StarLog.e(TAG, "accept error:recorder is null");
            return;
        }
        isCaller = false;
        this.targetID = targetID;
        if (callback != null) {
            callbackMap.put("accept", callback);
        }

        core.applyGlobalSettings(mediaTypeEnum);
        pusher = new StarVideoPusher(context.getApplicationContext(), new StarAudioConfig(SelroBexCore.audioBitRate),
                SelroBexCore.cropTypeEnum, "PUSHER_TYPE_VOIP_P2P", mediaTypeEnum, BusinessIndexUtils.getBusinessIndex(this.targetID));
        pusher.setRecorder(recorder);
        core.startVoipPlayback(BusinessIndexUtils.getBusinessIndex(this.targetID), this.targetID, pusher);
    }

    @Override
    public void cancel(final IXHResultCallback callback) {
        if (callback != null) {
            // cancel and hangup share the "hangup" key. onHangupFinished reports the result later,
            // not this method.
            callbackMap.put("hangup", callback);
        }

        // Every session end puts the media type back to the video-and-audio default.
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;

        core.hangUpVoip(BusinessIndexUtils.getBusinessIndex(targetID), targetID);
        // The index is released only after hangUpVoip has looked it up by targetID.
        BusinessIndexUtils.releaseBusinessIndex(targetID);
        targetID = null;
    }

    @Override
    public void hangup(final IXHResultCallback callback) {
        if (callback != null) {
            callbackMap.put("hangup",callback);
        }
        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;
        core.hangUpVoip(BusinessIndexUtils.getBusinessIndex(targetID), targetID);
        BusinessIndexUtils.releaseBusinessIndex(targetID);
        targetID = null;
    }

    @Override
    public void refuse(final IXHResultCallback callback) {
        // Unlike hangup, this reports success at once without waiting for a listener event.
        core.refuseVoip(BusinessIndexUtils.getBusinessIndex(targetID), targetID);

        mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        isCaller = false;
        if (callback != null) {
            callback.success(null);
        }
        BusinessIndexUtils.releaseBusinessIndex(targetID);
        targetID = null;
    }

    @Override
    public void exit() {
        StarLog.d(TAG, "exit ");
        core.stopVoipCodec();
    }

    @Override
    public void setRtcMediaType(XHConstants.XHRtcMediaTypeEnum mediaType) {
        mediaTypeEnum = mediaType;
    }

    @Override
    public void switchCamera() {
        SelroBexCore.getInstance().switchCameraNext();
    }

    @Override
    public void switchCamera(int CameraID) {
        SelroBexCore.getInstance().switchCamera2(CameraID);
    }

    @Override
    public void setVideoEnable(Boolean bool) {
        StarLog.d(TAG, "setDynamicVideoEnable "+ bool);
        // A null Boolean throws NullPointerException on unboxing.
        core.setRuntimeVideoEnable(bool ? 1 : 0);
    }

    @Override
    public void setAudioEnable(Boolean bool) {
        StarLog.d(TAG, "setDynamicAudioEnable "+ bool);
        core.setRuntimeAudioEnable(bool ? 1 : 0);
    }

    @Override
    public void addListener(IXHVoipP2PManagerListener voipListener) {
        voipP2PManagerListener = voipListener;
        // Each call registers another adapter with core. Events reach whichever listener was set
        // last.
        core.addVoipP2PListener(new VoipP2PCoreListener(this));
    }

    public void sendMsgToFar(String msg) {
        core.sendVoipP2PData(msg);
    }

    /**
     * Adapter that turns core VoIP events into pending callback results and listener calls. Several
     * events call voipP2PManagerListener directly, so addListener must have set it before they arrive.
     */
    public static class VoipP2PCoreListener implements IStarVoipP2PListener {
        public final XHVoipP2PManager manager;

        public VoipP2PCoreListener(XHVoipP2PManager outer) {
            manager = outer;
        }

        @Override
        public void onCallSucceeded() {
            if (manager.callbackMap.containsKey("call")) {
                IXHResultCallback tmp = manager.callbackMap.get("call");
                tmp.success(null);
                manager.callbackMap.remove("call");
            }
        }

        @Override
        public void onSetupViewResult(Boolean startRet) {
            // On success the callback is only notified. On failure the session is ended first, then
            // failure is reported.
            if (startRet) {
                if (manager.callbackMap.containsKey("setupView")) {
                    manager.callbackMap.get("setupView").success(null);
                } else {
                    return;
                }
            } else {
                manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID), false);
                if (manager.callbackMap.containsKey("setupView")) {
                    manager.callbackMap.get("setupView").failed(null);
                } else {
                    return;
                }
            }
            // Reached only when a "setupView" callback existed. The early returns skip removing an
            // absent key.
            manager.callbackMap.remove("setupView");
        }

        @Override
        public void onCallFailed(String errMsg) {
            // Failure paths reset media type and caller flag like hangup does, so the next call starts
            // from defaults.
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID), false);
            if (manager.callbackMap.containsKey("call")) {
                manager.callbackMap.get("call").failed(errMsg);
                manager.callbackMap.remove("call");
            }
        }

        @Override
        public void onReceiveRealtimeData(byte[] rawData) {
            manager.voipP2PManagerListener.onReceiveRealtimeData(rawData);
        }


        @Override
        public void onAcceptSucceeded() {
            if (manager.callbackMap.containsKey("accept")) {
                manager.callbackMap.get("accept").success(null);
                manager.callbackMap.remove("accept");
            }
        }

        @Override
        public void onAcceptFailed(String errMsg) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID),false);
            if (manager.callbackMap.containsKey("accept")) {
                manager.callbackMap.get("accept").failed(errMsg);
                manager.callbackMap.remove("accept");
            }
        }

        @Override
        public void onCallAccepted() {
            // Only the calling side acts here. The "call" callback goes to whichever of this or
            // onCallSucceeded fires first; the other finds no key.
            if (manager.isCaller) {
                manager.core.inviteVoip(BusinessIndexUtils.getBusinessIndex(manager.targetID), manager.targetID);
                if (manager.callbackMap.containsKey("call")) {
                    manager.callbackMap.get("call").success(null);
                    manager.callbackMap.remove("call");
                }
            }
        }

        @Override
        public void onCalling(String userID) {
            // An incoming call sets targetID, so a later accept, refuse or setupView uses the caller's
            // business index.
            manager.targetID = userID;
            manager.voipP2PManagerListener.onCalling(manager.targetID);
        }

        @Override
        public void onCallNotConnected() {
            // The failure callback receives the target ID rather than an error message.
            if (manager.isCaller) {
                manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
                manager.isCaller = false;
                manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID),false);
                if (manager.callbackMap.containsKey("call")) {
                    manager.callbackMap.get("call").failed(manager.targetID);
                    manager.callbackMap.remove("call");
                }
            }
        }

        @Override
        public void onAudioCalling(String userID) {
            manager.targetID = userID;
            manager.voipP2PManagerListener.onAudioCalling(manager.targetID);
        }

        @Override
        public void onRefused(String userID) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            // State is reset here, but the session is not ended and the business index is not
            // released.
            manager.voipP2PManagerListener.onRefused(userID);
        }

        @Override
        public void onHangup(String userID) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            manager.voipP2PManagerListener.onHangup(userID);
        }

        @Override
        public void onBusy(String userID) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            manager.voipP2PManagerListener.onBusy(userID);
        }

        @Override
        public void onConnected(String userID) {
            manager.voipP2PManagerListener.onConnected(userID);
        }

        @Override
        public void onError(String errMsg) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            // The session is ended before the listener hears of the error.
            manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID),false);
            manager.voipP2PManagerListener.onError(errMsg);
        }

        @Override
        public void onHangupFinished(String userID) {
            manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
            manager.isCaller = false;
            if (manager.callbackMap.containsKey("hangup")) {
                manager.callbackMap.get("hangup").success(null);
                manager.callbackMap.remove("hangup");
            }
            // Drops every pending callback, including any unresolved call, accept or setupView. Those
            // will never fire.
            manager.callbackMap.clear();
        }
    }
}
