/*
 * Named interval constants, 2.0 for falling-to-hit and 10.0 for hit-to-alarm, read through
 * getInterval.
 */
package com.lannotro.mandown.model.constant;

public enum FallIntervals {
    FALLING_TO_HIT(2.0),
    HIT_TO_ALARM(10.0);

    private double interval;

    FallIntervals(double interval) {
        this.interval = interval;
    }

    public double getInterval() {
        return this.interval;
    }
}
