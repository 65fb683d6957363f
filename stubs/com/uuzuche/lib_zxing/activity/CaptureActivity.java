// Stand-in for lib_zxing's CaptureActivity: there is no camera, so it finishes at once with a failed scan result.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("没有可用的相机");
        setContentView(message);
        // result_type 2: the scan failed
        setResult(RESULT_OK, new Intent().putExtra("result_type", 2).putExtra("result_string", ""));
        finish();
    }
}
