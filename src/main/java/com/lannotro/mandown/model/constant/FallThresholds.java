/*
 * Named threshold constants; RESTING_LOWER and RESTING_UPPER bound a band from 0.85 to 1.15.
 */
package com.lannotro.mandown.model.constant;

public enum FallThresholds {
    FALLING(0.4),
    HITTING(2.0),
    RESTING_LOWER(0.85),
    RESTING_UPPER(1.15);

    private double threshold;

    FallThresholds(double threshold) {
        this.threshold = threshold;
    }

    public double getThreshold() {
        return this.threshold;
    }
}
