/*
 * Maps a server error code string to a message: a null or empty code gives "unknown error", six
 * known codes get fixed English text, and any other code comes back as it is.
 */
package com.selrobex.starrtcsdk.socket;

/**
 * Turns the error codes the servers report into the text handed to listeners.
 */
public class StarErrorCode {
    public static String getErrorCode(String code) {
        if (code == null || code.isEmpty()) {
            return "unknown error";
        }
        switch (code) {
            case "ROOM_NOT_EXIST":
                return "room does not exist";
            case "CHANNEL_NOT_EXIST":
                return "channel does not exist";
            case "NOT_OWNER":
                return "only the owner may do this";
            case "NOT_MEMBER":
                return "user is not in the room";
            case "NOT_ALLOWED":
                return "not allowed to upload";
            case "AUTH_FAILED":
                return "authentication failed";
            default:
                // An unlisted code is returned unchanged, so "QUOTA" comes back as "QUOTA".
                return code;
        }
    }
}
