/*
 * Reads the far side of the direct link on the calling thread until it yields null. It splits the
 * input into control messages, handled by the callback's onP2PControlMessage, and realtime data,
 * which is posted to the P2P listener. The same callback Handler fallback as the other tasks
 * applies: post when one exists, otherwise deliver on this loop's thread.
 */
package com.selrobex.starrtcsdk.core;

import android.os.Handler;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.socket.StarSocket;

import org.json.JSONException;

/**
 * Receive loop of a direct link, until the link closes: call codes go to onP2PControlMessage,
 * any other text is realtime data for the P2P listener.
 */
public class DirectLinkReceiveLoop implements Runnable {
    public final SelroBexCore.StarSocketCallback callback;

    public DirectLinkReceiveLoop(SelroBexCore.StarSocketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SelroBexCore core = callback.core;
        StarSocket socket = SelroBexCore.getSocket(core);
        String data;
        // Strings are handled one at a time in arrival order, and the loop stops only when
        // interface_getFarData returns null.
        while ((data = socket.interface_getFarData()) != null) {
            XHIMMessage msg;
            // Any string that XHIMMessage.fromJson accepts counts as control. A JSONException
            // marks the string as plain data instead.
            try {
                msg = XHIMMessage.fromJson(data);
            } catch (JSONException e) {
                msg = null;
            }
            if (msg != null) {
                callback.onP2PControlMessage(msg);
                continue;
            }
            // getBytes uses the platform default charset, so the bytes match the received text
            // only in that encoding.
            byte[] bytes = data.getBytes();
            // Each posted runnable captures the bytes of its own loop pass, so later strings
            // cannot change what an earlier post delivers.
            Runnable deliver = () -> {
                if (SelroBexCore.getVoipP2PListener(core) != null) {
                    SelroBexCore.getVoipP2PListener(core).onReceiveRealtimeData(bytes);
                }
            };
            Handler handler = SelroBexCore.getCallbackHandler(core);
            if (handler != null) {
                handler.post(deliver);
            } else {
                deliver.run();
            }
        }
    }
}
