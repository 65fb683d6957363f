// Stand-in for the SDK's native socket library: JSON lines over TCP to the servers named by the URL setters, pixel conversion in Java.
package com.selrobex.starrtcsdk.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarAudioConfig;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.core.player.gl_video.MediaGLSurfaceView;
import com.selrobex.starrtcsdk.core.player.texture_video.TextureVideoView;
import com.selrobex.starrtcsdk.core.pusher.StarVideoPusher;
import com.selrobex.starrtcsdk.core.utils.StarLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StarSocket {
    public interface EventListener {
        void onEvent(String event, String data);
    }

    private static final String FAR_CLOSED = "\u0000closed";
    private static String imUrl = "";
    private static String srcUrl = "";
    private static String vdnUrl = "";
    private static String chatRoomUrl = "";

    private final IStarSocketCallback callback;
    private final Map<String, Conn> conns = new HashMap<>();
    private final Map<String, Object> views = new ConcurrentHashMap<>();
    private final Map<String, String> frameSizes = new ConcurrentHashMap<>();
    private final BlockingQueue<String> farData = new LinkedBlockingQueue<>();
    private String appId;
    private String userId;
    private String authKey;
    private String serverAddress;
    private String pushMode;
    private String chatRoomId;
    private String uploadChannel;
    private int uploadOid = -1;
    private String watchChannel;
    private int watchOid = -1;
    private byte[] downloadConfig = {1, 1, 1, 1, 1, 1, 1};
    private int bigW, bigH, smallW, smallH;
    private int previewBigW, previewBigH, previewSmallW, previewSmallH;
    private boolean encoding;
    private volatile boolean videoEnabled = true;
    private volatile boolean callMedia;
    private final long startTime = System.currentTimeMillis();

    public StarSocket(IStarSocketCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- addresses

    public static void setScheduleUrls(String login, String im, String src, String vdn, String chatRoom, String voip) {
        imUrl = im.isEmpty() ? login : im;
        srcUrl = src;
        vdnUrl = vdn;
        chatRoomUrl = chatRoom;
    }

    public static void setServerUrls(String im, String src, String vdn, String chatRoom, String voip) {
        setScheduleUrls("", im, src, vdn, chatRoom, voip);
    }

    /**
     * "http://host:port/path", "host:port" or "host" (port 0).
     */
    private static String host(String url) {
        String s = url == null ? "" : url.replaceFirst("^[a-z]+://", "");
        s = s.replaceFirst("/.*$", "");
        int colon = s.lastIndexOf(':');
        return colon < 0 ? s : s.substring(0, colon);
    }

    private static int port(String url) {
        String s = url == null ? "" : url.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
        int colon = s.lastIndexOf(':');
        return colon < 0 ? 0 : Integer.parseInt(s.substring(colon + 1));
    }

    public static String getChatRoomListHost() {
        return host(chatRoomUrl);
    }

    public static int getChatRoomListPort() {
        return port(chatRoomUrl);
    }

    public static String getTag(StarSocket socket) {
        return "StarSocket";
    }

    public static String getAppId(StarSocket socket) {
        return socket.appId;
    }

    public static String getUserId(StarSocket socket) {
        return socket.userId;
    }

    public static String getAuthKey(StarSocket socket) {
        return socket.authKey;
    }

    public static String getLiveSrcHost(StarSocket socket) {
        return host(srcUrl);
    }

    public static int getLiveSrcPort(StarSocket socket) {
        return port(srcUrl);
    }

    public static String getLiveVdnHost(StarSocket socket) {
        return host(vdnUrl);
    }

    public static int getLiveVdnPort(StarSocket socket) {
        return port(vdnUrl);
    }

    public static EventListener getEventListener(StarSocket socket) {
        return socket.callback::onSocketEvent;
    }

    private String imAddress() {
        return serverAddress != null && !serverAddress.isEmpty() ? serverAddress : imUrl;
    }

    // ---------------------------------------------------------------- connections

    private class Conn {
        final Socket socket;
        final Writer out;
        final Map<Integer, BlockingQueue<Integer>> pending = new HashMap<>();
        final AtomicInteger seq = new AtomicInteger();

        Conn(String host, int port) throws IOException {
            socket = new Socket(host, port);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(this::read, "StarSocket-" + userId);
            reader.setDaemon(true);
            reader.start();
        }

        synchronized void send(JSONObject json) throws IOException {
            out.write(json.toString());
            out.write('\n');
            out.flush();
        }

        int request(JSONObject json) {
            int id = seq.incrementAndGet();
            BlockingQueue<Integer> answer = new ArrayBlockingQueue<>(1);
            synchronized (pending) {
                pending.put(id, answer);
            }
            try {
                json.put("req", id);
                send(json);
                Integer code = answer.poll(10, TimeUnit.SECONDS);
                return code == null ? -1 : code;
            } catch (Exception e) {
                return -1;
            }
        }

        void read() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject json = new JSONObject(line);
                    if (json.has("re")) {
                        BlockingQueue<Integer> answer;
                        synchronized (pending) {
                            answer = pending.remove(json.getInt("re"));
                        }
                        if (answer != null) {
                            answer.offer(json.getInt("code"));
                        }
                    } else {
                        dispatch(json);
                    }
                }
            } catch (IOException | JSONException e) {
                StarLog.d("StarSocket", "connection ended: " + e);
            }
            callback.onSocketEvent("SOCK_SOCKET_DISCONNECT", null);
        }
    }

    private synchronized Conn conn(String host, int port) throws IOException {
        String key = host + ":" + port;
        Conn conn = conns.get(key);
        if (conn == null || conn.socket.isClosed()) {
            conn = new Conn(host, port);
            conns.put(key, conn);
            conn.send(put(op("hello"), "user", userId, "app", appId, "token", authKey));
        }
        return conn;
    }

    private static JSONObject op(String name) {
        try {
            return new JSONObject().put("op", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String url, JSONObject json) {
        send(host(url), port(url), json);
    }

    private void send(String host, int port, JSONObject json) {
        try {
            conn(host, port).send(json);
        } catch (IOException e) {
            StarLog.e("StarSocket", "send " + host + ":" + port + " failed: " + e);
            callback.onError(-1);
        }
    }

    private static JSONObject put(JSONObject json, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void async(Runnable task) {
        new Thread(task).start();
    }

    private void dispatch(JSONObject json) throws JSONException {
        if (json.has("ev")) {
            callback.onSocketEvent(json.getString("ev"), payload(json));
        } else if (json.has("msg")) {
            XHIMMessage msg = XHIMMessage.fromJson(json.getString("m"));
            switch (json.getString("msg")) {
                case "ctl":
                    callback.onControlMessage(msg);
                    break;
                case "c2c":
                    callback.onC2CMessage(msg);
                    break;
                case "sys":
                    callback.onSystemMessage(msg);
                    break;
                default:
                    callback.onGroupMessage(msg);
                    break;
            }
        } else if (json.has("p2p")) {
            onCallText(json.getString("p2p"));
            farData.offer(json.getString("p2p"));
        } else if (json.has("p2pClosed")) {
            callMedia = false;
            farData.offer(FAR_CLOSED);
        } else if (json.has("frame")) {
            onFrame(json);
        } else if (json.has("p2pFrame")) {
            onCallFrame(json);
        }
    }

    private static Object payload(JSONObject json) throws JSONException {
        switch (json.optString("t")) {
            case "s":
                return json.getString("p");
            case "i":
                return json.getInt("p");
            case "j":
                return json.getJSONObject("p");
            case "a":
                return json.getJSONArray("p");
            case "m":
                return XHIMMessage.fromJson(json.getString("p"));
            case "rt": {
                JSONObject p = json.getJSONObject("p");
                p.put("data", Base64.decode(p.getString("data"), Base64.NO_WRAP));
                return p;
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- session and IM

    public void configure(String appKey) {
        this.appId = appKey;
    }

    public void setServerAddress(String address) {
        this.serverAddress = address;
    }

    public void startService() {
    }

    public void stopService() {
        stopLoop();
    }

    /**
     * Closes every connection.
     */
    public synchronized void stopLoop() {
        for (Conn conn : conns.values()) {
            try {
                conn.socket.close();
            } catch (IOException ignored) {
            }
        }
        conns.clear();
    }

    public void setMode(int mode) {
    }

    public void setCallbacks(IXHResultCallback globalCallback, IStarCallback starCallback) {
    }

    public void connect(String appKey) {
        if (appKey != null) {
            this.appId = appKey;
        }
        send(imAddress(), op("online"));
    }

    public void login(Context context, String appKey, String uid, String token) {
        this.appId = appKey;
        this.userId = uid;
        this.authKey = token;
        send(imAddress(), put(op("login"), "user", uid, "app", appKey, "token", token));
    }

    public void logout() {
        send(imAddress(), op("logout"));
    }

    public void sendCommand(String data) {
        send(imAddress(), put(op("command"), "data", data));
    }

    public void disconnectUser(String uid) {
        send(imAddress(), put(op("disconnect"), "user", uid));
    }

    public void requestRoomOp(int roomOp) {
        StarLog.d("StarSocket", "requestRoomOp " + roomOp);
    }

    public void sendMessage(XHIMMessage msg) {
        send(imAddress(), put(op("c2c"), "m", msg.toJson()));
    }

    public void sendOnlineMessage(XHIMMessage msg) {
        send(imAddress(), put(op("online_msg"), "m", msg.toJson()));
    }

    public void setPushMode(String mode) {
        pushMode = mode;
        send(imAddress(), put(op("push_mode"), "mode", mode));
    }

    public String getPushMode() {
        return pushMode;
    }

    public void createGroup(String groupId) {
        send(imAddress(), put(op("g_create"), "g", groupId));
    }

    public void deleteGroup(String groupId) {
        send(imAddress(), put(op("g_delete"), "g", groupId));
    }

    public void addUserToGroup(String groupId, String userIds) {
        send(imAddress(), put(op("g_add"), "g", groupId, "users", userIds));
    }

    public void deleteUserFromGroup(String groupId, String userIds) {
        send(imAddress(), put(op("g_remove"), "g", groupId, "users", userIds));
    }

    public void applyGetGroupList() {
        send(imAddress(), op("g_list"));
    }

    public void applyGetUserList(String groupId) {
        send(imAddress(), put(op("g_members"), "g", groupId));
    }

    public void sendGroupMessage(String groupId, XHIMMessage msg) {
        send(imAddress(), put(op("g_send"), "g", groupId, "m", msg.toJson(), "push", false));
    }

    public void sendGroupPushMessage(String groupId, XHIMMessage msg) {
        send(imAddress(), put(op("g_send"), "g", groupId, "m", msg.toJson(), "push", true));
    }

    public void groupPushIgnore(String groupId) {
        send(imAddress(), put(op("g_ignore"), "g", groupId, "on", true));
    }

    public void groupPushUnIgnore(String groupId) {
        send(imAddress(), put(op("g_ignore"), "g", groupId, "on", false));
    }

    public void sendGroupCommand(String groupId, int command) {
        send(imAddress(), put(op("g_command"), "g", groupId, "code", command));
    }

    // ---------------------------------------------------------------- chat rooms

    public void createChatRoom(String name, int type) {
        send(chatRoomUrl, put(op("room_create"), "name", name, "type", type));
    }

    public void joinChatRoom(String roomId) {
        chatRoomId = roomId;
        send(chatRoomUrl, put(op("room_join"), "room", roomId));
    }

    public void quitChatRoom() {
        send(chatRoomUrl, put(op("room_quit"), "room", chatRoomId));
        chatRoomId = null;
    }

    public void deleteChatRoom() {
        send(chatRoomUrl, put(op("room_delete"), "room", chatRoomId));
    }

    public void sendChatRoomBroadcast(XHIMMessage msg) {
        send(chatRoomUrl, put(op("room_send"), "room", chatRoomId, "m", msg.toJson()));
    }

    public void sendChatRoomMessage(String toId, XHIMMessage msg) {
        send(chatRoomUrl, put(op("room_send"), "room", chatRoomId, "to", toId, "m", msg.toJson()));
    }

    public void banToSendMsg(String uid, int seconds) {
        send(chatRoomUrl, put(op("room_ban"), "room", chatRoomId, "user", uid, "sec", seconds));
    }

    public void kickOutUser(String uid) {
        send(chatRoomUrl, put(op("room_kick"), "room", chatRoomId, "user", uid));
    }

    public void queryRoomOnlineNumber(String roomId) {
        send(chatRoomUrl, put(op("room_online"), "room", roomId));
    }

    public void getALiveUserNum() {
        send(imAddress(), op("alive_num"));
    }

    public void queryList(String listTag, String filter) {
        async(new ChatRoomQueryTask(this, listTag, filter));
    }

    public void saveToList(String listTag, int type, String name, String info) {
        async(new ChatRoomSaveTask(this, type, name, info, listTag));
    }

    public void deleteFromList(String listTag, int type, String name) {
        async(new ChatRoomDeleteTask(this, type, name, listTag));
    }

    public void queryAllChatRoomList(String ip, int port, String listTag, String filter) {
        send(ip, port, put(op("list_query"), "list", listTag, "filter", filter));
    }

    public void saveToChatRoomList(String ip, int port, String listTag, int type, String name, String info) {
        send(ip, port, put(op("list_save"), "list", listTag, "type", type, "name", name, "info", info));
    }

    public void delFromChatRoomList(String ip, int port, String listTag, int type, String name) {
        send(ip, port, put(op("list_delete"), "list", listTag, "type", type, "name", name));
    }

    // ---------------------------------------------------------------- live channels

    public void createRoom(String chatRoom, int oid, StarLiveType liveType, int type, String extra) {
        IStarCallback create = new CreateChannelCallback(this, liveType, type, chatRoom, oid, extra);
        async(() -> create.callback(true, "", ""));
    }

    public void sendDirectMessage(int oid, String channelId, int flag) {
        uploadOid = oid;
        IStarCallback upload = new UploadApplyCallback(this, channelId, flag, 0);
        async(() -> upload.callback(true, "", ""));
    }

    public void startVoipRoom(int oid, String channelId) {
        IStarCallback download = new DownloadApplyCallback(this, channelId, oid);
        async(() -> download.callback(true, "", ""));
    }

    public void interface_init_log_dir(String dir) {
    }

    private void createChannel(String host, int port, String chatRoom, int kind, boolean login, String extra) {
        send(host, port, put(op("channel_create"), "room", chatRoom, "kind", kind, "login", login, "extra", extra));
    }

    public void interface_starLiveCreatePublicChannel(String host, int port, String app, String user, String auth,
                                                      String chatRoom, int kind, String extra, int oid) {
        createChannel(host, port, chatRoom, kind, false, extra);
    }

    public void interface_starLiveCreateLoginChannel(String host, int port, String app, String user, String auth,
                                                     String chatRoom, int kind, String extra, String specify, int oid) {
        createChannel(host, port, chatRoom, kind, true, extra);
    }

    public void interface_starLiveCreateBroadcastChannel(String host, int port, String app, String user, String auth,
                                                         String chatRoom, int kind, String extra, int oid) {
        createChannel(host, port, chatRoom, kind, false, extra);
    }

    public void interface_starLiveStartUploadSrcServer(String host, int port, String app, String user, String auth,
                                                       String channelId, int mode, int srcType) {
        uploadChannel = channelId;
        send(host, port, put(op("upload"), "ch", channelId));
    }

    /**
     * 0 when the server took the viewer; otherwise the server's refusal code.
     */
    public int interface_starLiveApplyDownload(String host, int port, String app, String user, String auth,
                                               String channelId, int oid) {
        watchChannel = channelId;
        watchOid = oid;
        frameSizes.clear();
        try {
            return conn(host, port).request(put(op("download"), "ch", channelId));
        } catch (IOException e) {
            return -1;
        }
    }

    public void stopUpload() {
        send(srcUrl, put(op("upload_stop"), "ch", uploadChannel));
        uploadChannel = null;
        encoding = false;
    }

    public void stopWatch() {
        send(vdnUrl, put(op("download_stop"), "ch", watchChannel));
        watchChannel = null;
    }

    public void stopStream(int oid) {
        views.keySet().removeIf(key -> key.startsWith(oid + ":"));
    }

    public void setPeerState(int state, int oid) {
        if (state == 1) {
            stopStream(oid);
        }
    }

    public void stopLoopback(int oid) {
        stopStream(oid);
    }

    public void interface_setUploader(String uid) {
        send(srcUrl, put(op("allow"), "ch", uploadChannel, "user", uid));
    }

    public void interface_pushRtmp(String url) {
        send(srcUrl, put(op("rtmp"), "ch", uploadChannel, "url", url));
    }

    public void interface_stopPushRtmp() {
        send(srcUrl, put(op("rtmp_stop"), "ch", uploadChannel));
    }

    /**
     * Sent on the channel this side uploads to, else the one it watches.
     */
    public void interface_insertRealtimeData(int oid, byte[] data, int length) {
        String channel = uploadChannel != null ? uploadChannel : watchChannel;
        send(uploadChannel != null ? srcUrl : vdnUrl, put(op("realtime"), "ch", channel,
                "data", Base64.encodeToString(data, 0, length, Base64.NO_WRAP)));
    }

    // ---------------------------------------------------------------- media

    /**
     * Called when the upload is accepted: from now on sent frames go to the server.
     */
    public void startEncoding() {
        encoding = true;
    }

    /**
     * The local picture: the big frame goes to this side's own view of the stream (slot -1), or to
     * the preview view.
     */
    public void pushVideoFrame(int big, int width, int height, byte[] data, int oid) {
        if (big != 1) {
            previewSmallW = width;
            previewSmallH = height;
            return;
        }
        previewBigW = width;
        previewBigH = height;
        Object view = views.containsKey(oid + ":-1") ? views.get(oid + ":-1") : views.get(oid + ":p0");
        if (view != null) {
            draw(view, data, width, height);
        }
    }

    /**
     * To the channel this side uploads to, else, during an answered direct call, the big frame over
     * the link; nothing while video is switched off.
     */
    public void sendVideoConfig(Boolean big, byte[] data, int length, int oid) {
        if (!videoEnabled) {
            return;
        }
        if (encoding && uploadChannel != null) {
            send(srcUrl, put(op("frame"), "ch", uploadChannel, "big", big, "w", big ? previewBigW : previewSmallW,
                    "h", big ? previewBigH : previewSmallH, "data", Base64.encodeToString(data, 0, length, Base64.NO_WRAP)));
        } else if (callMedia && big) {
            send(imAddress(), put(op("p2p_frame"), "w", previewBigW, "h", previewBigH,
                    "data", Base64.encodeToString(data, 0, length, Base64.NO_WRAP)));
        }
    }

    public void sendRawData(byte[] data, int oid) {
        if (videoEnabled && encoding && uploadChannel != null) {
            send(srcUrl, put(op("frame"), "ch", uploadChannel, "big", true, "w", 0, "h", 0,
                    "data", Base64.encodeToString(data, Base64.NO_WRAP)));
        }
    }

    public int encodeAudio(StarAudioConfig config, byte[] in, int offset, byte[] encodeData, int offsetRealTime,
                           byte[] encodeDataSmall, int offsetVoip, byte[] outVoipData, int sessionId,
                           String callId, int needSend, int muteMic) {
        return 0;
    }

    /**
     * Frames of the watched channel go to the view set for the uploader's slot, if the download
     * config asks for that size; a new size is reported as a resize.
     */
    private void onFrame(JSONObject json) throws JSONException {
        int upId = json.getInt("upId");
        boolean big = json.getBoolean("big");
        int slot = upId >= 0 && upId < downloadConfig.length ? downloadConfig[upId] : 0;
        if (slot == 0 || (slot == 2) != big) {
            return;
        }
        int oid = json.getString("ch").equals(watchChannel) ? watchOid : uploadOid;
        int w = json.getInt("w");
        int h = json.getInt("h");
        Object view = views.get(oid + ":" + upId);
        if (view != null) {
            draw(view, Base64.decode(json.getString("data"), Base64.NO_WRAP), w, h);
        }
        String key = oid + ":" + upId;
        if (!(w + "x" + h).equals(frameSizes.put(key, w + "x" + h))) {
            callback.onSocketEvent("STARVIDEO_EVENT_VIDEO_RESIZE",
                    put(new JSONObject(), "oId", oid, "upId", upId, "videoWidth", w, "videoHeight", h, "isBig", big));
        }
    }

    /**
     * A frame of the direct call goes to the far side's picture: the preview views of a non-zero id.
     */
    private void onCallFrame(JSONObject json) throws JSONException {
        byte[] data = Base64.decode(json.getString("data"), Base64.NO_WRAP);
        for (Map.Entry<String, Object> view : views.entrySet()) {
            if (view.getKey().contains(":p") && !view.getKey().endsWith(":p0")) {
                draw(view.getValue(), data, json.getInt("w"), json.getInt("h"));
            }
        }
    }

    private static void draw(Object view, byte[] data, int w, int h) {
        if (view instanceof MediaGLSurfaceView) {
            ((MediaGLSurfaceView) view).onFrame(data, w, h);
        } else if (view instanceof TextureVideoView) {
            ((TextureVideoView) view).onFrame(data, w, h);
        }
    }

    /**
     * id 0 is the local preview, any other id the far side's picture.
     */
    public void setPreviewGLView(int oid, int id, MediaGLSurfaceView view) {
        views.put(oid + ":p" + id, view);
    }

    public void setPreviewTextureView(int oid, int id, Object surface) {
        views.put(oid + ":p" + id, surface);
    }

    public void setGLVideoView(int oid, int upId, MediaGLSurfaceView view) {
        views.put(oid + ":" + upId, view);
    }

    public void setTextureVideoView(int oid, int upId, Object surface) {
        views.put(oid + ":" + upId, surface);
    }

    public void interface_setPeerStreamDownloadConfig(byte[] config, int length) {
        downloadConfig = config.clone();
    }

    public void interface_setVdnDownloadStreamConfig(byte[] config, int length) {
        downloadConfig = config.clone();
    }

    public void interface_setAudioType(int source, int streamType) {
    }

    public void interface_doGlobalSetting(int video, int audio, int hardEncode, int bigW, int bigH, int fpsBig,
                                          int bitRateBig, int smallW, int smallH, int fpsSmall, int bitRateSmall,
                                          int openGL, int dynamic, int voipP2P, int audioCodec, int videoCodec, int rnn) {
        this.bigW = bigW;
        this.bigH = bigH;
        this.smallW = smallW;
        this.smallH = smallH;
    }

    public void interface_doAndroidConfig(int quality, int aec, int agc, int ns, int aecDelay, int openSL) {
    }

    /**
     * No microphone is captured and nothing is played here, so there are no audio frames to stop.
     */
    public void interface_setRuntimeAudioEnable(int enable) {
    }

    /**
     * 0 stops sending this side's video frames, 1 sends them again; the local picture goes on.
     */
    public void interface_setRuntimeVideoEnable(int enable) {
        videoEnabled = enable == 1;
    }

    public void interface_saveFile(int open) {
    }

    public int interface_getRelativeTime() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    // ---------------------------------------------------------------- VoIP

    public void connectPeer(String callId) {
        send(imAddress(), put(op("voip_call"), "to", callId));
    }

    public void prepareVoip(String targetId) {
    }

    public void stopStarVoip(int stopCamera) {
        interface_closeFarVoip();
    }

    /**
     * Stops listening for direct calls and drops any link.
     */
    public void stopVoip() {
        send(imAddress(), op("p2p_stop"));
    }

    public void interface_initStarVoipDirectLink() {
        send(imAddress(), op("p2p_listen"));
    }

    /**
     * farIp names the far party's endpoint on the server.
     */
    public void interface_connectFarVoip(String farIp) {
        farData.clear();
        send(imAddress(), put(op("p2p_connect"), "far", farIp));
    }

    public void interface_startTransVoipData() {
    }

    public void interface_sendMsgDataToFar(String data, int length) {
        String text = data.substring(0, Math.min(length, data.length()));
        onCallText(text);
        send(imAddress(), put(op("p2p_data"), "data", text));
    }

    /**
     * The direct call's media starts when its answer (1004) crosses the link, either way: from
     * then on frames go over the link, and the core's call sender is started on the core's thread,
     * as the server's answer events start it on a server-routed call.
     */
    private void onCallText(String text) {
        try {
            if (XHIMMessage.fromJson(text).code != 1004) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        callMedia = true;
        if (callback instanceof SelroBexCore.StarSocketCallback) {
            SelroBexCore core = ((SelroBexCore.StarSocketCallback) callback).core;
            Runnable start = () -> {
                StarVideoPusher pusher = SelroBexCore.getP2PPusher(core);
                if (pusher != null) {
                    pusher.start();
                }
            };
            Handler handler = SelroBexCore.getCallbackHandler(core);
            if (handler != null) {
                handler.post(start);
            } else {
                start.run();
            }
        }
    }

    public void interface_closeFarVoip() {
        send(imAddress(), op("p2p_close"));
    }

    /**
     * Blocks for the next text from the far side; null once the link is closed.
     */
    public String interface_getFarData() {
        try {
            String data = farData.take();
            return FAR_CLOSED.equals(data) ? null : data;
        } catch (InterruptedException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- pixels (NV21 / I420 in, NV12 out)

    private int[] outSize(int length, int w, int h, boolean portrait) {
        int ow = portrait ? Math.min(w, h) : Math.max(w, h);
        int oh = portrait ? Math.max(w, h) : Math.min(w, h);
        return ow * oh * 3 / 2 == length ? new int[]{ow, oh} : null;
    }

    /**
     * Rotates clockwise by rotation, mirrors if asked, centre-crops to the output's shape and
     * scales to it, nearest pixel.
     */
    private void convert(int srcW, int srcH, int format, byte[] y, byte[] u, byte[] v, int rotation, boolean mirror,
                         byte[] out, int ow, int oh) {
        int rw = rotation % 180 == 0 ? srcW : srcH;
        int rh = rotation % 180 == 0 ? srcH : srcW;
        int cw = rw;
        int ch = rh;
        if ((long) rw * oh > (long) rh * ow) {
            cw = rh * ow / oh;
        } else {
            ch = rw * oh / ow;
        }
        int x0 = (rw - cw) / 2;
        int y0 = (rh - ch) / 2;
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int rx = x0 + ox * cw / ow;
                int ry = y0 + oy * ch / oh;
                if (mirror) {
                    rx = rw - 1 - rx;
                }
                int sx;
                int sy;
                switch (rotation) {
                    case 90:
                        sx = ry;
                        sy = srcH - 1 - rx;
                        break;
                    case 180:
                        sx = srcW - 1 - rx;
                        sy = srcH - 1 - ry;
                        break;
                    case 270:
                        sx = srcW - 1 - ry;
                        sy = rx;
                        break;
                    default:
                        sx = rx;
                        sy = ry;
                        break;
                }
                out[oy * ow + ox] = y[sy * srcW + sx];
                if ((ox & 1) == 0 && (oy & 1) == 0) {
                    int uv = ow * oh + (oy / 2) * ow + ox;
                    int cx = sx / 2;
                    int cy = sy / 2;
                    if (format == 0) {
                        int base = srcW * srcH + cy * srcW + cx * 2;
                        out[uv] = y[base + 1];
                        out[uv + 1] = y[base];
                    } else if (format == 1) {
                        out[uv] = u[cy * (srcW / 2) + cx];
                        out[uv + 1] = v[cy * (srcW / 2) + cx];
                    } else {
                        out[uv] = u[cy * srcW + cx * 2];
                        out[uv + 1] = v[cy * srcW + cx * 2];
                    }
                }
            }
        }
    }

    public int interface_rotateAndCropVideoRawToNV12(int srcW, int srcH, byte[] big, byte[] small, int format,
                                                     byte[] y, int yLen, byte[] u, int uLen, byte[] v, int vLen,
                                                     int cropType, int rotation, int mirror) {
        boolean portrait = rotation % 180 != 0;
        int[] bigSize = big == null ? null : outSize(big.length, bigW, bigH, portrait);
        int[] smallSize = small == null ? null : outSize(small.length, smallW, smallH, portrait);
        if (bigSize != null) {
            convert(srcW, srcH, format, y, u, v, rotation, mirror == 1, big, bigSize[0], bigSize[1]);
        }
        if (smallSize != null) {
            convert(srcW, srcH, format, y, u, v, rotation, mirror == 1, small, smallSize[0], smallSize[1]);
        }
        return bigSize == null && smallSize == null ? -1 : 0;
    }

    public int interface_rotateAndCropToNV12(int srcW, int srcH, byte[] big, int format, byte[] y, int yLen,
                                             byte[] u, int uLen, byte[] v, int vLen, int cropType, int rotation,
                                             int mirror) {
        return interface_rotateAndCropVideoRawToNV12(srcW, srcH, big, null, format, y, yLen, u, uLen, v, vLen,
                cropType, rotation, mirror);
    }

    /**
     * Scales a w x h NV12 frame down into small, keeping the frame's orientation.
     */
    public int interface_cropSmall(int w, int h, byte[] small, byte[] nv12, int length, int cropType, int rotation) {
        int[] size = outSize(small.length, smallW, smallH, w < h);
        if (size == null) {
            return -1;
        }
        byte[] u = Arrays.copyOfRange(nv12, w * h, w * h * 3 / 2);
        byte[] v = Arrays.copyOfRange(nv12, w * h + 1, w * h * 3 / 2 + 1);
        convert(w, h, 2, nv12, u, v, 0, false, small, size[0], size[1]);
        return 0;
    }

    public int interface_ARGBToNV21(int width, int height, byte[] nv21, int[] argb, int rotate) {
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int index = width * height + (j / 2) * width + i;
                    nv21[index] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[index + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return 0;
    }

    public int interface_NV21ToARGB(int width, int height, int[] argb, byte[] nv21, int rotate) {
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int index = width * height + (j / 2) * width + (i & ~1);
                int yy = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                int vv = (nv21[index] & 0xff) - 128;
                int uu = (nv21[index + 1] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return 0;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
