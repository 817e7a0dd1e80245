/*
 * Wraps one accelerometer reading with the wall-clock time of its construction, and asks
 * PhysicsHelper for its magnitude whenever it is needed.
 */
package com.lannotro.mandown.model;

import com.lannotro.mandown.helper.PhysicsHelper;

/**
 * One accelerometer reading in m/s² and the time it was taken, in ms.
 */
public class AccelerationEvent {
    private float[] values;
    private long timestamp;

    public AccelerationEvent(float[] values) {
        // A copy, as the framework reuses the values array.
        this.values = values.clone();
        // This is when the object is built, not a time taken from the reading itself.
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The reading's magnitude in g.
     */
    public double getTotalAcceleration() {
        return PhysicsHelper.getGFromVectorsArray(values);
    }
}
