/*
 * Single-method contract for anything that can send a raw byte array as realtime data.
 */
package com.selrobex.starrtcsdk.apiInterface;

public interface IXHRealtimeDataSender {
    void sendRealtimeData(byte[] data);
}
