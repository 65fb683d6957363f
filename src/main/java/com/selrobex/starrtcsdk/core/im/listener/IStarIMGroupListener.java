/*
 * Group listener in which each group operation has a success and a failure method. Failures get an
 * error string, while successes get a group id, a push mode, a message index or org.json query
 * data.
 */
package com.selrobex.starrtcsdk.core.im.listener;

import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IStarIMGroupListener {
    void onCreateGroupSuccess(String groupID);

    void onCreateGroupFailed(String errMsg);

    void onDeleteGroupSuccess(String groupID);

    void onDeleteGroupFailed(String errMsg);

    void onAddUserSuccess(String groupID);

    void onAddUserFailed(String errMsg);

    void onRemoveUserSuccess(String groupID);

    void onRemoveUserFailed(String errMsg);

    /**
     * Query results arrive as raw org.json values, the group list as a JSONArray and the members
     * as a JSONObject.
     */
    void onQueryGroupListSuccess(JSONArray groups);

    void onQueryGroupListFailed(String errMsg);

    void onQueryGroupMemberListSuccess(JSONObject members);

    void onQueryGroupMemberListFailed(String errMsg);

    void onSendGroupMessageSuccess(int msgIndex);

    void onSendGroupMessageFailed(int msgIndex);

    void onSetPushModeSuccess(String mode);

    void onSetPushModeFailed(String errMsg);

    void onReceivedGroupMessage(XHIMMessage msg);
}
