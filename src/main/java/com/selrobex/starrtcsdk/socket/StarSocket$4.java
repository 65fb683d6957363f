package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import app.common.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Runnable that resolves the chat room list host and queries rooms there. Name resolution can
 * block the thread that runs it.
 */
public class StarSocket$4 implements Runnable {
    public final StarSocket this$0;
    public final String val$roomId;
    public final String val$roomInfo;

    public StarSocket$4(StarSocket starSocket, String str, String str2) {
        this.this$0 = starSocket;
        this.val$roomId = str;
        this.val$roomInfo = str2;
    }

    @Override
    public void run() {
        try {
            // The host is resolved to a literal address before the query. If resolution fails, the
            // query is skipped and the exception is only printed and logged.
            String IP_008 = InetAddress.getByName(StarSocket.getChatRoomListHost()).getHostAddress();
            int PORT_008 = StarSocket.getChatRoomListPort();
            StarLog.d(StarSocket.getTag(this.this$0), "queryAllChatRoomList " + IP_008 + ":" + PORT_008);
            this.this$0.queryAllChatRoomList(IP_008, PORT_008, this.val$roomId, this.val$roomInfo);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StarLog.e(StarSocket.getTag(this.this$0), CommonUtils.builderOf("=============Exception: ").append(e.toString()).toString());
        }
    }
}
