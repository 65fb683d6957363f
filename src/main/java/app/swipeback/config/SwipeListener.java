/*
 * Callbacks for an edge touch, a swipe-permission query, scroll percent and state changes.
 */
package app.swipeback.config;

/**
 * 滑动监听.
 */
public interface SwipeListener {

    void onEdgeTouched();

    boolean isSwipeEnabled();

    void onScroll(float percent);

    void onStateChanged(int state);

}
