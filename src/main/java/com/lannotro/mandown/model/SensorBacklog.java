/*
 * Groups one rotation backlog and one acceleration backlog behind a single object and forwards
 * each add and get to the matching one. The getters return those backlogs' own live lists, so each
 * list still holds only events within their 20-second windows.
 */
package com.lannotro.mandown.model;

import java.util.List;

public class SensorBacklog {
    private RotationBacklog rotationLog;
    private AccelerationBacklog accelerationLog;

    public SensorBacklog() {
        this.rotationLog = new RotationBacklog();
        this.accelerationLog = new AccelerationBacklog();
    }

    public void addRotation(RotationEvent rotation) {
        this.rotationLog.addRotation(rotation);
    }

    public void addAcceleration(AccelerationEvent acceleration) {
        this.accelerationLog.addAcceleration(acceleration);
    }

    public List<RotationEvent> getRotations() {
        return this.rotationLog.getRotations();
    }

    public List<AccelerationEvent> getAccelerations() {
        return this.accelerationLog.getAccelerations();
    }
}
