package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.BusinessIndexUtils;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;

/**
 * Adapter that turns core VoIP events into pending callback results and listener calls. Several
 * events call voipP2PManagerListener directly, so addListener must have set it before they arrive.
 */
public class XHVoipP2PManager$1 implements IStarVoipP2PListener {
    public final XHVoipP2PManager manager;

    public XHVoipP2PManager$1(XHVoipP2PManager outer) {
        manager = outer;
    }

    @Override
    public void onCallSucceeded() {
        if (manager.callbackMap.containsKey("call")) {
            IXHResultCallback tmp = (IXHResultCallback) manager.callbackMap.get("call");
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
                ((IXHResultCallback) manager.callbackMap.get("setupView")).success(null);
            } else {
                return;
            }
        } else {
            manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID), false);
            if (manager.callbackMap.containsKey("setupView")) {
                ((IXHResultCallback) manager.callbackMap.get("setupView")).failed(null);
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
            ((IXHResultCallback) manager.callbackMap.get("call")).failed(errMsg);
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
            ((IXHResultCallback) manager.callbackMap.get("accept")).success(null);
            manager.callbackMap.remove("accept");
        }
    }

    @Override
    public void onAcceptFailed(String errMsg) {
        manager.mediaTypeEnum = XHConstants.XHRtcMediaTypeEnum.STAR_RTC_MEDIA_TYPE_VIDEO_AND_AUDIO;
        manager.isCaller = false;
        manager.core.endVoipSession(BusinessIndexUtils.getBusinessIndex(manager.targetID),false);
        if (manager.callbackMap.containsKey("accept")) {
            ((IXHResultCallback) manager.callbackMap.get("accept")).failed(errMsg);
            manager.callbackMap.remove("accept");
        }
    }

    @Override
    public void onCallAccepted() {
        // Only the calling side acts here. The "call" callback goes to whichever of this or
        // onCallSucceeded fires first; the other finds no key.
        if (manager.isCaller) {
            manager.core.declineVoip(BusinessIndexUtils.getBusinessIndex(manager.targetID), manager.targetID);
            if (manager.callbackMap.containsKey("call")) {
                ((IXHResultCallback) manager.callbackMap.get("call")).success(null);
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
                ((IXHResultCallback) manager.callbackMap.get("call")).failed(manager.targetID);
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
            ((IXHResultCallback) manager.callbackMap.get("hangup")).success(null);
            manager.callbackMap.remove("hangup");
        }
        // Drops every pending callback, including any unresolved call, accept or setupView. Those
        // will never fire.
        manager.callbackMap.clear();
    }

}
