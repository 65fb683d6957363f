package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.callback.IStarCallback;

public class SelroBexCore$18 implements Runnable {
    public final IStarCallback callback;

    public SelroBexCore$18(IStarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.callback(true, "", "");
    }
}
