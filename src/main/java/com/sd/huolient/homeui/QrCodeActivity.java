/*
 * Reuses the library's QR capture screen and changes only the system bars: after the scanner sets
 * up, they are painted white with dark status icons.
 */
package com.sd.huolient.homeui;

import android.graphics.Color;
import android.os.Bundle;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import com.gyf.barlibrary.ImmersionBar;

public class QrCodeActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(Color.WHITE)
                .init();
    }
}
