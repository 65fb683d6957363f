/*
 * A LinearLayoutManager paired with a PagerSnapHelper to page through full-size items. It keeps
 * the last vertical scroll step in drift and reports its sign with each swipe event, treating zero
 * as forward. Events are dropped while no listener is set.
 */
package com.sd.huolient.playerui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.comment.SwipeActionListener;

/**
 * Shows one full page at a time and snaps to it. The listener hears when the first page is laid
 * out, when a swipe settles on a page and when a page leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private SwipeActionListener listener;
    /**
     * The last dy seen by scrollVerticallyBy. In horizontal orientation it is never updated and
     * stays 0, so every event reads as forward.
     */
    private int drift;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires when the attached child is the only one on screen, as with the first page
            // after the list was empty.
            if (listener != null && getChildCount() == 1) {
                listener.onSwipeReset();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener != null) {
                // Reports the position of the page leaving the screen together with the direction
                // of the last scroll step.
                listener.onSwipeResult(drift >= 0, getPosition(view));
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Removing the listener first keeps it from being added twice when the manager is attached
        // again.
        view.removeOnChildAttachStateChangeListener(attachListener);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            // Once scrolling stops, the snap helper's snapped view is the page the swipe settled
            // on; null means there is no page to report.
            View page = snapHelper.findSnapView(this);
            if (page != null) {
                listener.onSwipeStateChanged(getPosition(page), drift >= 0);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before scrolling, so the direction is known even when the step is only partly
        // consumed at an edge.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
