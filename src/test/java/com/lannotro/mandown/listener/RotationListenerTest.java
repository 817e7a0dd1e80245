/*
 * Feeds fake accelerometer and magnetometer readings through Robolectric's shadow sensor manager
 * to a RotationListener. For each azimuth, pitch and roll the listener reports, it records the
 * Orientation that RotationHelper gives. The listener reports only once it has a reading from each
 * sensor, and then at most once every 200 ms.
 */
package com.lannotro.mandown.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lannotro.mandown.helper.RotationHelper;
import com.lannotro.mandown.model.constant.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationListenerTest {
    private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void readingsGiveAnOrientationAtMostEvery200Ms() throws Exception {
        // The sensors are added before the listener is built, because the listener registers for
        // them there and nothing starts it later.
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        List<Orientation> orientations = new ArrayList<>();
        new RotationListener(RuntimeEnvironment.getApplication(),
                (azimuth, pitch, roll) -> orientations.add(RotationHelper.getOrientationString(pitch, roll)));

        send(accelerometer, 0, 0, 9.81f);
        assertEquals(List.of(), orientations);
        // Gravity on z with a field reading makes a flat phone face up: this is the first report.
        send(magnetometer, 0, 20, -40);
        assertEquals(List.of(Orientation.SCREEN_UP), orientations);
        // Upright, but within 200 ms of the last report.
        send(accelerometer, 0, 9.81f, 0);
        assertEquals(List.of(Orientation.SCREEN_UP), orientations);
        // A real pause longer than 200 ms.
        Thread.sleep(250);
        // Gravity on y now means the phone is upright, so PORTRAIT is reported.
        send(accelerometer, 0, 9.81f, 0);
        assertEquals(List.of(Orientation.SCREEN_UP, Orientation.PORTRAIT), orientations);
    }
}
