package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

/**
 * Repeats the call invite to the current peer until the call is answered or fails; the callee
 * ignores repeats (isExpiredCall).
 */
public class CallInviteRepeatTask extends TimerTask {
    public final SocketEventTask event;

    public CallInviteRepeatTask(SocketEventTask event) {
        this.event = event;
    }

    @Override
    public void run() {
        SelroBexCore core = event.callback.core;
        SelroBexCore.sendVoipMessageOf(core, SelroBexCore.getCurrentPeerId(core), 1000, SelroBexCore.getSelfId(core));
    }
}
