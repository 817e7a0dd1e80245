/*
 * Keeps a rolling window of acceleration events and reports the average, largest and smallest
 * total acceleration among them. Each add appends the event and then prunes every event 20 seconds
 * old or more, so the list is trimmed only when new data arrives and the getters can still see
 * stale entries in between.
 */
package com.lannotro.mandown.model;

import java.util.ArrayList;
import java.util.List;

public class AccelerationBacklog {
    /**
     * Window length in milliseconds, measured against System.currentTimeMillis, so event
     * timestamps must use that same clock.
     */
    private final static long TIME_RANGE = 20000;
    private List<AccelerationEvent> accelerations;

    public AccelerationBacklog() {
        this.accelerations = new ArrayList<AccelerationEvent>();
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and pruning.
     */
    public List<AccelerationEvent> getAccelerations() {
        return accelerations;
    }

    public void addAcceleration(AccelerationEvent acceleration) {
        this.accelerations.add(acceleration);
        cleanAccelerations();
    }

    /**
     * Divides the summed totals by the count; an empty list gives 0.0 / 0, which is NaN in double
     * arithmetic.
     */
    public double getAverageAcceleration() {
        int numAccelerations = this.accelerations.size();
        double totalAcceleration = 0;

        for (AccelerationEvent acceleration : this.accelerations) {
            double accelerationSize = acceleration.getTotalAcceleration();
            totalAcceleration += accelerationSize;
        }

        double avgAcceleration = totalAcceleration / numAccelerations;

        return avgAcceleration;
    }

    /**
     * Starts from 0.0, so an empty list returns 0.0.
     */
    public double getFastestAcceleration() {
        double fastestAcceleration = 0.0;

        for (AccelerationEvent acceleration : this.accelerations) {
            double accelerationSize = acceleration.getTotalAcceleration();
            if (accelerationSize > fastestAcceleration) {
                fastestAcceleration = accelerationSize;
            }
        }

        return fastestAcceleration;
    }

    /**
     * Starts from Double.MAX_VALUE, which is also what an empty list returns.
     */
    public double getSlowestAcceleration() {
        double slowestAcceleration = Double.MAX_VALUE;

        for (AccelerationEvent acceleration : this.accelerations) {
            double accelerationSize = acceleration.getTotalAcceleration();
            if (accelerationSize < slowestAcceleration) {
                slowestAcceleration = accelerationSize;
            }
        }

        return slowestAcceleration;
    }

    /**
     * After a removal the following items shift left, so the index steps back to check the item
     * now at i.
     */
    private void cleanAccelerations() {
        for (int i = 0; i < this.accelerations.size(); i++) {
            if (!isWithinTimeRange(this.accelerations.get(i).getTimestamp())) {
                this.accelerations.remove(i);
                i--;
            }
        }
    }

    /**
     * Example: with now at 100000, a timestamp of 79000 is 21000 old and is dropped, while 85000
     * is kept. A future timestamp gives a negative age and is always kept.
     */
    private boolean isWithinTimeRange(long time) {
        long now = System.currentTimeMillis();
        return ((now - time) < TIME_RANGE);
    }
}
