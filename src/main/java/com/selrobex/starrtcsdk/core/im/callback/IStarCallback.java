/*
 * Single-method callback taking a boolean flag and two strings.
 */
package com.selrobex.starrtcsdk.core.im.callback;

public interface IStarCallback {
    void callback(boolean isDone, String errType, String errMsg);
}
