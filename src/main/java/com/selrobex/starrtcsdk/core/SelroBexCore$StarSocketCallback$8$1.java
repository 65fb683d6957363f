package com.selrobex.starrtcsdk.core;

import org.json.JSONObject;

/**
 * Starts the server-routed call's media at the scheduled server.
 */
public class SelroBexCore$StarSocketCallback$8$1 implements Runnable {
    public final SelroBexCore$StarSocketCallback$8 event;
    public final JSONObject schedule;

    public SelroBexCore$StarSocketCallback$8$1(SelroBexCore$StarSocketCallback$8 event, JSONObject schedule) {
        this.event = event;
        this.schedule = schedule;
    }

    @Override
    public void run() {
        SelroBexCore.getSocket(event.callback.core).prepareVoip(schedule.toString());
    }
}
