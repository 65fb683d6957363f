/*
 * Routes one socket event, given as an event name and a payload object, to the listeners or
 * pending request callbacks registered on the core reached through callback.core. A few events
 * complete a one-shot request callback, reset that callback to null whether or not it was set, and
 * return at once. Every other event falls into the default branch, where a series of independent
 * blocks, each guarded by its own listener being non-null, test the name; one event can therefore
 * be handled by several blocks, as the video resize event is. Some branches also change core
 * state: pusher start and stop, encoding, call timers, P2P and login flags, and the live and
 * player maps. The payload's runtime type depends on the event and is cast directly, so the sender
 * must pair each name with the matching type.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.listener.IStarLiveListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarLiveUserInfo;
import com.selrobex.starrtcsdk.core.player.StarPlayer;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;
import com.selrobex.starrtcsdk.socket.StarErrorCode;
import com.selrobex.starrtcsdk.socket.StarScheduleInfo;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one event name and its payload. run() does all the dispatch on whatever thread executes
 * the task, and every listener, map and pusher is looked up on callback.core again at each use
 * instead of being read once up front.
 */
public class SocketEventTask implements Runnable {
    /**
     * Gives access to the core instance. It is also the object whose timers are cancelled or
     * replaced and whose callback thread is started by the VoIP and P2P cases.
     */
    public final SelroBexCore.StarSocketCallback callback;
    /**
     * Matched against string constants in run(). A name that no case matches reaches the default
     * branch and does nothing there, because no inner switch or equals test picks it up.
     */
    public final String event;
    /**
     * Its type depends on event: a String for most failures, an Integer for send results, counts
     * and stop codes, a JSONObject for resize and realtime data, a JSONArray for the group list,
     * an XHIMMessage for received chat messages and a StarScheduleInfo for schedule results. A
     * mismatched type throws ClassCastException out of run().
     */
    public final Object payload;

    /**
     * Stores the three values as given. Nothing is checked until run() casts the payload.
     */
    public SocketEventTask(SelroBexCore.StarSocketCallback starSocketCallback, String event, Object payload) {
        this.callback = starSocketCallback;
        this.event = event;
        this.payload = payload;
    }

    @Override
    public void run() {
        // The one-shot request cases return straight away, so their events never reach the
        // listener blocks in default.
        switch (this.event) {
            // The payload is JSON text carrying three comma-joined list fields.
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK":
                /* 调用StarChatroom列表回调success() */
                if (SelroBexCore.getQueryListCallback(this.callback.core) != null) {
                    // The parse and all three getString calls share one try. Text that is not
                    // JSON, or a missing key among the three, ends in failed() with the exception
                    // message instead of success().
                    try {
                        JSONObject json = new JSONObject((String) this.payload);
                        json.getString("roomIdList").split(",");
                        json.getString("creatorList").split(",");
                        // Only the userDefineDataList text reaches success(), split on commas.
                        // "a,b,c" gives three entries, and an empty string gives one empty entry.
                        SelroBexCore.getQueryListCallback(this.callback.core).success(json.getString("userDefineDataList").split(","));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // failed() is reached only through JSONException. A payload that is not a
                        // String throws ClassCastException inside the try, which is not caught, so
                        // it skips both callbacks and the reset below.
                        SelroBexCore.getQueryListCallback(this.callback.core).failed(e.getMessage());
                    }
                }
                // The reset runs even when no callback was registered. Each registered request
                // callback is therefore answered at most once, and a later duplicate reply finds
                // null and is ignored.
                SelroBexCore.setQueryListCallback(this.callback.core, null);
                return;
            case "SOCK_GET_ALIVE_USER_LIST_SUCCESS":
                /* 调用获取在看用户列表回调success() */
                if (SelroBexCore.getAliveUserListCallback(this.callback.core) != null) {
                    // The payload is handed over as a plain Object, with no cast.
                    SelroBexCore.getAliveUserListCallback(this.callback.core).success(this.payload);
                }
                // Cleared after the success reply, so the matching failure event that follows
                // finds no callback.
                SelroBexCore.setAliveUserListCallback(this.callback.core, null);
                return;
            case "SOCK_GET_ALIVE_USER_LIST_FAILED":
                /* 调用获取在看用户列表回调failed() */
                if (SelroBexCore.getAliveUserListCallback(this.callback.core) != null) {
                    // Uses toString() instead of a String cast, so any payload type is accepted
                    // here, unlike the list failure cases below.
                    SelroBexCore.getAliveUserListCallback(this.callback.core).failed(this.payload.toString());
                }
                // Same clear-after-reply rule as the success case above.
                SelroBexCore.setAliveUserListCallback(this.callback.core, null);
                return;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK":
                /* 调用StarChatroom列表回调success() */
                if (SelroBexCore.getSaveListCallback(this.callback.core) != null) {
                    // The save result is passed through uncast.
                    SelroBexCore.getSaveListCallback(this.callback.core).success(this.payload);
                }
                SelroBexCore.setSaveListCallback(this.callback.core, null);
                return;
            // Reply for the request that counts watching users, handled as one-shot like the
            // others.
            case "SOCK_GET_ALIVE_USER_NUM_SUCCESS":
                /* 调用获取在看用户数回调success() */
                if (SelroBexCore.getLiveUserNumCallback(this.callback.core) != null) {
                    // The count arrives as an uncast Object.
                    SelroBexCore.getLiveUserNumCallback(this.callback.core).success(this.payload);
                }
                SelroBexCore.setLiveUserNumCallback(this.callback.core, null);
                return;
            // The failure for the query request handled in the first case. Both outcomes clear the
            // same callback.
            case "STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED":
                /* 调用StarChatroom列表回调failed() */
                if (SelroBexCore.getQueryListCallback(this.callback.core) != null) {
                    // Cast to String, so the payload must be the error text itself.
                    SelroBexCore.getQueryListCallback(this.callback.core).failed((String) this.payload);
                }
                SelroBexCore.setQueryListCallback(this.callback.core, null);
                return;
            case "STAR_CHATROOM_EVENT_SAVE_TO_LIST_FAILED":
                /* 调用StarChatroom列表回调failed() */
                if (SelroBexCore.getSaveListCallback(this.callback.core) != null) {
                    // Same String cast as the query failure.
                    SelroBexCore.getSaveListCallback(this.callback.core).failed((String) this.payload);
                }
                SelroBexCore.setSaveListCallback(this.callback.core, null);
                return;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK":
                /* 调用StarChatroom列表回调success() */
                if (SelroBexCore.getDeleteListCallback(this.callback.core) != null) {
                    // The delete result is passed through uncast.
                    SelroBexCore.getDeleteListCallback(this.callback.core).success(this.payload);
                }
                SelroBexCore.setDeleteListCallback(this.callback.core, null);
                return;
            case "STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED":
                /* 调用StarChatroom列表回调failed() */
                if (SelroBexCore.getDeleteListCallback(this.callback.core) != null) {
                    SelroBexCore.getDeleteListCallback(this.callback.core).failed((String) this.payload);
                }
                // Clearing here closes the delete request whether it was answered or not.
                SelroBexCore.setDeleteListCallback(this.callback.core, null);
                return;
            // Every block below runs in turn for the same event, and none returns early, so a name
            // handled in two blocks triggers both.
            default:
                /* 调用发消息结果回调 */
                if (SelroBexCore.getChatroomListeners(this.callback.core) != null) {
                    // size() and get() are fetched from the core on every step, so the loop
                    // follows the list as it stands at that moment.
                    for (int i = 0; i < SelroBexCore.getChatroomListeners(this.callback.core).size(); i++) {
                        IStarIMChatroomListener listener = (IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i);
                        /* 发消息成功 */
                        if (this.event.equals("SOCK_SEND_MSG_SUCESS")) {
                            // The Integer payload is unboxed and given to every listener in list
                            // order.
                            listener.sendMessageSuccess(((Integer) this.payload).intValue());
                        } else if (this.event.equals("SOCK_SEND_MSG_FAILED")) {
                            listener.sendMessageFailed(((Integer) this.payload).intValue());
                        }
                    }
                }
                // Success cases pass the payload String through. Most failures convert it with
                // StarErrorCode.getErrorCode, while both query failures hand over the raw String.
                if (SelroBexCore.getGroupListener(this.callback.core) != null) {
                    switch (this.event) {
                        case "SOCK_CREATE_GROUP_SUCCESS":
                            SelroBexCore.getGroupListener(this.callback.core).onCreateGroupSuccess((String) this.payload);
                            break;
                        case "SOCK_CREATE_GROUP_FAILED":
                            // The failure text is turned into an error code before the listener
                            // sees it.
                            SelroBexCore.getGroupListener(this.callback.core).onCreateGroupFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        case "SOCK_DELETE_GROUP_SUCCESS":
                            SelroBexCore.getGroupListener(this.callback.core).onDeleteGroupSuccess((String) this.payload);
                            break;
                        case "SOCK_DELETE_GROUP_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onDeleteGroupFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        case "SOCK_ADDUSER_TO_GROUP_SUCCESS":
                            SelroBexCore.getGroupListener(this.callback.core).onAddUserSuccess((String) this.payload);
                            break;
                        case "SOCK_ADDUSER_TO_GROUP_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onAddUserFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        case "SOCK_DELUSER_TO_GROUP_SUCCESS":
                            SelroBexCore.getGroupListener(this.callback.core).onRemoveUserSuccess((String) this.payload);
                            break;
                        case "SOCK_DELUSER_TO_GROUP_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onRemoveUserFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        case "SOCK_QUERY_GROUP_LIST_SUCCESS":
                            // The group list arrives as a JSONArray, while the member list below
                            // arrives as a JSONObject.
                            SelroBexCore.getGroupListener(this.callback.core).onQueryGroupListSuccess((JSONArray) this.payload);
                            break;
                        case "SOCK_QUERY_GROUP_LIST_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onQueryGroupListFailed((String) this.payload);
                            break;
                        case "SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS":
                            SelroBexCore.getGroupListener(this.callback.core).onQueryGroupMemberListSuccess((JSONObject) this.payload);
                            break;
                        case "SOCK_QUERY_GROUP_MEMBER_LIST_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onQueryGroupMemberListFailed((String) this.payload);
                            break;
                        case "SOCK_SEND_GROUP_MSG_SUCESS":
                            // Group send results carry an Integer, like the chatroom send results
                            // above.
                            SelroBexCore.getGroupListener(this.callback.core).onSendGroupMessageSuccess(((Integer) this.payload).intValue());
                            break;
                        case "SOCK_SEND_GROUP_MSG_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onSendGroupMessageFailed(((Integer) this.payload).intValue());
                            break;
                        case "SOCK_SET_PUSH_MODE_SUCCESS":
                            // The push-mode success passes the payload text unchanged.
                            SelroBexCore.getGroupListener(this.callback.core).onSetPushModeSuccess((String) this.payload);
                            break;
                        case "SOCK_SET_PUSH_MODE_FAILED":
                            SelroBexCore.getGroupListener(this.callback.core).onSetPushModeFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                    }
                }
                // The error, calling OK, calling fail and stop cases first call
                // cancelCallbackTimersOf. The calling ACK case makes the same call before storing
                // its new timer.
                if (SelroBexCore.getVoipListener(this.callback.core) != null) {
                    switch (this.event) {
                        case "STAR_EVENT_VOIP_ERROR":
                            SelroBexCore.StarSocketCallback.cancelCallbackTimersOf(this.callback);
                            // Timers are cancelled before the listener hears the error, so a
                            // listener that starts a new call is not met by an old repeat.
                            SelroBexCore.getVoipListener(this.callback.core).onError(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        // A resize for an uploader other than the default keep-watch id goes to
                        // the live view map. For the default id, isBig picks the remote player map
                        // when true and the local player map when false.
                        case "STARVIDEO_EVENT_VIDEO_RESIZE":
                            try {
                                // getInt throws JSONException for a missing key. The exception is
                                // caught below and only logged, so no player changes.
                                int oId = ((JSONObject) this.payload).getInt("oId");
                                int upId = ((JSONObject) this.payload).getInt("upId");
                                int width = ((JSONObject) this.payload).getInt("videoWidth");
                                int height = ((JSONObject) this.payload).getInt("videoHeight");
                                // Example: with a default id of 0, upId 5 resizes the live view
                                // for oId, and upId 0 with isBig true resizes the remote player
                                // for oId. isBig is read only for the default id, so it may be
                                // absent otherwise.
                                if (upId != this.callback.core.getDefaultKeepWatchId()) {
                                    // The int oId is boxed for containsKey and get. A key that is
                                    // present but maps to null is skipped.
                                    if (SelroBexCore.getLiveViewMap(this.callback.core).containsKey(oId) && SelroBexCore.getLiveViewMap(this.callback.core).get(oId) != null) {
                                        ((StarPlayer) SelroBexCore.getLiveViewMap(this.callback.core).get(oId)).setVideoSize(width, height);
                                        break;
                                    }
                                } else if (((JSONObject) this.payload).getBoolean("isBig")) {
                                    if (SelroBexCore.getRemotePlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId) != null) {
                                        ((StarPlayer) SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                                        break;
                                    }
                                } else if (SelroBexCore.getLocalPlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId) != null) {
                                    ((StarPlayer) SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                            break;
                        // The new transport state arrives as an Integer.
                        case "STAR_EVENT_VOIP_TRANS_STATE":
                            SelroBexCore.getVoipListener(this.callback.core).onTransStateChanged(((Integer) this.payload).intValue());
                            break;
                        // The listener hears success first. Then, if a P2P pusher exists, it is
                        // started and encoding begins. With no pusher, encoding is not started
                        // either.
                        case "STAR_EVENT_VOIP_CALLING_OK":
                            SelroBexCore.StarSocketCallback.cancelCallbackTimersOf(this.callback);
                            SelroBexCore.getVoipListener(this.callback.core).onCallingSuccess((String) this.payload);
                            if (SelroBexCore.getP2PPusher(this.callback.core) != null) {
                                SelroBexCore.getP2PPusher(this.callback.core).start();
                                // Encoding starts after the pusher, so the pusher is running
                                // before encoded frames are produced.
                                SelroBexCore.getCodecManager(this.callback.core).startEncoding();
                                break;
                            }
                            break;
                        case "STAR_EVENT_VOIP_CALLING_FAIL":
                            SelroBexCore.StarSocketCallback.cancelCallbackTimersOf(this.callback);
                            // The failure text is converted to an error code after the timers are
                            // cancelled.
                            SelroBexCore.getVoipListener(this.callback.core).onCallingFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        // Restarts the invite repeat. The task runs at once (delay 0) and then
                        // every 3000 ms, at 0 s, 3 s, 6 s and so on, until a later case cancels
                        // the callback timers.
                        case "STAR_EVENT_VOIP_CALLING_ACK":
                            SelroBexCore.StarSocketCallback.cancelCallbackTimersOf(this.callback);
                            // Timer and task are stored on the callback and read back through the
                            // getters for scheduling, so the pair stored there is the pair that
                            // runs.
                            SelroBexCore.StarSocketCallback.setCallbackTimer(this.callback, new Timer());
                            // CallInviteRepeatTask is built with this task instance.
                            SelroBexCore.StarSocketCallback.setCallbackTimerTask(this.callback, new CallInviteRepeatTask(this));
                            SelroBexCore.StarSocketCallback.getCallbackTimer(this.callback).schedule(SelroBexCore.StarSocketCallback.getCallbackTimerTask(this.callback), 0L, 3000L);
                            break;
                        // The info is stored on the core first, and the JSON is built from the
                        // stored object, so later readers of getScheduleInfo see the values sent
                        // to the media start thread.
                        case "STAR_EVENT_VOIP_SCHEDULE_OK":
                            SelroBexCore.setScheduleInfo(this.callback.core, (StarScheduleInfo) this.payload);
                            JSONObject scheduleJson = new JSONObject();
                            try {
                                // The three keys carry the protocol type, server address and port,
                                // read from the stored schedule info.
                                scheduleJson.put("VoIP_protocal_type", SelroBexCore.getScheduleInfo(this.callback.core).scheduleType);
                                scheduleJson.put("VoIP_server_IP", SelroBexCore.getScheduleInfo(this.callback.core).scheduleServer);
                                scheduleJson.put("VoIP_server_Port", SelroBexCore.getScheduleInfo(this.callback.core).schedulePort);
                            } catch (JSONException e) {
                                // A failed put is only logged. The thread below still starts, with
                                // whatever keys were added.
                                e.printStackTrace();
                            }
                            // ServerCallMediaStartTask runs on its own new Thread, so run()
                            // returns without waiting for media start.
                            new Thread(new ServerCallMediaStartTask(this, scheduleJson)).start();
                            break;
                        // Ends a call. It cancels the timers, may report no answer, stops the P2P
                        // pusher, tells the listener, then resets the call flags and the target.
                        case "STAR_EVENT_VOIP_STOP_OK":
                            SelroBexCore.StarSocketCallback.cancelCallbackTimersOf(this.callback);
                            /* 结束码为0或1时按无人接听处理 */
                            if (this.payload != null && (((Integer) this.payload).intValue() == 0 || ((Integer) this.payload).intValue() == 1)) {
                                // This reads the current target id, which is cleared only at the
                                // end of this case, so the message goes out before the id is
                                // emptied.
                                SelroBexCore.sendVoipMessageOf(this.callback.core, SelroBexCore.getVoipTargetId(this.callback.core), 1002, null);
                                // For codes 0 and 1 the listener gets this onError with a fixed
                                // message and, after it, onStopped.
                                SelroBexCore.getVoipListener(this.callback.core).onError("\u65e0\u4eba\u63a5\u542c");
                            }
                            StarLog.d(SelroBexCore.getLogTag(this.callback.core), "STAR_EVENT_VOIP_STOP_OK livePusher stop");
                            if (SelroBexCore.getP2PPusher(this.callback.core) != null) {
                                // The pusher is passed both by its id and as the object, with
                                // false as the flag argument.
                                this.callback.core.stopVoipPush(SelroBexCore.getP2PPusher(this.callback.core).getId(), false, SelroBexCore.getP2PPusher(this.callback.core));
                            }
                            StarLog.d(SelroBexCore.getLogTag(this.callback.core), "STAR_EVENT_VOIP_STOP_OK Codec stop");
                            // onStopped comes after the pusher is stopped and before the flags are
                            // reset.
                            SelroBexCore.getVoipListener(this.callback.core).onStopped("");
                            // The session flag is read without the core argument, while
                            // voipStarted belongs to this core. Both go false before the target id
                            // is set to the empty string.
                            SelroBexCore.getSessionActive().set(false);
                            SelroBexCore.getVoipStarted(this.callback.core).set(false);
                            SelroBexCore.setVoipTargetId(this.callback.core, "");
                            break;
                        // Matches the calling OK case but does not cancel the callback timers.
                        case "STAR_EVENT_VOIP_RESPONSE_OK":
                            SelroBexCore.getVoipListener(this.callback.core).onResponseSuccess((String) this.payload);
                            if (SelroBexCore.getP2PPusher(this.callback.core) != null) {
                                SelroBexCore.getP2PPusher(this.callback.core).start();
                                SelroBexCore.getCodecManager(this.callback.core).startEncoding();
                                break;
                            }
                            break;
                        case "STAR_EVENT_VOIP_RESPONSE_FAIL":
                            // The response failure is converted to an error code like the calling
                            // failure.
                            SelroBexCore.getVoipListener(this.callback.core).onResponseFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        // Bytes are delivered only when the array is present and the declared
                        // dataLength is above 0 and equals the array length. A 4-byte array with
                        // dataLength 4 is passed on. With dataLength 5 it is dropped without
                        // notice.
                        case "STARVIDEO_EVENT_VOIP_GET_REALTIME_DATA":
                            try {
                                JSONObject json = (JSONObject) this.payload;
                                // json.get returns the stored object, so the producer must have
                                // put a byte[] under data.
                                byte[] data = (byte[]) json.get("data");
                                int length = json.getInt("dataLength");
                                if (data != null && length > 0 && data.length == length) {
                                    SelroBexCore.getVoipListener(this.callback.core).onRealtimeData(data);
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                            break;
                    }
                }
                // Each connect outcome updates the P2P connected flag before telling the listener,
                // so a listener that reads the flag sees the new state.
                if (SelroBexCore.getVoipP2PListener(this.callback.core) != null) {
                    switch (this.event) {
                        case "STAR_EVENT_VOIP_P2P_CONNECT_OK":
                            SelroBexCore.setP2PConnected(this.callback.core, true);
                            // Only the success case starts the callback thread. The error and fail
                            // cases do not call it.
                            SelroBexCore.StarSocketCallback.startCallbackThreadOf(this.callback);
                            if (SelroBexCore.getVoipP2PListener(this.callback.core) != null) {
                                SelroBexCore.getVoipP2PListener(this.callback.core).onCallAccepted();
                                break;
                            }
                            break;
                        // ERROR passes its String payload to onCallFailed. FAIL below ignores the
                        // payload and calls onCallNotConnected.
                        case "STAR_EVENT_VOIP_P2P_CONNECT_ERROR":
                            SelroBexCore.setP2PConnected(this.callback.core, false);
                            if (SelroBexCore.getVoipP2PListener(this.callback.core) != null) {
                                SelroBexCore.getVoipP2PListener(this.callback.core).onCallFailed((String) this.payload);
                                break;
                            }
                            break;
                        case "STAR_EVENT_VOIP_P2P_CONNECT_FAIL":
                            SelroBexCore.setP2PConnected(this.callback.core, false);
                            if (SelroBexCore.getVoipP2PListener(this.callback.core) != null) {
                                SelroBexCore.getVoipP2PListener(this.callback.core).onCallNotConnected();
                                break;
                            }
                            break;
                    }
                }
                // Guarded only by the list reference. An empty list still runs the resize block,
                // but the per-listener loop does nothing.
                if (SelroBexCore.getLiveListeners(this.callback.core) != null) {
                    // Here the upId test is the reverse of the VoIP block. The default keep-watch
                    // id selects a big or small player. Any other upId resizes every
                    // StarLiveUserInfo under oId whose keepWatchId matches, so several players may
                    // change. When VoIP, live and meeting or room listeners are all set, one
                    // resize event is applied by each block.
                    if (this.event.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                        try {
                            // Any missing key, including isBig when upId is the default id, is
                            // caught below and only logged.
                            int oId = ((JSONObject) this.payload).getInt("oId");
                            int upId = ((JSONObject) this.payload).getInt("upId");
                            int width = ((JSONObject) this.payload).getInt("videoWidth");
                            int height = ((JSONObject) this.payload).getInt("videoHeight");
                            if (upId == this.callback.core.getDefaultKeepWatchId()) {
                                if (((JSONObject) this.payload).getBoolean("isBig")) {
                                    if (SelroBexCore.getRemotePlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId) != null) {
                                        ((StarPlayer) SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                                    }
                                } else if (SelroBexCore.getLocalPlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId) != null) {
                                    ((StarPlayer) SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                                }
                            } else if (SelroBexCore.getLiveUserInfoMap(this.callback.core).containsKey(oId) && SelroBexCore.getLiveUserInfoMap(this.callback.core).get(oId) != null) {
                                // The map value is cast to a List of StarLiveUserInfo. Every entry
                                // whose keepWatchId equals upId is resized: entries with ids 3, 7
                                // and 7 and upId 7 resize two players.
                                for (StarLiveUserInfo info : (List<StarLiveUserInfo>) SelroBexCore.getLiveUserInfoMap(this.callback.core).get(oId)) {
                                    if (info.keepWatchId == upId) {
                                        info.player.setVideoSize(width, height);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each listener receives the event through two switches in turn. Side effects
                    // placed inside a case run once per listener unless a guard stops them.
                    for (int i = 0; i < SelroBexCore.getLiveListeners(this.callback.core).size(); i++) {
                        switch (this.event) {
                            // Success and failure both call createChannelComplete, told apart by
                            // the boolean.
                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).createChannelComplete(true, (String) this.payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).createChannelComplete(false, (String) this.payload);
                                break;
                            // Source errors are converted with getErrorCode, unlike the RTMP
                            // failures below, which pass the raw text.
                            case "STARLIVE_EVENT_LIVE_SRC_ERROR":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onError(StarErrorCode.getErrorCode((String) this.payload));
                                break;
                            // The RTMP start and stop results each pass the payload text to their
                            // own callback.
                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onPushRtmpOK((String) this.payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onPushRtmpFailed((String) this.payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onStopPushRtmpOK((String) this.payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onStopPushRtmpFailed((String) this.payload);
                                break;
                            // The cleanup runs only on the first pass, because it nulls the live
                            // pusher. Later listeners only get onStopOK(1). The maps are keyed by
                            // the pusher id boxed to Integer. The order is: drop the bookkeeping,
                            // stop stream type 1, remove the stream, stop the pusher, then clear
                            // the field.
                            case "STARLIVE_EVENT_LIVE_SRC_STOP_OK":
                                if (SelroBexCore.getVideoPusher(this.callback.core) != null) {
                                    SelroBexCore.getPeerStreamMap(this.callback.core).remove(Integer.valueOf(SelroBexCore.getVideoPusher(this.callback.core).getId()));
                                    SelroBexCore.getLiveUserInfoMap(this.callback.core).remove(Integer.valueOf(SelroBexCore.getVideoPusher(this.callback.core).getId()));
                                    SelroBexCore.getDownloadConfigMap(this.callback.core).remove(Integer.valueOf(SelroBexCore.getVideoPusher(this.callback.core).getId()));
                                    this.callback.core.setPeerState(1, SelroBexCore.getVideoPusher(this.callback.core).getId());
                                    SelroBexCore.clearVideoStateOf(this.callback.core, SelroBexCore.getVideoPusher(this.callback.core).getId());
                                    SelroBexCore.getVideoPusher(this.callback.core).stop();
                                    SelroBexCore.setVideoPusher(this.callback.core, (StarVideoPusher) null);
                                }
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onStopOK(1);
                                break;
                            // Uses the same length check as the VoIP realtime case, and also
                            // passes an upId string with the bytes. A missing upId key is caught,
                            // and the data is dropped for that listener.
                            case "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA":
                                try {
                                    JSONObject json = (JSONObject) this.payload;
                                    byte[] data = (byte[]) json.get("data");
                                    int length = json.getInt("dataLength");
                                    String upId = json.getString("upId");
                                    if (data != null && length > 0 && data.length == length) {
                                        ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onRevRealtimeData(data, upId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The uploader JSONObject is passed unchanged to every listener.
                            case "STARLIVE_EVENT_LIVE_REMOVE_UPLOADER":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onRemoveUploader((JSONObject) this.payload);
                                break;
                            case "STARLIVE_EVENT_LIVE_ADD_UPLOADER":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onAddUploader((JSONObject) this.payload);
                                break;
                            // The online count arrives as an Integer and is unboxed for each
                            // listener.
                            case "STARLIVE_EVENT_LIVE_GET_ONLINE_NUMBER":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onMembersUpdated(((Integer) this.payload).intValue());
                                break;
                            // onJoinOK is called before the pusher starts. Because this sits
                            // inside the per-listener loop, start() and startEncoding() run once
                            // for each registered live listener.
                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onJoinOK((String) this.payload);
                                if (SelroBexCore.getVideoPusher(this.callback.core) != null) {
                                    SelroBexCore.getVideoPusher(this.callback.core).start();
                                    SelroBexCore.getCodecManager(this.callback.core).startEncoding();
                                    break;
                                }
                                break;
                            // Upload join failure passes the raw payload text.
                            case "STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onJoinFailed((String) this.payload);
                                break;
                        }
                        // This switch covers the VDN events. Their names differ from those in the
                        // first switch, so at most one of the two acts on a given event. VDN stops
                        // report onStopOK(0), source stops report onStopOK(1).
                        switch (this.event) {
                            // Joining as a viewer only notifies the listener. No pusher is
                            // started, unlike the upload join case.
                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onJoinOK((String) this.payload);
                                break;
                            // Here the failure is converted with getErrorCode, whereas the upload
                            // join failure passes the raw text.
                            case "STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_FAILED":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onJoinFailed(StarErrorCode.getErrorCode((String) this.payload));
                                break;
                            // Same present, positive and matching length rule as the source
                            // realtime case, with the upId string passed along.
                            case "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA":
                                try {
                                    JSONObject json = (JSONObject) this.payload;
                                    byte[] data = (byte[]) json.get("data");
                                    int length = json.getInt("dataLength");
                                    String upId = json.getString("upId");
                                    if (data != null && length > 0 && data.length == length) {
                                        ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onRevRealtimeData(data, upId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Channel closed and actor leave ignore the payload.
                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_CLOSED":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onChannelClosed();
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_CHANNEL_LEAVE":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onActorLeave();
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_GET_ONLINE_NUMBER":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onMembersUpdated(((Integer) this.payload).intValue());
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_ERROR":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onError(StarErrorCode.getErrorCode((String) this.payload));
                                break;
                            // Both maps are cleared on every listener pass. After the first pass
                            // the clears find empty maps, and each listener still gets
                            // onStopOK(0).
                            case "STARLIVE_EVENT_LIVE_VDN_STOP_OK":
                                SelroBexCore.getLiveUserInfoMap(this.callback.core).clear();
                                SelroBexCore.getDownloadConfigMap(this.callback.core).clear();
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onStopOK(0);
                                break;
                            case "STARLIVE_EVENT_LIVE_VDN_NETWORK_BAD":
                                ((IStarLiveListener) SelroBexCore.getLiveListeners(this.callback.core).get(i)).onNetworkBad();
                                break;
                        }
                    }
                }
                // Runs when either the meeting or the room listener is set. Resizing follows the
                // same upId and isBig rules as the live block, so with live and meeting listeners
                // both set, the same players receive setVideoSize twice with the same size.
                if (!(SelroBexCore.getMeetingListener(this.callback.core) == null && SelroBexCore.getRoomListener(this.callback.core) == null) && this.event.equals("STARVIDEO_EVENT_VIDEO_RESIZE")) {
                    try {
                        int oId = ((JSONObject) this.payload).getInt("oId");
                        int upId = ((JSONObject) this.payload).getInt("upId");
                        int width = ((JSONObject) this.payload).getInt("videoWidth");
                        int height = ((JSONObject) this.payload).getInt("videoHeight");
                        // For a non-default upId, only StarLiveUserInfo entries whose keepWatchId
                        // equals upId are resized.
                        if (upId != this.callback.core.getDefaultKeepWatchId()) {
                            if (SelroBexCore.getLiveUserInfoMap(this.callback.core).containsKey(oId) && SelroBexCore.getLiveUserInfoMap(this.callback.core).get(oId) != null) {
                                for (StarLiveUserInfo info : (List<StarLiveUserInfo>) SelroBexCore.getLiveUserInfoMap(this.callback.core).get(oId)) {
                                    if (info.keepWatchId == upId) {
                                        info.player.setVideoSize(width, height);
                                    }
                                }
                            }
                        } else if (((JSONObject) this.payload).getBoolean("isBig")) {
                            if (SelroBexCore.getRemotePlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId) != null) {
                                ((StarPlayer) SelroBexCore.getRemotePlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                            }
                        } else if (SelroBexCore.getLocalPlayerMap(this.callback.core).containsKey(oId) && SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId) != null) {
                            ((StarPlayer) SelroBexCore.getLocalPlayerMap(this.callback.core).get(oId)).setVideoSize(width, height);
                        }
                    } catch (JSONException e) {
                        // A missing key leaves every player unchanged, as in the other resize
                        // blocks.
                        e.printStackTrace();
                    }
                }
                // Only the echo finish event is handled. The first two arguments are fixed, and
                // the payload is passed through toString().
                if (SelroBexCore.getEchoTestListener(this.callback.core) != null && this.event.equals("STAR_VOIP_ECHO_FIN")) {
                    SelroBexCore.getEchoTestListener(this.callback.core).onEchoResult(true, "data", this.payload.toString());
                }
                // Second pass over the chatroom listeners, covering room events other than the
                // send results handled in the first pass.
                if (SelroBexCore.getChatroomListeners(this.callback.core) != null) {
                    for (int i = 0; i < SelroBexCore.getChatroomListeners(this.callback.core).size(); i++) {
                        switch (this.event) {
                            case "STAR_CHATROOM_EVENT_ERROR":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatRoomErr(StarErrorCode.getErrorCode(this.payload.toString()));
                                break;
                            case "STAR_CHATROOM_EVENT_SELF_BANNED":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomSendMsgBanned(((Integer) this.payload).intValue());
                                break;
                            // The payload text is split on colons: "room7:25" gives "room7" and
                            // the int 25. A second field that is not a number throws
                            // NumberFormatException, and text with no colon throws
                            // ArrayIndexOutOfBoundsException. Neither is caught.
                            case "STAR_CHATROOM_EVENT_CREATE_OK": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomCreateOK(parts[0], Integer.parseInt(parts[1]));
                                break;
                            }
                            // Same two-field layout as create, passed to chatroomJoinOK.
                            case "STAR_CHATROOM_EVENT_JION_OK": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomJoinOK(parts[0], Integer.parseInt(parts[1]));
                                break;
                            }
                            // Received messages arrive as XHIMMessage objects and are cast
                            // directly.
                            case "STAR_CHATROOM_EVENT_REV_MSG":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomGetNewMsg((XHIMMessage) this.payload);
                                break;
                            case "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomGetNewPrivateMsg((XHIMMessage) this.payload);
                                break;
                            // This and the two delete results use onChatroomNotice overloads with
                            // zero, one and two arguments.
                            case "STAR_CHATROOM_EVENT_SEND_MSG_NO_FEE":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).onChatroomNotice();
                                break;
                            // Same name-and-number layout, passed to getRoomOnlineNumber.
                            case "STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).getRoomOnlineNumber(parts[0], Integer.parseInt(parts[1]));
                                break;
                            }
                            // Two colon fields, as in the create case.
                            case "STAR_CHATROOM_EVENT_BAN_USER_OK": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomBanToSendMsgOK(parts[0], Integer.parseInt(parts[1]));
                                break;
                            }
                            // Three colon fields: a name, an int and an error text. "r1:60:e"
                            // gives r1, 60 and getErrorCode("e").
                            case "STAR_CHATROOM_EVENT_BAN_USER_FAILED": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomBanToSendMsgFailed(parts[0], Integer.parseInt(parts[1]), StarErrorCode.getErrorCode(parts[2]));
                                break;
                            }
                            // Kick success passes the whole payload text, not split.
                            case "STAR_CHATROOM_EVENT_KICK_OUT_OK":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomKickOutOK(this.payload.toString());
                                break;
                            case "STAR_CHATROOM_EVENT_SELF_KICKED":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomKickedOut();
                                break;
                            case "STAR_CHATROOM_EVENT_DELETE_OK":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).onChatroomNotice(this.payload.toString());
                                break;
                            case "STAR_CHATROOM_EVENT_CREATE_FAILED":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomCreateFailed(this.payload.toString());
                                break;
                            // Two fields: the first is passed as text, the second is converted
                            // with getErrorCode. "r1:x" gives r1 and getErrorCode("x").
                            case "STAR_CHATROOM_EVENT_JOIN_FAILED": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomJoinFailed(parts[0], StarErrorCode.getErrorCode(parts[1]));
                                break;
                            }
                            case "STAR_CHATROOM_EVENT_KICK_OUT_FAILED": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomKickOutFailed(parts[0], StarErrorCode.getErrorCode(parts[1]));
                                break;
                            }
                            case "STAR_CHATROOM_EVENT_DELETE_FAILED": {
                                String[] parts = this.payload.toString().split(":");
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).onChatroomNotice(parts[0], StarErrorCode.getErrorCode(parts[1]));
                                break;
                            }
                            // The stop notice ignores the payload.
                            case "STAR_CHATROOM_EVENT_STOP_OK":
                                ((IStarIMChatroomListener) SelroBexCore.getChatroomListeners(this.callback.core).get(i)).chatroomStopOK();
                                break;
                        }
                    }
                }
                //登录与连接状态回调
                if (SelroBexCore.getUserStatusListener(this.callback.core) != null) {
                    // Connection events also update the core's logged-in flag.
                    switch (this.event) {
                        case "SOCK_AGENT_LOGIN_SUCCESS":
                            SelroBexCore.getUserStatusListener(this.callback.core).onLoginSuccess();
                            break;
                        case "SOCK_AGENT_LOGIN_FAILED":
                            // The login failure text is converted to an error code.
                            SelroBexCore.getUserStatusListener(this.callback.core).onLoginFailed(StarErrorCode.getErrorCode((String) this.payload));
                            break;
                        case "SOCK_FATAL_ERROR":
                            SelroBexCore.getUserStatusListener(this.callback.core).onFatalError();
                            break;
                        case "SOCK_DUPLICATE_LOGIN":
                            SelroBexCore.getUserStatusListener(this.callback.core).onDuplicateLogin();
                            break;
                        case "SOCK_SOCKET_DISCONNECT":
                            SelroBexCore.getUserStatusListener(this.callback.core).onSocketDisconnected();
                            break;
                        case "SOCK_CONN_IS_OFFLINE":
                            // The flag changes before onOffline, so a listener that reads it sees
                            // the new state.
                            SelroBexCore.setLoggedIn(this.callback.core, false);
                            SelroBexCore.getUserStatusListener(this.callback.core).onOffline();
                            break;
                        case "SOCK_CONN_IS_ONLINE":
                            // Set to true before onOnline, in the same order as the offline case.
                            SelroBexCore.setLoggedIn(this.callback.core, true);
                            SelroBexCore.getUserStatusListener(this.callback.core).onOnline();
                            break;
                    }
                }
                // All default blocks have run by this point, and run() ends here.
                return;
        }
    }
}
