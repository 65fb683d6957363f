/*
 * Two stages run for every message, in order: the room-code fan-out, then the call-code handling,
 * which always runs even for room codes and ends at default for them. Call codes read and change
 * the shared session flag, the core's current peer id and the started flag. Incoming calls are
 * passed to IncomingServerCallTask on a new thread.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarVoipListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import java.util.List;

/**
 * A control message handled on the callback Handler: room codes go to the chat room listeners,
 * server call codes to the VoIP listener while idle or from the current peer.
 */
public class ControlMessageTask implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;
    public final XHIMMessage msg;

    public ControlMessageTask(SelroBexCore.StarSocketCallback callback, XHIMMessage msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        SelroBexCore core = callback.core;
        // The list is raw, so each element is cast to IStarIMChatroomListener when it is called.
        List listeners = SelroBexCore.getChatroomListeners(core);
        int code = msg.code;
        if (listeners != null && (code == 2000 || code == 2002 || code == 2004 || code == 2100 || code == 2102
                || code == 2104 || code == 2106 || code == 2200)) {
            // Every chat room listener gets the sender and code, in list order.
            for (int i = 0; i < listeners.size(); i++) {
                ((IStarIMChatroomListener) listeners.get(i)).revControlMessage(msg.fromId, code);
            }
        }
        IStarVoipListener voip = SelroBexCore.getVoipListener(core);
        // getSessionActive takes no core, so this flag is not tied to the core of this callback.
        boolean active = SelroBexCore.getSessionActive().get();
        // A busy session turns away a new call from anyone but the current peer. Example: active
        // with peer A, B sends 1000, so B gets a hang-up, the listener gets onMissedCall, and the
        // method returns. Any other code from B is dropped.
        if (active && !msg.fromId.equals(SelroBexCore.getCurrentPeerId(core))) {
            if (code == 1000 || code == 1100) {
                core.sendVoipHangupMessage(msg.fromId);
                if (voip != null) {
                    voip.onMissedCall(msg);
                }
            }
            return;
        }
        switch (code) {
            case 1000:
            case 1100:
                // Only an idle session and a call that is not expired claim the session and set
                // the peer. The message is cached in every case, including expired or repeated
                // invites.
                if (!active && !SelroBexCore.StarSocketCallback.checkExpiredCallOf(callback, msg)) {
                    SelroBexCore.getSessionActive().set(true);
                    SelroBexCore.setCurrentPeerId(core, msg.fromId);
                    new Thread(new IncomingServerCallTask(callback, msg)).start();
                }
                SelroBexCore.StarSocketCallback.cacheMessageOf(callback, msg);
                return;
            case 1001:
            case 1002:
            case 1003:
                // Hang-up, refusal and busy clear the session, the started flag and the peer id
                // before the listener is told, then stop the P2P pusher.
                SelroBexCore.getSessionActive().set(false);
                SelroBexCore.getVoipStarted(core).set(false);
                SelroBexCore.setCurrentPeerId(core, "");
                if (voip != null) {
                    if (code == 1001) {
                        voip.onHangup(msg);
                    } else if (code == 1002) {
                        voip.onRefused(msg);
                    } else {
                        voip.onBusy(msg);
                    }
                }
                // getIndex hands out a new index if the sender had none, so a stream index is
                // always found for the pusher.
                core.stopVoipPush(BusinessIndexUtils.getIndex(msg.fromId), false, SelroBexCore.getP2PPusher(core));
                return;
            case 1004:
                // Connected sets the session active with the sender as peer, whatever the state
                // was before.
                SelroBexCore.getSessionActive().set(true);
                SelroBexCore.setCurrentPeerId(core, msg.fromId);
                if (voip != null) {
                    voip.onConnected(msg);
                }
                return;
            default:
        }
    }
}
