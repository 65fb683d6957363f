/*
 * Chat room listener in which most operations report through a success and a failure method, with
 * failures usually given a reason string. Incoming room and private messages arrive as XHIMMessage
 * objects. The send results take the int index carried in a built message's msgIndex field.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

public interface IStarIMChatroomListener {
    void chatroomCreateOK(String chatroomID, int type);

    void chatroomCreateFailed(String reason);

    void chatroomJoinOK(String chatroomID, int count);

    void chatroomJoinFailed(String chatroomID, String reason);

    void chatroomGetNewMsg(XHIMMessage msg);

    void chatroomGetNewPrivateMsg(XHIMMessage msg);

    void chatroomSendMsgBanned(int seconds);

    void chatroomBanToSendMsgOK(String userID, int seconds);

    void chatroomBanToSendMsgFailed(String userID, int seconds, String reason);

    void chatroomKickOutOK(String userID);

    void chatroomKickOutFailed(String userID, String reason);

    void chatroomKickedOut();

    void getRoomOnlineNumber(String chatroomID, int count);

    void chatRoomErr(String errMsg);

    void chatroomStopOK();

    void revControlMessage(String fromID, int code);

    void sendMessageSuccess(int msgIndex);

    void sendMessageFailed(int msgIndex);

    /**
     * onChatroomNotice is overloaded three ways: no arguments, a room id, and a room id with text.
     * An implementation must supply all three.
     */
    void onChatroomNotice();

    void onChatroomNotice(String chatroomID);

    void onChatroomNotice(String chatroomID, String message);
}
