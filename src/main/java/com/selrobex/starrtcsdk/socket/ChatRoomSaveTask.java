/*
 * Adds a user's entry to a room on the chat-room list service: run resolves the list host, logs
 * the request, then passes room id, user type, name and info to the socket. When the host can't be
 * resolved the exception is logged and no save is sent.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ChatRoomSaveTask implements Runnable {
    public final StarSocket socket;
    public final String roomId;
    public final String userInfo;
    public final String userName;
    public final int userType;

    public ChatRoomSaveTask(StarSocket starSocket, int userType, String userName, String userInfo, String roomId) {
        this.socket = starSocket;
        this.userType = userType;
        this.userName = userName;
        this.userInfo = userInfo;
        this.roomId = roomId;
    }

    @Override
    public void run() {
        try {
            String ip = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int port = StarSocket.getChatRoomListPort();
            // The log joins type, name and info with "|"; for example type 1, name "a" and info
            // "x" give "1|a|x".
            StarLog.d(StarSocket.getTag(this.socket), "saveToChatRoomList " + ip + ":" + port + " " + this.userType + "|" + this.userName + "|" + this.userInfo);
            this.socket.saveToChatRoomList(ip, port, this.roomId, this.userType, this.userName, this.userInfo);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.socket), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
