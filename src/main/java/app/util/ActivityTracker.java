/*
 * Hooks itself into the application's activity callbacks through register, then keeps a running
 * count of started activities and one held activity reference. The listener fires on the count's 0
 * to 1 and 1 to 0 transitions. The held activity is replaced on every create and resume, and
 * cleared only when that same activity is destroyed.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the first start reports the app in the foreground, the last stop in
 * the background. Keeps the activity most recently created or resumed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onStarted();

        void onStopped();
    }

    private LifecycleListener listener;
    private Activity currentActivity;
    private int startedCount;

    public void register(Application application, LifecycleListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the start that takes it from 0 to 1
        // notifies; moving between activities starts the next before stopping the last, keeping
        // the count above 0.
        if (startedCount++ == 0 && listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only the stop that brings it to 0 notifies.
        if (--startedCount == 0 && listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying an activity other than the held one leaves the reference alone.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
