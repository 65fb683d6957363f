package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Runnable that resolves the chat room list host and removes a user entry from the room there.
 */
public class StarSocket$6 implements Runnable {
    public final StarSocket this$0;
    public final String val$roomId;
    public final String val$userName;
    public final int val$userType;

    /**
     * The constructor takes roomId last, but delFromChatRoomList takes it right after the port.
     */
    public StarSocket$6(StarSocket starSocket, int i, String str, String str2) {
        this.this$0 = starSocket;
        this.val$userType = i;
        this.val$userName = str;
        this.val$roomId = str2;
    }

    @Override
    public void run() {
        try {
            // If the host cannot be resolved, no delete is sent and the failure is only logged.
            String IP_008 = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int PORT_008 = StarSocket.getChatRoomListPort();
            StarLog.d(StarSocket.getTag(this.this$0), "deleteFromChatRoomList " + IP_008 + ":" + PORT_008 + " " + this.val$userType + " " + this.val$userName);
            this.this$0.delFromChatRoomList(IP_008, PORT_008, this.val$roomId, this.val$userType, this.val$userName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.this$0), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
