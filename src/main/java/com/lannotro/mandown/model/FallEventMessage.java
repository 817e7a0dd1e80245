/*
 * Bundles acceleration and rotation event lists into one object; the setters store the given list
 * references, and both fields stay null until set.
 */
package com.lannotro.mandown.model;

import java.util.List;

public class FallEventMessage {
    private List<AccelerationEvent> accelerations;
    private List<RotationEvent> rotations;

    public List<AccelerationEvent> getAccelerations() {
        return accelerations;
    }

    public void setAccelerations(List<AccelerationEvent> accelerations) {
        this.accelerations = accelerations;
    }

    public List<RotationEvent> getRotations() {
        return rotations;
    }

    public void setRotations(List<RotationEvent> rotations) {
        this.rotations = rotations;
    }
}
