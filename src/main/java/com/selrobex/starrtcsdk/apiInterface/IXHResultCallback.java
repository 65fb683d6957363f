/*
 * Two-outcome callback: success carries an untyped result object and failed carries an error
 * message.
 */
package com.selrobex.starrtcsdk.apiInterface;

public interface IXHResultCallback {
    void success(Object data);

    void failed(String errMsg);
}
