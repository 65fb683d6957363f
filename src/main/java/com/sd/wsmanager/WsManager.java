/*
 * Owns one OkHttp websocket and a status of DISCONNECTED, CONNECTING or CONNECTED. reset drops any
 * old socket and opens a new one, onOpen marks it connected, and onClosed or onFailure clear it.
 * matches and accept send text or bytes only while a socket exists. Callbacks check that they
 * report on the current socket, so a late event from a replaced one changes nothing, and nothing
 * in this class reconnects by itself.
 */
package com.sd.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sd.huolient.beans.ConfigBean;

import java.util.concurrent.TimeUnit;

import app.network.ApiConstants;
import app.push.PushCallback;
import app.push.PushNotificationHelper;
import app.session.AppSession;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The push connection: a websocket to the api host's /ws path, signed in by auth_code. Each text
 * frame goes to PushNotificationHelper on the main thread.
 */
public class WsManager extends WebSocketListener implements PushCallback {

    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final Context context;
    /**
     * Pings every 30 seconds keep the connection alive and make a dead one fail.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /**
     * OkHttp calls the listener on its own threads, so each message is handed to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebSocket socket;
    private int status = DISCONNECTED;

    public WsManager(Context context) {
        // The application context is kept, so the manager holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public static String getUrl(Context context) {
        ConfigBean config = AppSession.getConfig(context);
        String host = config != null && config.getApi_host() != null ? config.getApi_host() : ApiConstants.API_HOST;
        // A leading http becomes ws, which also turns https into wss, and trailing slashes are
        // trimmed so exactly one slash comes before ws.
        return host.replaceFirst("^http", "ws").replaceAll("/+$", "")
                + "/ws?auth_code=" + AppSession.getAuthCode(context);
    }

    @Override
    public synchronized void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the connection status, not a count.
     */
    @Override
    public synchronized int getCount() {
        return status;
    }

    @Override
    public synchronized boolean isReady() {
        return status == CONNECTED;
    }

    @Override
    public synchronized void reset() {
        release();
        status = CONNECTING;
        // The new socket starts as CONNECTING; onOpen promotes it only while it is still the
        // current socket.
        socket = client.newWebSocket(new Request.Builder().url(getUrl(context)).build(), this);
    }

    @Override
    public synchronized void release() {
        if (socket != null) {
            // Code 1000 is a normal close. The field is cleared at once, so the old socket's later
            // onClosed no longer matches and is ignored.
            socket.close(1000, null);
            socket = null;
        }
        status = DISCONNECTED;
    }

    @Override
    public synchronized boolean matches(String text) {
        // send returns false once the socket is closing or its outgoing queue is full, and a null
        // socket gives false too.
        return socket != null && socket.send(text);
    }

    @Override
    public synchronized boolean accept(ByteString bytes) {
        return socket != null && socket.send(bytes);
    }

    @Override
    public synchronized WebSocket getBody() {
        return socket;
    }

    @Override
    public synchronized void onOpen(WebSocket webSocket, Response response) {
        if (webSocket == socket) status = CONNECTED;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // Not synchronized, since it touches no shared state; frames are not filtered by socket,
        // so frames from a socket being replaced still reach the helper.
        handler.post(() -> PushNotificationHelper.handlePushMessage(text));
    }

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        if (webSocket == socket) {
            socket = null;
            status = DISCONNECTED;
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // A failure is treated as a close, so only the current socket resets the status.
        onClosed(webSocket, 0, String.valueOf(t));
    }
}
