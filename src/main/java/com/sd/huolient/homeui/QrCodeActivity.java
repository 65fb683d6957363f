package com.sd.huolient.homeui;

import android.graphics.Color;
import android.os.Bundle;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import d.o.a.j_2;

/**
 * The library's scan screen, with white colours applied after it has been created.
 */
public class QrCodeActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        j_2.A2(this)
                .X1(Color.WHITE)
                .f2(true, 0.2f)
                .e1(Color.WHITE)
                .H0();
    }
}
