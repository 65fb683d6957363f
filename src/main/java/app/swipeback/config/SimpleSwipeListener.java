/*
 * No-op SwipeListener to extend when only some callbacks matter; isSwipeEnabled returns false
 * unless overridden.
 */
package app.swipeback.config;

/**
 * 简单滑动监听.
 */
public class SimpleSwipeListener implements SwipeListener {

    @Override
    public void onEdgeTouched() {

    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onScroll(float percent) {

    }

    @Override
    public void onStateChanged(int state) {

    }
}
