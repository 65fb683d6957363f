/*
 * Contract for status, reset, readiness, ByteString acceptance, a count, release, matching by
 * huoId and access to an okhttp WebSocket.
 */
package app.push;

import okhttp3.WebSocket;

import okio.ByteString;

public interface PushCallback {
    void setStatus(int status);

    void reset();

    boolean isReady();

    boolean accept(ByteString s);

    int getCount();

    void release();

    boolean matches(String huoId);

    WebSocket getBody();
}
