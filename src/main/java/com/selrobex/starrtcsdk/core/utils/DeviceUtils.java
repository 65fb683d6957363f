/*
 * Returns the running device's Android API level from Build.VERSION.SDK_INT.
 */
package com.selrobex.starrtcsdk.core.utils;

import android.os.Build;

public class DeviceUtils {
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
