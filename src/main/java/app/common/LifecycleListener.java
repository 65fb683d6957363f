/*
 * Receives the start, resume and pause events that LifecycleDispatcher delivers.
 */
package app.common;

public interface LifecycleListener {

    void onStart();

    void onResume();

    void onPause();
}
