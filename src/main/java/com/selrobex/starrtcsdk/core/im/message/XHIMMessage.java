/*
 * A single IM message held as public fields, converted to and from a JSON object string under the
 * same seven keys.
 */
package com.selrobex.starrtcsdk.core.im.message;

import com.selrobex.starrtcsdk.KeepMe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One IM message. code is 0 for text; call and room control messages carry their code.
 */
@KeepMe
public class XHIMMessage {
    /**
     * String fields start empty rather than null, so a message created with new has no null text
     * fields.
     */
    public String type = "";
    public String fromId = "";
    public String targetId = "";
    public String contentData = "";
    public int code;
    public int msgIndex;
    public long time;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("fromId", fromId);
            json.put("targetId", targetId);
            json.put("contentData", contentData);
            json.put("code", code);
            json.put("msgIndex", msgIndex);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Throws JSONException for text that is not a message object.
     */
    public static XHIMMessage fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        XHIMMessage msg = new XHIMMessage();
        msg.type = json.optString("type");
        // Only fromId and code are required, because getString and getInt throw JSONException when
        // the key is missing. The opt calls fall back to an empty string or 0.
        msg.fromId = json.getString("fromId");
        msg.targetId = json.optString("targetId");
        msg.contentData = json.optString("contentData");
        msg.code = json.getInt("code");
        msg.msgIndex = json.optInt("msgIndex");
        msg.time = json.optLong("time");
        return msg;
    }
}
