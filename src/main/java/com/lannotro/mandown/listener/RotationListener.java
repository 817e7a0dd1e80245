/*
 * Turns accelerometer and magnetometer readings into azimuth, pitch and roll for a
 * RotationHandler. The constructor registers for both sensors at once, and onSensorChanged caches
 * the latest copy of each reading. Once both are present, calculateOrientation runs at most once
 * per 200 ms window and passes the angles, in radians, to the handler.
 */
package com.lannotro.mandown.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lannotro.mandown.interfaces.RotationHandler;

public class RotationListener implements SensorEventListener {
    private RotationHandler rotationHandler;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private long lastUpdate = 0;
    private static final String TAG = RotationListener.class.getName();
    /**
     * Minimum gap in milliseconds between two orientation calculations; the check is strict, so
     * exactly 200 ms is not enough.
     */
    private static final int UPDATE_INTERVAL = 200;

    /**
     * Null until the first event from each sensor; no orientation is computed before both are set.
     */
    private float[] accVals;
    private float[] magVals;

    public RotationListener(Context context, RotationHandler rotationHandler) {
        this.rotationHandler = rotationHandler;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Listening starts in the constructor, so callbacks continue until unregisterListener is
        // called.
        this.registerListener();
    }

    public void registerListener() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // clone stores a separate copy of the reading rather than the event's own array.
            accVals = event.values.clone();
        }

        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magVals = event.values.clone();
        }

        if (accVals != null && magVals != null) {
            if ((System.currentTimeMillis() - lastUpdate) > UPDATE_INTERVAL) {
                this.calculateOrientation();
                // lastUpdate moves only after a calculation, so samples within 200 ms of it just
                // refresh the cached values.
                lastUpdate = System.currentTimeMillis();
            }
        }
    }

    /**
     * Computes azimuth, pitch and roll from the latest accelerometer and magnetometer values
     * and passes them to the rotation handler.
     */
    private void calculateOrientation() {
        float[] R = new float[9];
        float[] I = new float[9];
        boolean success = SensorManager.getRotationMatrix(R, I, this.accVals, this.magVals);
        if (success) {
            float orientation[] = new float[3];
            SensorManager.getOrientation(R, orientation);

            float azimuth = orientation[0]; // azimuth
            float pitch = orientation[1]; // pitch (rotation around x-axis)
            float roll = orientation[2]; // roll (rotation around y-axis)

            this.rotationHandler.onRotationChanged(azimuth, pitch, roll);
        } else {
            Log.e(TAG, "Could not get rotation matrix");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
