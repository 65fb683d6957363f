// Stand-in for lib_zxing's ZXingLibrary: set-up of the scanner view's screen metrics; there is no scanner view to size.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
