package com.sd.huolient.longvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import testsupport.Screens;
import testsupport.TestBackend;

/** Calls to the stand-in, its user as the app refreshes it, and screen lookups. */
final class LongVideoSession {

    static <T> T call(Consumer<LoadingObserver<T>> request) throws Exception {
        Object[] result = new Object[2];
        request.accept(new LoadingObserver<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T t) {
                result[0] = t;
                result[1] = true;
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                result[1] = true;
            }
        });
        TestBackend.idleUntil(() -> result[1] != null);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    static void refreshUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.setUserInfo(app, call(o -> ApiService2.getUserInfo(app, o)));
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
