/*
 * Queries the chat-room list service: run resolves the list host and reads its port, then passes
 * them with the room id and room info to the socket's query. An unknown host is logged and the
 * query is skipped.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ChatRoomQueryTask implements Runnable {
    public final StarSocket socket;
    public final String roomId;
    public final String roomInfo;

    public ChatRoomQueryTask(StarSocket starSocket, String roomId, String roomInfo) {
        this.socket = starSocket;
        this.roomId = roomId;
        this.roomInfo = roomInfo;
    }

    @Override
    public void run() {
        try {
            String ip = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int port = StarSocket.getChatRoomListPort();
            StarLog.d(StarSocket.getTag(this.socket), "queryAllChatRoomList " + ip + ":" + port);
            // The host is resolved anew on each run, so each query uses whatever address the
            // lookup gives at that moment.
            this.socket.queryAllChatRoomList(ip, port, this.roomId, this.roomInfo);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.socket), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
