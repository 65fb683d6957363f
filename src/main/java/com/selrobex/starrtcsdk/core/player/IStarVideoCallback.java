/*
 * Listener with a no-argument ready signal and an integer error code.
 */
package com.selrobex.starrtcsdk.core.player;

public interface IStarVideoCallback {
    void onReady();

    void onError(int code);
}
