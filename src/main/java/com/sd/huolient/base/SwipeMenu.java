package com.sd.huolient.base;

/**
 * A row that slides aside to show its action buttons.
 */
public interface SwipeMenu {
    void setEnable(boolean enable);

    void close();
}
