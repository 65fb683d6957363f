/*
 * Creates XHIMMessage objects for c2c, chat room, group and call traffic, stamping each with
 * sender, target, content, code, the current time and an index from one shared counter. Every
 * builder goes through the single synchronized build method, so two threads never get the same
 * index from one counter value.
 */
package com.selrobex.starrtcsdk.core.im.message;

/**
 * Every built message takes the next index; send results report it back.
 */
public class StarIMMessageBuilder {
    /**
     * Starts at 1, so the first message built gets msgIndex 1 and the second gets 2.
     */
    private static int nextIndex = 1;

    /**
     * The index the next built message will carry.
     */
    public static synchronized int getMsgIndex() {
        return nextIndex;
    }

    /**
     * Returns the same value as getMsgIndex without advancing the counter, so two calls with no
     * build in between return the same id.
     */
    public static int getNextMsgId() {
        return getMsgIndex();
    }

    private static synchronized XHIMMessage build(String type, String fromId, String targetId, String content, int code) {
        XHIMMessage msg = new XHIMMessage();
        msg.type = type;
        msg.fromId = fromId;
        msg.targetId = targetId;
        // A null content becomes an empty string, so built messages never have a null contentData.
        msg.contentData = content == null ? "" : content;
        msg.code = code;
        msg.msgIndex = nextIndex++;
        msg.time = System.currentTimeMillis();
        return msg;
    }

    public static XHIMMessage buildMessage(String fromId, String toId, String text) {
        return build("c2c", fromId, toId, text, 0);
    }

    public static XHIMMessage buildChatRoomMessage(String fromId, String roomId, String text) {
        return build("chatroom", fromId, roomId, text, 0);
    }

    public static XHIMMessage buildChatRoomCodeMessage(String fromId, String roomId, int code) {
        return build("chatroom", fromId, roomId, "", code);
    }

    public static XHIMMessage buildGroupMessage(String fromId, String cateType, String groupId, String text) {
        XHIMMessage msg = build("group", fromId, groupId, text, 0);
        // The type set by build is replaced here, so a cateType of "x" gives the type "group:x".
        msg.type = "group:" + cateType;
        return msg;
    }

    public static XHIMMessage buildVoipMessage(String fromId, String toId, int code, Object content) {
        // Object content is stored through toString(), and a null content is stored as an empty
        // string.
        return build("voip", fromId, toId, content == null ? "" : content.toString(), code);
    }

    public static XHIMMessage buildVoipP2PMessage(String fromId, String toId, int code, Object content) {
        return build("voip_p2p", fromId, toId, content == null ? "" : content.toString(), code);
    }
}
