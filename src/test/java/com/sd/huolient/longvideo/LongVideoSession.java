package com.sd.huolient.longvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiService2;
import app.session.AppSession;
import testsupport.Screens;
import testsupport.TestBackend;

/** The user as the app refreshes it, and screen lookups. */
final class LongVideoSession {

    static void refreshUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.setUserInfo(app, TestBackend.call(o -> ApiService2.getUserInfo(app, o)));
    }

    /** A screen to start others from, as the app's lists and menus do. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity that the app's last startActivity asked for. */
    static <A extends Activity> A openStarted(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitForText(View root, String text) throws Exception {
        TestBackend.idleUntil(() -> Screens.findText(root, text) != null);
    }
}
