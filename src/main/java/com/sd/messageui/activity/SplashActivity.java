/*
 * Shows a splash layout, then after 100 ms asks for storage, camera and audio permissions. If the
 * request reports true, it opens ChatActivity with a copy of its own intent extras and finishes.
 * Otherwise it shows a PermissionDialog whose confirm and cancel actions both finish the activity.
 * onCreate also logs a string built from one Unicode code point.
 */
package com.sd.messageui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.sd.huolient.R;

import chat.ui.ChatLog;
import d.u.c.e.PermissionDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class SplashActivity extends AppCompatActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Posting the check defers it past onCreate, so the request starts 100 ms later on the
        // same thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runPermissionCheck(SplashActivity.this);
            }
        }, 100L);

        // This code point lies above 0xFFFF, so toChars returns a surrogate pair and the logged
        // String has length 2.
        int codePoint = 0x1F60E;
        ChatLog.debug(new String(Character.toChars(codePoint)));
    }


    public static void runPermissionCheck(SplashActivity activity) {
        activity.requestPermissions();
    }

    private void requestPermissions() {
        final RxPermissions requester = new RxPermissions(this);
        // When several permissions are requested together, the single Boolean that is emitted is
        // true only if every one of them is granted.
        requester.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // The gate hands its own extras (session id, user) on to the chat.
                            Intent intent = new Intent(SplashActivity.this, ChatActivity.class);
                            intent.putExtras(getIntent());
                            startActivity(intent);
                            finish();
                        } else {
                            PermissionDialog dialog = new PermissionDialog(SplashActivity.this);
                            dialog.show();
                            // The listener is set after show(); since both actions end the
                            // activity, a denied request never reaches the chat.
                            dialog.setOnActionListener(new PermissionDialog.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                        }

                    }
                });

    }
}
