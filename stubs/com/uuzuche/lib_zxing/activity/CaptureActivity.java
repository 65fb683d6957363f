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
        Intent result = new Intent()
                .putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
                .putExtra(CodeUtils.RESULT_STRING, "");
        setResult(RESULT_OK, result);
        finish();
    }
}
