package app.push;

import h.i0;

import i.f_2;

public interface PushCallback {
    void setStatus(int status);

    void reset();

    boolean isReady();

    boolean accept(f_2 s);

    int getCount();

    void release();

    /**
     * huoId is passed as given. Any null handling is left to the implementation.
     */
    boolean matches(String huoId);

    i0 getBody();
}
