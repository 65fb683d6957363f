/*
 * Handles a notification tap by opening a profile. When the uid extra is present it opens the
 * app's personal center, otherwise the Kuaishou profile for ks_uid. The launch goes through the
 * current activity when one exists, and otherwise through a wrapper around the receiver's context.
 */
package com.sd.wsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.sd.huolient.FireEntApplication;
import com.sd.huolient.interact.PersonalCenterActivity;

import app.util.AppUtils;

public class NotificationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String uidStr = intent.getStringExtra("uid");
        String ksUid = intent.getStringExtra("ks_uid");
        String avatar = intent.getStringExtra("avatar");
        // With no activity alive the receiver's context starts the screen in a new task.
        Context current = FireEntApplication.instance.getCurrentActivity();
        if (current == null) {
            // A context that is not an activity can only start an activity in a new task, so this
            // wrapper adds FLAG_ACTIVITY_NEW_TASK to every start it passes on.
            current = new ContextWrapper(context) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
        }
        // TextUtils.isEmpty treats null and "" alike, so a missing uid takes the Kuaishou path.
        if(!TextUtils.isEmpty(uidStr)){
            PersonalCenterActivity.startForUid(current, uidStr);
        } else {
            AppUtils.openKuaishouProfile(current, ksUid);
        }

    }
}
