/*
 * Reconnects the core's socket with the app id read back from that same socket, on whatever thread
 * runs this task.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.socket.StarSocket;

/**
 * Reconnect thread of reconnectIfNeeded.
 */
public class ReconnectTask implements Runnable {
    public final SelroBexCore core;

    public ReconnectTask(SelroBexCore core) {
        this.core = core;
    }

    @Override
    public void run() {
        StarSocket socket = SelroBexCore.getSocket(core);
        socket.connect(StarSocket.getAppId(socket));
    }
}
