/*
 * Single-method listener given a boolean, a label and a result string.
 */
package com.selrobex.starrtcsdk.core.im.listener;

public interface IStarEchoTestListener {
    void onEchoResult(boolean done, String label, String result);
}
