package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

/**
 * Repeats the call invite to the current peer until the call is answered or fails; the callee
 * ignores repeats (isExpiredCall).
 */
public class SelroBexCore$StarSocketCallback$8$2 extends TimerTask {
    public final SelroBexCore$StarSocketCallback$8 event;

    public SelroBexCore$StarSocketCallback$8$2(SelroBexCore$StarSocketCallback$8 event) {
        this.event = event;
    }

    @Override
    public void run() {
        SelroBexCore core = event.callback.core;
        SelroBexCore.sendVoipMessageOf(core, SelroBexCore.getCurrentPeerId(core), 1000, SelroBexCore.getSelfId(core));
    }
}
