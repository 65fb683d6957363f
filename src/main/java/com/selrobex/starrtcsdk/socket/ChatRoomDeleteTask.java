/*
 * Removes one user from a room's entry in the chat-room list service: on run it resolves the list
 * host to an IP address, then asks the socket to delete the user, named by type and name, from the
 * given room. A failed host lookup is logged and nothing is sent.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ChatRoomDeleteTask implements Runnable {
    public final StarSocket socket;
    public final String roomId;
    public final String userName;
    public final int userType;

    public ChatRoomDeleteTask(StarSocket starSocket, int userType, String userName, String roomId) {
        this.socket = starSocket;
        this.userType = userType;
        this.userName = userName;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        try {
            // getByName may block on a DNS lookup; only the resolved address string, not the host
            // name, is handed to the socket.
            String ip = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int port = StarSocket.getChatRoomListPort();
            StarLog.d(StarSocket.getTag(this.socket), "deleteFromChatRoomList " + ip + ":" + port + " " + this.userType + " " + this.userName);
            this.socket.delFromChatRoomList(ip, port, this.roomId, this.userType, this.userName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.socket), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
