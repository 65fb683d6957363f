/*
 * Applies a call code that arrived over the direct link to the shared session flag and the core's
 * current peer id, then notifies the P2P listener. Unlike ControlMessageTask, it does no peer
 * check, so any sender can take or end the session. Codes other than the six listed are ignored.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarVoipP2PListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

/**
 * A direct-call code from the far side, handled on the callback Handler: 1000 incoming call,
 * 1001 hang-up, 1002 refused, 1003 busy, 1004 connected, 1100 incoming audio call.
 */
public class DirectCallCodeTask implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;
    public final XHIMMessage msg;

    public DirectCallCodeTask(SelroBexCore.StarSocketCallback callback, XHIMMessage msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        SelroBexCore core = callback.core;
        IStarVoipP2PListener listener = SelroBexCore.getVoipP2PListener(core);
        switch (msg.code) {
            case 1000:
            case 1100:
                // An incoming call takes the session and replaces the peer even if a session is
                // already active.
                SelroBexCore.getSessionActive().set(true);
                SelroBexCore.setCurrentPeerId(core, msg.fromId);
                if (listener != null) {
                    // startTransVoipData runs only when a listener is set; without one, the
                    // session is marked active but transfer is not started here.
                    core.startTransVoipData();
                    if (msg.code == 1000) {
                        listener.onCalling(msg.fromId);
                    } else {
                        listener.onAudioCalling(msg.fromId);
                    }
                }
                return;
            case 1001:
            case 1002:
            case 1003:
                // State is cleared before the listener is told, so a listener that reads the
                // session sees it already ended.
                SelroBexCore.getSessionActive().set(false);
                SelroBexCore.getVoipStarted(core).set(false);
                SelroBexCore.setCurrentPeerId(core, "");
                if (listener != null) {
                    if (msg.code == 1001) {
                        listener.onHangup(msg.fromId);
                    } else if (msg.code == 1002) {
                        listener.onRefused(msg.fromId);
                    } else {
                        listener.onBusy(msg.fromId);
                    }
                }
                // endVoipSession gets the sender's stream index, which getIndex allocates if the
                // id has none yet.
                core.endVoipSession(BusinessIndexUtils.getIndex(msg.fromId), false);
                return;
            case 1004:
                SelroBexCore.getSessionActive().set(true);
                SelroBexCore.setCurrentPeerId(core, msg.fromId);
                if (listener != null) {
                    listener.onConnected(msg.fromId);
                }
                return;
            default:
        }
    }
}
