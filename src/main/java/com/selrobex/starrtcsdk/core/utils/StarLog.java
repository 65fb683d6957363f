/*
 * Thin wrappers over android.util.Log at debug, error and verbose levels, passing tag and message
 * unchanged.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.util.Log;

public class StarLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
