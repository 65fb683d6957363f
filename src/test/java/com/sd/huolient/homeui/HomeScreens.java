package com.sd.huolient.homeui;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.huolient.beans.ConfigBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import testsupport.TestBackend;

/**
 * The main screen as the splash opens it (no extras), its tab fragments, the config the splash
 * loads, and the gestures the home tests share.
 */
final class HomeScreens {

    /** Loads and stores the config from the backend, as the splash screen does. */
    static void loadConfig() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean loaded = new AtomicBoolean();
        ApiService2.getConfig(app, new LoadingObserver<ConfigBean>(app) {
            @Override
            public void onSuccess(ConfigBean config) {
                AppSession.setConfig(app, config);
                loaded.set(true);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
            }
        });
        TestBackend.idleUntil(loaded::get);
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Fragment> T beautyPage(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BeautyFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger dragged down the view from its top. */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 410, 0));
    }

    /** The first view under root showing the text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
