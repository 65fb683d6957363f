/*
 * Runnable that puts the collapse span's stored click listener back on its text view after
 * CollapseSpan.onClick cleared it; a null listener is left unset.
 */
package com.sd.huolient.base;

import android.view.View;

public class CollapseRestorer implements Runnable {

    public final CollapseSpan collapseSpan;

    public CollapseRestorer(final CollapseSpan collapseSpan) {
        this.collapseSpan = collapseSpan;
    }

    @Override
    public void run() {
        View.OnClickListener collapseClickListener = collapseSpan.clickListener;
        if (collapseClickListener != null){
            collapseSpan.textView.setOnClickListener(collapseClickListener);
        }
    }
}
