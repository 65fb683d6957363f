/*
 * Fans start, resume and pause events out to every registered LifecycleListener, in registration
 * order, from one process-wide instance. The listener list is static, so registrations are shared
 * by all callers regardless of which context they passed.
 */
package app.common;

import android.content.Context;

import java.util.ArrayList;

public class LifecycleDispatcher {

    private static LifecycleDispatcher instance;

    private Context appContext;

    private static final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    private LifecycleDispatcher(Context app) {
        this.appContext = app;
    }

    /**
     * Synchronized so only one instance is built; the first caller's context is kept and later
     * contexts are ignored.
     */
    public static synchronized LifecycleDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new LifecycleDispatcher(context);
        }
        return instance;
    }

    public void dispatchStart() {
        // A copy, because listeners remove themselves when called.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    public void dispatchPause() {
        // A copy, because listeners remove themselves when called.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onPause();
        }
    }

    /**
     * Duplicates are detected with equals, so adding the same listener twice still delivers each
     * event once.
     */
    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchResume() {
        // A copy, because listeners remove themselves when called.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onResume();
        }
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }
}
