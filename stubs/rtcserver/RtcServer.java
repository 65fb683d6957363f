// Stand-in for the RTC servers (IM, chat room, live source/download, list, direct-call relay): one in-process TCP server with real state.
package rtcserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Speaks JSON lines: requests {"op": ...}; answers {"ev": name, "t": payload type, "p": payload},
 * {"msg": kind, "m": message}, {"p2p": text}, {"frame": ...}, {"p2pFrame": ...} or {"re": request, "code": n}.
 */
public class RtcServer {
    private final ServerSocket serverSocket;
    private final Map<String, Conn> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, Map<String, String[]>> lists = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, Conn> endpoints = new HashMap<>();
    private final Map<Conn, Conn> links = new HashMap<>();
    /**
     * Server-routed calls by caller: {callee, unanswered invites}.
     */
    private final Map<String, String[]> calls = new HashMap<>();
    private int nextId;

    private static class Room {
        String id;
        String owner;
        final Map<String, Conn> members = new LinkedHashMap<>();
        final Map<String, Long> bannedUntil = new HashMap<>();
    }

    private static class Channel {
        String id;
        String owner;
        boolean login;
        boolean openUpload;
        final Set<String> allowed = new HashSet<>();
        final Map<String, Integer> upIds = new LinkedHashMap<>();
        final Map<String, Conn> uploaders = new HashMap<>();
        final Map<String, Conn> viewers = new LinkedHashMap<>();
        String rtmp;
    }

    private static class Group {
        String owner;
        final Set<String> members = new HashSet<>();
        final Set<String> ignoring = new HashSet<>();
    }

    private class Conn {
        final Socket socket;
        final Writer out;
        String user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(JSONObject json) {
            try {
                out.write(json.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void ev(String event, String type, Object payload) {
            send(json("ev", event, "t", type, "p", payload));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private RtcServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "RtcServer");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Listens on a free port of 127.0.0.1.
     */
    public static RtcServer start() throws IOException {
        return new RtcServer();
    }

    public String getAddress() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Conn conn : new ArrayList<>(users.values())) {
                conn.close();
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Conn conn = new Conn(serverSocket.accept());
                Thread reader = new Thread(() -> read(conn), "RtcServer-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Conn conn) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                handle(conn, new JSONObject(line));
            }
        } catch (IOException | JSONException e) {
            conn.close();
        }
        gone(conn);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private String newId(char kind) {
        return String.format("%c%015d", kind, ++nextId);
    }

    private synchronized void gone(Conn conn) {
        if (conn.user != null && users.get(conn.user) == conn) {
            users.remove(conn.user);
        }
        for (Room room : rooms.values()) {
            room.members.values().remove(conn);
        }
        for (Channel channel : channels.values()) {
            channel.viewers.values().remove(conn);
            for (Map.Entry<String, Conn> uploader : new ArrayList<>(channel.uploaders.entrySet())) {
                if (uploader.getValue() == conn) {
                    channel.uploaders.remove(uploader.getKey());
                    int upId = channel.upIds.remove(uploader.getKey());
                    for (Conn other : audience(channel, uploader.getKey())) {
                        other.ev("STARLIVE_EVENT_LIVE_REMOVE_UPLOADER", "j", json("userId", uploader.getKey(), "upId", upId));
                    }
                }
            }
        }
        endpoints.values().remove(conn);
        unlink(conn);
    }

    private synchronized void handle(Conn conn, JSONObject req) throws JSONException {
        String user = conn.user;
        String op = req.getString("op");
        if (user == null && !op.equals("hello") && !op.equals("login") && !op.equals("online") && !op.equals("logout")) {
            conn.ev("SOCK_FATAL_ERROR", "s", "AUTH_FAILED");
            return;
        }
        switch (op) {
            case "hello":
                // a further connection of a logged-in user, shown by the token of that login
                if (users.containsKey(req.optString("user")) && req.optString("token").equals(tokens.get(req.optString("user")))) {
                    conn.user = req.getString("user");
                }
                return;
            case "login": {
                String token = req.optString("token");
                if (token.isEmpty() || req.optString("user").isEmpty()) {
                    if (users.get(user) == conn) {
                        users.remove(user);
                    }
                    conn.user = null;
                    conn.ev("SOCK_AGENT_LOGIN_FAILED", "s", "AUTH_FAILED");
                    return;
                }
                conn.user = req.getString("user");
                tokens.put(conn.user, token);
                Conn old = users.put(conn.user, conn);
                if (old != null && old != conn) {
                    old.ev("SOCK_DUPLICATE_LOGIN", "n", null);
                }
                conn.ev("SOCK_AGENT_LOGIN_SUCCESS", "n", null);
                return;
            }
            case "online":
                conn.ev(users.get(user) == conn ? "SOCK_CONN_IS_ONLINE" : "SOCK_CONN_IS_OFFLINE", "n", null);
                return;
            case "logout":
                if (users.get(user) == conn) {
                    users.remove(user);
                }
                return;
            case "disconnect": {
                Conn target = users.remove(req.getString("user"));
                if (target != null) {
                    target.ev("SOCK_CONN_IS_OFFLINE", "n", null);
                }
                return;
            }
            case "alive_num":
                conn.ev("SOCK_GET_ALIVE_USER_NUM_SUCCESS", "i", users.size());
                return;
            case "c2c":
            case "online_msg": {
                JSONObject msg = new JSONObject(req.getString("m"));
                Conn target = users.get(msg.optString("targetId"));
                boolean control = msg.getInt("code") != 0;
                if (control && !callControl(conn, user, msg.optString("targetId"), msg.getInt("code"))) {
                    return;
                }
                if (target != null) {
                    target.send(json("msg", control ? "ctl" : "c2c", "m", msg.toString()));
                }
                if (!control) {
                    conn.ev(target != null ? "SOCK_SEND_MSG_SUCESS" : "SOCK_SEND_MSG_FAILED", "i", msg.getInt("msgIndex"));
                }
                return;
            }
            case "voip_call":
                if (users.containsKey(req.getString("to"))) {
                    calls.put(user, new String[]{req.getString("to"), "0"});
                    conn.ev("STAR_EVENT_VOIP_CALLING_ACK", "s", req.getString("to"));
                } else {
                    conn.ev("STAR_EVENT_VOIP_CALLING_FAIL", "s", "USER_OFFLINE");
                }
                return;
            case "command":
            case "push_mode":
                if (req.has("mode")) {
                    conn.ev("SOCK_SET_PUSH_MODE_SUCCESS", "s", req.getString("mode"));
                }
                return;
            default:
                break;
        }
        if (!rooms(conn, user, req) && !channels(conn, user, req) && !lists(conn, req) && !groups(conn, user, req)) {
            calls(conn, user, req);
        }
    }

    /**
     * Follows a server-routed call through its codes; false when the message is not to be
     * relayed. The third unanswered invite ends the call as not answered.
     */
    private boolean callControl(Conn conn, String user, String to, int code) {
        String[] call = calls.get(user);
        if ((code == 1000 || code == 1100) && call != null && call[0].equals(to) && !call[1].equals("answered")) {
            call[1] = String.valueOf(Integer.parseInt(call[1]) + 1);
            if (call[1].equals("3")) {
                calls.remove(user);
                conn.ev("STAR_EVENT_VOIP_STOP_OK", "i", 0);
                return false;
            }
            return true;
        }
        String caller = calls.containsKey(user) ? user : to;
        call = calls.get(caller);
        if (call == null || !(call[0].equals(user) || call[0].equals(to))) {
            return true;
        }
        Conn callerConn = users.get(caller);
        if (code == 1004 && !caller.equals(user)) {
            call[1] = "answered";
            if (callerConn != null) {
                callerConn.ev("STAR_EVENT_VOIP_CALLING_OK", "s", user);
            }
            conn.ev("STAR_EVENT_VOIP_RESPONSE_OK", "s", caller);
        } else if (code >= 1001 && code <= 1003) {
            calls.remove(caller);
            if (callerConn != null) {
                callerConn.ev("STAR_EVENT_VOIP_STOP_OK", "i", 2);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- chat rooms

    private boolean rooms(Conn conn, String user, JSONObject req) throws JSONException {
        String op = req.getString("op");
        if (!op.startsWith("room_")) {
            return false;
        }
        String roomId = req.optString("room");
        Room room = rooms.get(roomId);
        switch (op) {
            case "room_create": {
                String name = req.optString("name");
                if (name.isEmpty()) {
                    conn.ev("STAR_CHATROOM_EVENT_CREATE_FAILED", "s", "NAME_EMPTY");
                    return true;
                }
                room = new Room();
                room.id = newId('r');
                room.owner = user;
                rooms.put(room.id, room);
                conn.ev("STAR_CHATROOM_EVENT_CREATE_OK", "s", room.id + ":" + req.getInt("type"));
                return true;
            }
            case "room_join":
                if (room == null) {
                    conn.ev("STAR_CHATROOM_EVENT_JOIN_FAILED", "s", roomId + ":ROOM_NOT_EXIST");
                    return true;
                }
                room.members.put(user, conn);
                conn.ev("STAR_CHATROOM_EVENT_JION_OK", "s", roomId + ":" + room.members.size());
                return true;
            case "room_quit":
                if (room != null) {
                    room.members.remove(user);
                }
                conn.ev("STAR_CHATROOM_EVENT_STOP_OK", "n", null);
                return true;
            case "room_delete":
                if (room == null || !room.owner.equals(user)) {
                    conn.ev("STAR_CHATROOM_EVENT_DELETE_FAILED", "s", roomId + (room == null ? ":ROOM_NOT_EXIST" : ":NOT_OWNER"));
                    return true;
                }
                rooms.remove(roomId);
                for (Map.Entry<String, Conn> member : room.members.entrySet()) {
                    if (!member.getKey().equals(user)) {
                        member.getValue().ev("STAR_CHATROOM_EVENT_ERROR", "s", "ROOM_DELETED");
                    }
                }
                conn.ev("STAR_CHATROOM_EVENT_DELETE_OK", "s", roomId);
                return true;
            case "room_send": {
                JSONObject msg = new JSONObject(req.getString("m"));
                msg.put("fromId", user);
                int index = msg.getInt("msgIndex");
                int code = msg.getInt("code");
                String to = req.optString("to", null);
                if (room == null || !room.members.containsKey(user) || (to != null && !room.members.containsKey(to))) {
                    conn.ev("SOCK_SEND_MSG_FAILED", "i", index);
                    return true;
                }
                long left = room.bannedUntil.getOrDefault(user, 0L) - System.currentTimeMillis();
                if (left > 0) {
                    conn.ev("STAR_CHATROOM_EVENT_SELF_BANNED", "i", (int) ((left + 999) / 1000));
                    conn.ev("SOCK_SEND_MSG_FAILED", "i", index);
                    return true;
                }
                for (Map.Entry<String, Conn> member : room.members.entrySet()) {
                    if (member.getKey().equals(user) || (to != null && !member.getKey().equals(to))) {
                        continue;
                    }
                    if (code != 0) {
                        member.getValue().send(json("msg", "ctl", "m", msg.toString()));
                    } else {
                        member.getValue().ev(to != null ? "STAR_CHATROOM_EVENT_REV_PRIVATE_MSG" : "STAR_CHATROOM_EVENT_REV_MSG", "m", msg.toString());
                    }
                }
                conn.ev("SOCK_SEND_MSG_SUCESS", "i", index);
                return true;
            }
            case "room_ban": {
                String target = req.getString("user");
                int seconds = req.getInt("sec");
                String error = moderationError(room, user, target);
                if (error != null) {
                    conn.ev("STAR_CHATROOM_EVENT_BAN_USER_FAILED", "s", target + ":" + seconds + ":" + error);
                    return true;
                }
                room.bannedUntil.put(target, System.currentTimeMillis() + seconds * 1000L);
                if (seconds > 0) {
                    room.members.get(target).ev("STAR_CHATROOM_EVENT_SELF_BANNED", "i", seconds);
                }
                conn.ev("STAR_CHATROOM_EVENT_BAN_USER_OK", "s", target + ":" + seconds);
                return true;
            }
            case "room_kick": {
                String target = req.getString("user");
                String error = moderationError(room, user, target);
                if (error != null) {
                    conn.ev("STAR_CHATROOM_EVENT_KICK_OUT_FAILED", "s", target + ":" + error);
                    return true;
                }
                room.members.remove(target).ev("STAR_CHATROOM_EVENT_SELF_KICKED", "n", null);
                conn.ev("STAR_CHATROOM_EVENT_KICK_OUT_OK", "s", target);
                return true;
            }
            case "room_online":
                conn.ev("STAR_CHATROOM_EVENT_GET_ONLINE_NUMBER", "s", roomId + ":" + (room == null ? 0 : room.members.size()));
                return true;
            default:
                return true;
        }
    }

    private static String moderationError(Room room, String user, String target) {
        if (room == null) {
            return "ROOM_NOT_EXIST";
        }
        if (!room.owner.equals(user)) {
            return "NOT_OWNER";
        }
        return room.members.containsKey(target) ? null : "NOT_MEMBER";
    }

    // ---------------------------------------------------------------- live channels

    private boolean channels(Conn conn, String user, JSONObject req) throws JSONException {
        String op = req.getString("op");
        if (op.equals("channel_create")) {
            String roomId = req.optString("room");
            if (!roomId.isEmpty() && !rooms.containsKey(roomId)) {
                conn.ev("STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_FAILE", "s", "ROOM_NOT_EXIST");
                return true;
            }
            Channel channel = new Channel();
            channel.id = newId('c');
            channel.owner = user;
            channel.login = req.getBoolean("login");
            channel.openUpload = req.getInt("kind") == 3;
            channel.allowed.add(user);
            channels.put(channel.id, channel);
            conn.ev("STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK", "s", channel.id);
            return true;
        }
        if (!(op.startsWith("upload") || op.startsWith("download") || op.startsWith("rtmp")
                || op.equals("allow") || op.equals("realtime") || op.equals("frame"))) {
            return false;
        }
        Channel channel = channels.get(req.optString("ch"));
        switch (op) {
            case "upload": {
                String error = channel == null ? "CHANNEL_NOT_EXIST"
                        : !channel.openUpload && !channel.allowed.contains(user) ? "NOT_ALLOWED" : null;
                int upId = 0;
                while (error == null && channel.upIds.containsValue(upId) && !Integer.valueOf(upId).equals(channel.upIds.get(user))) {
                    upId++;
                }
                if (error == null && upId > 6) {
                    error = "CHANNEL_FULL";
                }
                if (error != null) {
                    conn.ev("STARLIVE_EVENT_LIVE_APPLY_UPLOAD_FAILED", "s", error);
                    return true;
                }
                channel.upIds.put(user, upId);
                channel.uploaders.put(user, conn);
                conn.ev("STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK", "s", channel.id);
                announceUploaders(channel, conn, user);
                for (Conn other : audience(channel, user)) {
                    other.ev("STARLIVE_EVENT_LIVE_ADD_UPLOADER", "j", json("userId", user, "upId", upId));
                }
                return true;
            }
            case "upload_stop":
                if (channel != null && channel.upIds.containsKey(user)) {
                    int upId = channel.upIds.remove(user);
                    channel.uploaders.remove(user);
                    if (user.equals(channel.owner)) {
                        channel.rtmp = null;
                    }
                    for (Conn other : audience(channel, user)) {
                        other.ev("STARLIVE_EVENT_LIVE_REMOVE_UPLOADER", "j", json("userId", user, "upId", upId));
                    }
                }
                conn.ev("STARLIVE_EVENT_LIVE_SRC_STOP_OK", "n", null);
                return true;
            case "download": {
                int code = channel == null ? 2 : channel.login && users.get(user) == null ? 3 : 0;
                conn.send(json("re", req.getInt("req"), "code", code));
                if (code == 0) {
                    channel.viewers.put(user, conn);
                    conn.ev("STARLIVE_EVENT_LIVE_VDN_APPLY_DOWNLOAD_OK", "s", channel.id);
                    announceUploaders(channel, conn, user);
                }
                return true;
            }
            case "download_stop":
                if (channel != null) {
                    channel.viewers.remove(user);
                }
                conn.ev("STARLIVE_EVENT_LIVE_VDN_STOP_OK", "n", null);
                return true;
            case "allow":
                if (channel != null && channel.owner.equals(user)) {
                    channel.allowed.add(req.getString("user"));
                }
                return true;
            case "rtmp": {
                String url = req.optString("url");
                if (channel == null || !channel.upIds.containsKey(user) || !url.startsWith("rtmp://")) {
                    conn.ev("STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_FAILED", "s", url);
                    return true;
                }
                channel.rtmp = url;
                conn.ev("STARLIVE_EVENT_LIVE_SRC_PUSH_RTMP_OK", "s", url);
                return true;
            }
            case "rtmp_stop":
                if (channel == null || channel.rtmp == null) {
                    conn.ev("STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_FAILED", "s", "NOT_PUSHING");
                    return true;
                }
                conn.ev("STARLIVE_EVENT_LIVE_SRC_STOP_PUSH_RTMP_OK", "s", channel.rtmp);
                channel.rtmp = null;
                return true;
            case "realtime":
                if (channel != null && (channel.upIds.containsKey(user) || channel.viewers.containsKey(user))) {
                    String data = req.getString("data");
                    for (Conn other : audience(channel, user)) {
                        boolean uploading = channel.uploaders.containsValue(other) && !channel.viewers.containsValue(other);
                        other.ev(uploading ? "STARVIDEO_EVENT_SRC_GET_REALTIME_DATA" : "STARVIDEO_EVENT_VDN_GET_REALTIME_DATA", "rt",
                                json("data", data, "dataLength", java.util.Base64.getDecoder().decode(data).length, "upId", user));
                    }
                }
                return true;
            case "frame":
                if (channel != null && channel.upIds.containsKey(user)) {
                    req.put("frame", 1);
                    req.put("upId", channel.upIds.get(user));
                    for (Conn other : audience(channel, user)) {
                        other.send(req);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Everyone on the channel but the given user: viewers and other uploaders, each once.
     */
    private static Set<Conn> audience(Channel channel, String user) {
        Set<Conn> conns = new HashSet<>();
        for (Map.Entry<String, Conn> viewer : channel.viewers.entrySet()) {
            if (!viewer.getKey().equals(user)) {
                conns.add(viewer.getValue());
            }
        }
        for (Map.Entry<String, Conn> uploader : channel.uploaders.entrySet()) {
            if (!uploader.getKey().equals(user)) {
                conns.add(uploader.getValue());
            }
        }
        return conns;
    }

    private static void announceUploaders(Channel channel, Conn conn, String user) {
        for (Map.Entry<String, Integer> up : channel.upIds.entrySet()) {
            if (!up.getKey().equals(user)) {
                conn.ev("STARLIVE_EVENT_LIVE_ADD_UPLOADER", "j", json("userId", up.getKey(), "upId", up.getValue()));
            }
        }
    }

    // ---------------------------------------------------------------- lists

    private boolean lists(Conn conn, JSONObject req) throws JSONException {
        String op = req.getString("op");
        if (!op.startsWith("list_")) {
            return false;
        }
        String tag = req.getString("list");
        Map<String, String[]> list = lists.get(tag);
        switch (op) {
            case "list_save":
                lists.computeIfAbsent(tag, k -> new LinkedHashMap<>()).put(req.getString("name"),
                        new String[]{String.valueOf(req.getInt("type")), conn.user, req.optString("info")});
                conn.ev("STAR_CHATROOM_EVENT_SAVE_TO_LIST_OK", "s", req.getString("name"));
                return true;
            case "list_delete":
                if (list == null || list.remove(req.getString("name")) == null) {
                    conn.ev("STAR_CHATROOM_EVENT_DELETE_FROM_LIST_FAILED", "s", "NOT_IN_LIST");
                } else {
                    conn.ev("STAR_CHATROOM_EVENT_DELETE_FROM_LIST_OK", "s", req.getString("name"));
                }
                return true;
            default: {
                if (list == null || list.isEmpty()) {
                    conn.ev("STAR_CHATROOM_EVENT_QUERY_ALL_LIST_FAILED", "s", "LIST_EMPTY");
                    return true;
                }
                List<String> names = new ArrayList<>();
                List<String> creators = new ArrayList<>();
                List<String> infos = new ArrayList<>();
                for (Map.Entry<String, String[]> entry : list.entrySet()) {
                    names.add(entry.getKey());
                    creators.add(entry.getValue()[1]);
                    infos.add(entry.getValue()[2]);
                }
                conn.ev("STAR_CHATROOM_EVENT_QUERY_ALL_LIST_OK", "s", json("roomIdList", String.join(",", names),
                        "creatorList", String.join(",", creators), "userDefineDataList", String.join(",", infos)).toString());
                return true;
            }
        }
    }

    // ---------------------------------------------------------------- groups

    private boolean groups(Conn conn, String user, JSONObject req) throws JSONException {
        String op = req.getString("op");
        if (!op.startsWith("g_")) {
            return false;
        }
        String groupId = req.optString("g");
        Group group = groups.get(groupId);
        switch (op) {
            case "g_create":
                if (group != null || groupId.isEmpty()) {
                    conn.ev("SOCK_CREATE_GROUP_FAILED", "s", "GROUP_EXISTS");
                    return true;
                }
                group = new Group();
                group.owner = user;
                group.members.add(user);
                groups.put(groupId, group);
                conn.ev("SOCK_CREATE_GROUP_SUCCESS", "s", groupId);
                return true;
            case "g_delete":
                if (group == null || !group.owner.equals(user)) {
                    conn.ev("SOCK_DELETE_GROUP_FAILED", "s", group == null ? "GROUP_NOT_EXIST" : "NOT_OWNER");
                    return true;
                }
                groups.remove(groupId);
                conn.ev("SOCK_DELETE_GROUP_SUCCESS", "s", groupId);
                return true;
            case "g_add":
            case "g_remove": {
                boolean add = op.equals("g_add");
                if (group == null || !group.owner.equals(user)) {
                    conn.ev(add ? "SOCK_ADDUSER_TO_GROUP_FAILED" : "SOCK_DELUSER_TO_GROUP_FAILED", "s",
                            group == null ? "GROUP_NOT_EXIST" : "NOT_OWNER");
                    return true;
                }
                for (String member : req.getString("users").split(",")) {
                    if (add) {
                        group.members.add(member);
                    } else if (!member.equals(group.owner)) {
                        group.members.remove(member);
                    }
                }
                conn.ev(add ? "SOCK_ADDUSER_TO_GROUP_SUCCESS" : "SOCK_DELUSER_TO_GROUP_SUCCESS", "s", groupId);
                return true;
            }
            case "g_list": {
                JSONArray mine = new JSONArray();
                for (Map.Entry<String, Group> entry : groups.entrySet()) {
                    if (entry.getValue().members.contains(user)) {
                        mine.put(json("groupId", entry.getKey(), "creator", entry.getValue().owner));
                    }
                }
                conn.ev("SOCK_QUERY_GROUP_LIST_SUCCESS", "a", mine);
                return true;
            }
            case "g_members":
                if (group == null || !group.members.contains(user)) {
                    conn.ev("SOCK_QUERY_GROUP_MEMBER_LIST_FAILED", "s", "GROUP_NOT_EXIST");
                    return true;
                }
                conn.ev("SOCK_QUERY_GROUP_MEMBER_LIST_SUCCESS", "j",
                        json("groupId", groupId, "creator", group.owner, "userIdList", String.join(",", group.members)));
                return true;
            case "g_send": {
                JSONObject msg = new JSONObject(req.getString("m"));
                if (group == null || !group.members.contains(user)) {
                    conn.ev("SOCK_SEND_GROUP_MSG_FAILED", "i", msg.getInt("msgIndex"));
                    return true;
                }
                for (String member : group.members) {
                    Conn target = users.get(member);
                    boolean muted = req.getBoolean("push") && group.ignoring.contains(member);
                    if (target != null && !member.equals(user) && !muted) {
                        target.send(json("msg", "grp", "m", msg.toString()));
                    }
                }
                conn.ev("SOCK_SEND_GROUP_MSG_SUCESS", "i", msg.getInt("msgIndex"));
                return true;
            }
            case "g_ignore":
                if (group != null) {
                    if (req.getBoolean("on")) {
                        group.ignoring.add(user);
                    } else {
                        group.ignoring.remove(user);
                    }
                }
                return true;
            case "g_command":
                if (group != null && group.members.contains(user)) {
                    JSONObject msg = json("type", "sys", "fromId", user, "targetId", groupId, "contentData", "",
                            "code", req.getInt("code"));
                    for (String member : group.members) {
                        Conn target = users.get(member);
                        if (target != null && !member.equals(user)) {
                            target.send(json("msg", "sys", "m", msg.toString()));
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- direct calls

    private void calls(Conn conn, String user, JSONObject req) throws JSONException {
        switch (req.getString("op")) {
            case "p2p_listen":
                endpoints.put(user, conn);
                return;
            case "p2p_connect": {
                Conn far = endpoints.get(req.getString("far"));
                if (far == null || far == conn) {
                    conn.ev("STAR_EVENT_VOIP_P2P_CONNECT_FAIL", "n", null);
                } else if (links.containsKey(far)) {
                    conn.ev("STAR_EVENT_VOIP_P2P_CONNECT_ERROR", "s", "BUSY");
                } else {
                    unlink(conn);
                    links.put(conn, far);
                    links.put(far, conn);
                    conn.ev("STAR_EVENT_VOIP_P2P_CONNECT_OK", "n", null);
                    far.ev("STAR_EVENT_VOIP_P2P_CONNECT_OK", "n", null);
                }
                return;
            }
            case "p2p_data": {
                Conn far = links.get(conn);
                if (far != null) {
                    far.send(json("p2p", req.getString("data")));
                }
                return;
            }
            case "p2p_frame": {
                Conn far = links.get(conn);
                if (far != null) {
                    far.send(json("p2pFrame", 1, "w", req.getInt("w"), "h", req.getInt("h"), "data", req.getString("data")));
                }
                return;
            }
            case "p2p_close":
                unlink(conn);
                return;
            case "p2p_stop":
                endpoints.values().remove(conn);
                unlink(conn);
                return;
            default:
        }
    }

    private void unlink(Conn conn) {
        Conn far = links.remove(conn);
        if (far != null) {
            links.remove(far);
            far.send(json("p2pClosed", 1));
            conn.send(json("p2pClosed", 1));
        }
    }
}
