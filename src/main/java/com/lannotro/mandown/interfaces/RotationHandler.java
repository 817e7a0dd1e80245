package com.lannotro.mandown.interfaces;

/**
 * Receives angles in radians as produced by SensorManager.getOrientation.
 */
public interface RotationHandler {
    /**
     * when a new rotation data is available, this method is called.
     */
    void onRotationChanged(float azimuth, float pitch, float roll);
}
