/*
 * Login outcome and connection state listener; only onLoginFailed takes an argument.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarUserStatusListener {
    void onLoginSuccess();

    void onLoginFailed(String errMsg);

    void onFatalError();

    void onDuplicateLogin();

    void onSocketDisconnected();

    void onOffline();

    void onOnline();
}
