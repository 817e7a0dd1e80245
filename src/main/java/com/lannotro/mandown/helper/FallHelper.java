/*
 * Provides the threshold and timing tests for the fall state machine. Readings in g are compared
 * with FallThresholds values. Elapsed time is measured in milliseconds from a stateChangedAt
 * stamp, against FallIntervals values multiplied by 1000.
 */
package com.lannotro.mandown.helper;

import com.lannotro.mandown.model.constant.FallIntervals;
import com.lannotro.mandown.model.constant.FallThresholds;

public class FallHelper {

    public static boolean stateChangedLessThan(long stateChangedAt, FallIntervals timeframe) {
        // Example: an interval of 3 becomes 3000 ms before the comparison.
        return stateChangedLessThan(stateChangedAt, (long) timeframe.getInterval() * 1000L);
    }

    public static boolean stateChangedMoreThan(long stateChangedAt, FallIntervals timeframe) {
        return stateChangedMoreThan(stateChangedAt, (long) timeframe.getInterval() * 1000L);
    }

    /**
     * Both elapsed-time tests are strict: with a 2000 ms timeframe and exactly 2000 ms elapsed,
     * this and stateChangedMoreThan both return false.
     */
    public static boolean stateChangedLessThan(long stateChangedAt, long timeframe) {
        long currentTime = System.currentTimeMillis();
        return currentTime - stateChangedAt < timeframe;
    }

    public static boolean stateChangedMoreThan(long stateChangedAt, long timeframe) {
        long currentTime = System.currentTimeMillis();
        return currentTime - stateChangedAt > timeframe;
    }

    public static boolean isPhoneFalling(double acceleration) {
        return acceleration < FallThresholds.FALLING.getThreshold();
    }

    public static boolean isPhoneHitting(double acceleration) {
        // Inclusive, unlike the strict falling and resting bounds, so a reading equal to the
        // threshold counts as a hit.
        return acceleration >= FallThresholds.HITTING.getThreshold();
    }

    public static boolean isPhoneResting(double acceleration) {
        // Open interval: a reading equal to either bound is not resting.
        return acceleration < FallThresholds.RESTING_UPPER.getThreshold() && acceleration > FallThresholds.RESTING_LOWER.getThreshold();
    }

    public static boolean isPhoneHittingWithinInterval(double acceleration, long stateChangedAt) {
        return isPhoneHitting(acceleration) && stateChangedLessThan(stateChangedAt, FallIntervals.FALLING_TO_HIT);
    }

    public static boolean isPhoneRestingWithinInterval(double acceleration, long stateChangedAt) {
        return isPhoneResting(acceleration) && stateChangedMoreThan(stateChangedAt, FallIntervals.HIT_TO_ALARM);
    }

}
