package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Runnable that resolves the chat room list host and saves a user entry for the room there.
 */
public class StarSocket$5 implements Runnable {
    public final StarSocket this$0;
    public final String val$roomId;
    public final String val$userInfo;
    public final String val$userName;
    public final int val$userType;

    /**
     * The constructor takes roomId last, but saveToChatRoomList takes roomId right after the port.
     */
    public StarSocket$5(StarSocket starSocket, int i, String str, String str2, String str3) {
        this.this$0 = starSocket;
        this.val$userType = i;
        this.val$userName = str;
        this.val$userInfo = str2;
        this.val$roomId = str3;
    }

    @Override
    public void run() {
        try {
            // If resolution fails, nothing is saved. The exception is printed and logged, not
            // rethrown.
            String IP_008 = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int PORT_008 = StarSocket.getChatRoomListPort();
            StarLog.d(StarSocket.getTag(this.this$0), "saveToChatRoomList " + IP_008 + ":" + PORT_008 + " " + this.val$userType + "|" + this.val$userName + "|" + this.val$userInfo);
            this.this$0.saveToChatRoomList(IP_008, PORT_008, this.val$roomId, this.val$userType, this.val$userName, this.val$userInfo);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.this$0), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
