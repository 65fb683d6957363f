/*
 * Callback that receives an error message together with an untyped payload object.
 */
package com.selrobex.starrtcsdk.apiInterface;

public interface IXHErrorCallback {
    void error(String errMsg, Object data);
}
