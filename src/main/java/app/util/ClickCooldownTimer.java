/*
 * Wraps a CountDownTimer whose ticks and finish do nothing. startCooldown records lastClickTime
 * only when isFirst is true, clears the static ready flag shared by all instances, and then starts
 * counting.
 */
package app.util;

import android.os.CountDownTimer;

/**
 * 防重复点击
 */
public class ClickCooldownTimer extends CountDownTimer {
    static public long lastClickTime;
    static public boolean ready = true;

    public ClickCooldownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void startCooldown(boolean isFirst) {
        if(isFirst) {
           lastClickTime = System.currentTimeMillis();
        }
        ready = false;
        this.start();
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {

    }
}
