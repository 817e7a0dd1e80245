/*
 * Records sensor readings into a SensorBacklog from construction until unregisterListener is
 * called. Accelerometer events are stored as AccelerationEvent and magnetic field events as
 * RotationEvent. FallServicePlugin reads both lists through the getters when it confirms a fall.
 */
package com.lannotro.mandown.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lannotro.mandown.model.AccelerationEvent;
import com.lannotro.mandown.model.RotationEvent;
import com.lannotro.mandown.model.SensorBacklog;

import java.util.List;

public class SensorLogger implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private SensorBacklog sensorLog;
    public SensorLogger(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.sensorLog = new SensorBacklog();
        // Registration happens here, so creating a logger starts recording both sensors at normal
        // delay.
        this.registerListener();
    }


    public void registerListener() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    public List<RotationEvent> getRotations() {
        // Delegates to the backlog; these entries come from the magnetic field readings added in
        // onSensorChanged.
        return sensorLog.getRotations();
    }

    public List<AccelerationEvent> getAccelerations() {
        return sensorLog.getAccelerations();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Events from any other sensor type are ignored; each accepted event adds one entry, so
        // the backlog grows with every sample at the registered rate.
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            AccelerationEvent accEvent = new AccelerationEvent(event.values);
            this.sensorLog.addAcceleration(accEvent);
        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            RotationEvent rotEvent = new RotationEvent(event.values);
            this.sensorLog.addRotation(rotEvent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
