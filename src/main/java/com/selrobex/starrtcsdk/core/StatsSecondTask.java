package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

/**
 * One stats second: counts the interval and ends the timer after statsRound seconds.
 */
public class StatsSecondTask extends TimerTask {
    @Override
    public void run() {
        SelroBexCore.currentNetIQInterval++;
        if (SelroBexCore.statsRound > 0 && SelroBexCore.currentNetIQInterval > SelroBexCore.statsRound) {
            SelroBexCore.stopStatsTimer();
        }
    }
}
