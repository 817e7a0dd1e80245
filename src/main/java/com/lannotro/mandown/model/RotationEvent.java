/*
 * Holds one magnetometer reading with the wall-clock time of its construction; only the timestamp
 * is exposed.
 */
package com.lannotro.mandown.model;

/**
 * One magnetometer reading in µT and the time it was taken, in ms.
 */
public class RotationEvent {
    private float[] values;
    private long timestamp;

    public RotationEvent(float[] values) {
        // A copy, as the framework reuses the values array.
        this.values = values.clone();
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
