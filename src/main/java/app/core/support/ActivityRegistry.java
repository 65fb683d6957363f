/*
 * Static list of weak references to activities. register first drops entries whose activity was
 * collected or is finishing, then appends the new one, so the list holds no strong references.
 */
package app.core.support;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the open screens that registered themselves, without keeping them alive.
 */
public class ActivityRegistry {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void register(Activity activity) {
        // Iterates from the end so that remove(i) only shifts entries already visited; registering
        // the same activity twice keeps two entries.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a.isFinishing()) {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
