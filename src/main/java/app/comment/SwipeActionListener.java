/*
 * Callbacks for a swipeable row's open state, reset and swipe result.
 */
package app.comment;

public interface SwipeActionListener {

    void onSwipeStateChanged(int position, boolean isOpen);

    void onSwipeReset();

    void onSwipeResult(boolean isOpen, int position);
}
