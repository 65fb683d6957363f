/*
 * Base for SDK tests: for each test it starts a fresh RTC server and a fresh SDK core logged in as
 * "alice". Before the core is built, setup clears the core singleton and the static config fields
 * through reflection, so no state carries over from an earlier test. It also points every schedule
 * and server URL at the local server and blocks until login succeeds. Callbacks are posted to the
 * main looper, so `waitFor` idles that looper while polling; every wait in the tests goes through
 * it. `Peer` is a second user on a bare `StarSocket` that records its socket events for tests to
 * wait on. Teardown clears the three manager singletons and stops the core's and each peer's
 * socket loops before stopping the server.
 */
package com.selrobex.starrtcsdk;

import android.os.Handler;
import android.os.Looper;

import com.selrobex.starrtcsdk.api.XHLiveManager;
import com.selrobex.starrtcsdk.api.XHSuperRoomManager;
import com.selrobex.starrtcsdk.api.XHVoipP2PManager;
import com.selrobex.starrtcsdk.apiInterface.IXHResultCallback;
import com.selrobex.starrtcsdk.core.SelroBexCore;
import com.selrobex.starrtcsdk.core.im.callback.IStarSocketCallback;
import com.selrobex.starrtcsdk.core.im.listener.IStarUserStatusListener;
import com.selrobex.starrtcsdk.core.im.message.StarIMMessageBuilder;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;
import com.selrobex.starrtcsdk.core.live.StarLiveType;
import com.selrobex.starrtcsdk.socket.StarSocket;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import rtcserver.RtcServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the RTC server stand-in, then the SDK core as user "alice" on the main looper.
 */
public abstract class RtcTestBase {
    /**
     * A new server per test, started in `startCore`.
     */
    protected RtcServer server;
    protected SelroBexCore core;
    /**
     * User-status callbacks and init errors, appended in arrival order as short strings such as
     * "login" or "loginFailed <msg>".
     */
    protected final List<String> status = new ArrayList<>();
    /**
     * Every peer made through `peer`, kept so its socket loop can be stopped in teardown.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void startCore() throws Exception {
        server = RtcServer.start();
        // Nulls the private static `instance` so `getInstance` below builds a new core instead of
        // returning the previous test's one.
        Field instance = SelroBexCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SelroBexCore.getSessionActive().set(false);
        SelroBexCore.cropTypeEnum = null;
        SelroBexCore.customConfigLoaded = false;
        // The quality settings are reset to -1, along with the cleared crop type, custom-config
        // flag and session flag, so values from an earlier test are gone.
        SelroBexCore.fpsBig = SelroBexCore.fpsSmall = -1;
        SelroBexCore.bitRateBig = SelroBexCore.bitRateSmall = SelroBexCore.audioBitRate = -1;
        // Set before the instance is built.
        SelroBexCore.appContext = RuntimeEnvironment.getApplication();
        core = SelroBexCore.getInstance();
        String address = server.getAddress();
        // The login, IM, live source, live VDN, chat room and VoIP addresses all point at the one
        // local server.
        core.setStarLoginUrl(address);
        core.setImScheduleUrl(address);
        core.setLiveSrcScheduleUrl(address);
        core.setLiveVdnScheduleUrl(address);
        core.setChatRoomScheduleUrl(address);
        core.setVoipServerUrl(address);
        // Errors from init are recorded as "error <msg>"; the handler is on the main looper, so
        // these callbacks run only when a wait idles that looper.
        core.initBasic("app", "alice", (msg, data) -> status.add("error " + msg), new Handler(Looper.getMainLooper()));
        core.addUserStatusListener(new IStarUserStatusListener() {
            public void onLoginSuccess() { status.add("login"); }
            public void onLoginFailed(String errMsg) { status.add("loginFailed " + errMsg); }
            public void onFatalError() { status.add("fatal"); }
            public void onDuplicateLogin() { status.add("duplicate"); }
            public void onSocketDisconnected() { status.add("disconnected"); }
            public void onOffline() { status.add("offline"); }
            public void onOnline() { status.add("online"); }
        });
        // Login completes asynchronously; setup returns only after `onLoginSuccess` has been
        // recorded.
        core.login("alice-token");
        waitFor(() -> status.contains("login"));
    }

    @After
    public void stopCore() throws Exception {
        // The manager singletons outlive the test, so their state is cleared before the sockets
        // and server go away.
        XHLiveManager.getInstance().clear();
        XHSuperRoomManager.getInstance().clear();
        XHVoipP2PManager.getInstance().clear();
        // Socket loops are stopped before the server, the core's first and then each peer's.
        SelroBexCore.getSocket(core).stopLoop();
        for (Peer peer : peers) {
            peer.socket.stopLoop();
        }
        server.stop();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 20 seconds. The condition is checked before each round, so
        // a condition that is already true returns without idling the looper. Each round idles the
        // main looper and sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep fails the test rather than leaving the loop early.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records one asynchronous result.
     */
    public static class Result implements IXHResultCallback {
        /**
         * Volatile so a write from a socket thread is seen by the polling thread in `await`.
         */
        public volatile Object data;
        public volatile String error;
        /**
         * Set by both `success` and `failed`, so callers tell the outcome apart by checking `data`
         * or `error`.
         */
        public volatile boolean done;

        @Override
        public void success(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void failed(String errMsg) {
            error = errMsg;
            done = true;
        }

        /**
         * Blocks through `waitFor` until either callback fires and returns this, so calls can
         * chain as `created.await().data`.
         */
        public Result await() {
            waitFor(() -> done);
            return this;
        }
    }

    /**
     * Registers the peer so teardown stops its socket loop.
     */
    protected Peer peer(String userId) {
        Peer peer = new Peer(userId);
        peers.add(peer);
        return peer;
    }

    /**
     * A second party on its own bare socket, as another device would be.
     */
    public static class Peer implements IStarSocketCallback {
        public final String userId;
        /**
         * The peer is the socket's own callback, so everything the socket reports lands in
         * `events`.
         */
        public final StarSocket socket = new StarSocket(this);
        /**
         * Pairs of event name and payload, appended by socket callbacks and consumed by `event`;
         * all access is synchronized on the list.
         */
        final List<Object[]> events = new ArrayList<>();
        /**
         * Filled by the receive thread started on P2P connect and read by `farCode`.
         */
        public final BlockingQueue<String> farData = new LinkedBlockingQueue<>();

        Peer(String userId) {
            this.userId = userId;
            // The constructor blocks until the login-success event, so a returned peer is already
            // logged in.
            socket.login(null, "app", userId, userId + "-token");
            event("SOCK_AGENT_LOGIN_SUCCESS");
        }

        /**
         * Waits for the next event of this name and returns its payload.
         */
        public Object event(String name) {
            // The first matching entry is removed, so a second call with the same name waits for a
            // second occurrence. For example, two `event("SOCK_SEND_MSG_SUCESS")` calls need two
            // sends to have succeeded.
            Object[] found = new Object[1];
            waitFor(() -> {
                synchronized (events) {
                    for (Object[] event : events) {
                        if (event[0].equals(name)) {
                            // Removing inside the loop is fine only because the method returns
                            // right after.
                            events.remove(event);
                            found[0] = event;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return ((Object[]) found[0])[1];
        }

        /**
         * Unlike `event`, this only looks and removes nothing.
         */
        public boolean saw(String name) {
            synchronized (events) {
                for (Object[] event : events) {
                    if (event[0].equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Creates a chat room and a live channel, joins one and uploads to the other: the
         * 32-character live id.
         */
        public String broadcast(String name, int type) {
            socket.createChatRoom(name, 0);
            // The creation payload is split on ':' and the part before the first ':' is taken as
            // the chat room id.
            String room = event("STAR_CHATROOM_EVENT_CREATE_OK").toString().split(":")[0];
            socket.joinChatRoom(room);
            event("STAR_CHATROOM_EVENT_JION_OK");
            // Type 3 makes a super room; any other type makes an ordinary live room.
            socket.createRoom(room, 0, type == 3 ? StarLiveType.superRoom : StarLiveType.liveRoom, 0, name);
            String channel = (String) event("STARLIVE_EVENT_LIVE_SRC_CHANNEL_CREATE_OK");
            // Applies to upload to the new channel; the broadcast continues only after the upload
            // is accepted.
            socket.sendDirectMessage(90, channel, 0);
            event("STARLIVE_EVENT_LIVE_APPLY_UPLOAD_OK");
            socket.startEncoding();
            // Channel id followed by room id; the tests take `substring(0, 16)` as the channel and
            // `substring(16)` as the room.
            return channel + room;
        }

        /**
         * One 360x640 camera frame at this rotation, as the recorder hands it to the socket.
         */
        public void sendFrame(int rotation) {
            // Sized as 360*640*3/2 = 345600 bytes, one YUV 4:2:0 frame at that size; the content
            // is all zero.
            byte[] frame = new byte[360 * 640 * 3 / 2];
            socket.pushVideoFrame(1, 360, 640, frame, rotation);
            // The same buffer and rotation are also sent as video config after the frame is
            // pushed.
            socket.sendVideoConfig(true, frame, frame.length, rotation);
        }

        public void say(String text) {
            socket.sendChatRoomBroadcast(StarIMMessageBuilder.buildChatRoomMessage(userId, "", text));
        }

        public void sendCode(String to, int code) {
            // A code message sent only to user `to` in the room, used to answer apply and invite
            // requests.
            socket.sendChatRoomMessage(to, StarIMMessageBuilder.buildChatRoomCodeMessage(userId, "", code));
        }

        public void sendFar(int code) {
            // Addressed to "alice", serialized to JSON and sent over the P2P data channel along
            // with its character count.
            String text = StarIMMessageBuilder.buildVoipP2PMessage(userId, "alice", code, null).toJson();
            socket.interface_sendMsgDataToFar(text, text.length());
        }

        /**
         * The code of the next call message from the far side.
         */
        public int farCode() throws Exception {
            // Waits up to 20 seconds for the next far-side text and returns the code of the parsed
            // message.
            return XHIMMessage.fromJson(farData.poll(20, java.util.concurrent.TimeUnit.SECONDS)).code;
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onP2PControlMessage(XHIMMessage msg) {
        }

        @Override
        public void onControlMessage(XHIMMessage msg) {
            // Control, C2C and group messages are stored under the names "control", "c2c" and
            // "group", so `event` can wait for them like socket events; error, P2P control and
            // system messages are dropped.
            onSocketEvent("control", msg);
        }

        @Override
        public void onC2CMessage(XHIMMessage msg) {
            onSocketEvent("c2c", msg);
        }

        @Override
        public void onSystemMessage(XHIMMessage msg) {
        }

        @Override
        public void onGroupMessage(XHIMMessage msg) {
            onSocketEvent("group", msg);
        }

        @Override
        public void onSocketEvent(String event, Object data) {
            synchronized (events) {
                events.add(new Object[]{event, data});
            }
            // Once a P2P link is up, a daemon thread moves far-side data into `farData` until the
            // socket returns null; as a daemon it does not keep the JVM alive.
            if (event.equals("STAR_EVENT_VOIP_P2P_CONNECT_OK")) {
                Thread receive = new Thread(() -> {
                    String text;
                    while ((text = socket.interface_getFarData()) != null) {
                        farData.offer(text);
                    }
                });
                receive.setDaemon(true);
                receive.start();
            }
        }
    }
}
