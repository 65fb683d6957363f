/*
 * Runnable posted by ExpandSpan.onClick that restores the span's click listener on the text view
 * after 20 ms; when that listener is null, nothing is set.
 */
package com.sd.huolient.base;

import android.view.View;

public class ExpandRestorer implements Runnable {

    public final ExpandSpan expandSpan;

    public ExpandRestorer(final ExpandSpan expandSpan) {
        this.expandSpan = expandSpan;
    }

    @Override
    public void run() {
        View.OnClickListener expandClickListener = expandSpan.clickListener;
        if (expandClickListener!=null){
            expandSpan.textView.setOnClickListener(expandClickListener);
        }

    }

}
