/*
 * Passes the schedule JSON, as a string, to prepareVoip on the socket of the core behind the given
 * event task. SocketEventTask runs it on a new thread.
 */
package com.selrobex.starrtcsdk.core;

import org.json.JSONObject;

/**
 * Starts the server-routed call's media at the scheduled server.
 */
public class ServerCallMediaStartTask implements Runnable {
    public final SocketEventTask event;
    public final JSONObject schedule;

    public ServerCallMediaStartTask(SocketEventTask event, JSONObject schedule) {
        this.event = event;
        this.schedule = schedule;
    }

    @Override
    public void run() {
        SelroBexCore.getSocket(event.callback.core).prepareVoip(schedule.toString());
    }
}
