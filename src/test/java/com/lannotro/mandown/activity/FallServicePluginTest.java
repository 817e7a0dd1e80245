/*
 * Plays whole scenarios against FallServicePlugin and FallService through AppRun and compares the
 * text each step returns. A page line holds S or F, a keep flag, Cordova's status number, the
 * callback id and an s-prefixed string payload. S11 is a kept OK result whose callback goes on
 * getting fall states, S01 is a final one and F08 is a JSON error. Readings are in m/s², so 9.81
 * is about 1 g, 2 about 0.2 g and 20 about 2 g, checked against the limits FallHelperTest pins.
 */
package com.lannotro.mandown.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lannotro.mandown.listener.SensorLogger;
import com.renvator.knmv.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FallServicePluginTest {
    private static final String SERVICE = "com.lannotro.mandown.service.FallService";
    /**
     * Each test gets a fresh runner, and Robolectric also gives each test a fresh application, so
     * no service or listener carries over.
     */
    private final AppRun app = new AppRun();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @Test
    public void answerMeAnswersWithItsArgument() throws Exception {
        assertEquals("page: S01 FallServicePlugin1 sPlugin says: hi\n", app.step("FallServicePlugin answerMe [\"hi\"]"));
        // With the argument missing, the plugin fails with status 8 and the message JSON error.
        assertEquals("page: F08 FallServicePlugin2 sJSON error\n", app.step("FallServicePlugin answerMe []"));
    }

    @Test
    public void unknownActionsAreEchoed() throws Exception {
        // Either plugin answers an action it does not know with an OK that carries the action's
        // name.
        assertEquals("page: S01 FallServicePlugin1 sdance\n", app.step("FallServicePlugin dance []"));
        assertEquals("page: S01 StreamingPlugin2 sdance\n", app.step("StreamingPlugin dance []"));
    }

    @Test
    public void startFallServiceStartsTheServiceAndListens() throws Exception {
        assertEquals("page: S11 FallServicePlugin1 sFALLDETECTION_STARTED\n"
                + "service started: " + SERVICE + "\n"
                + "toast: Started FallService\n", app.step("FallServicePlugin startFallService []"));
        app.step("FallServicePlugin startFallService []");
        // The plugin's latest logger and the service's own.
        assertEquals(2, sensorListeners().stream().filter(l -> l instanceof SensorLogger).count());
        // Ids count every call, so the second start was FallServicePlugin2 and this answerMe is 3.
        // The state still goes to the latest start's callback.
        app.step("FallServicePlugin answerMe [\"hi\"]");
        assertEquals("page: S11 FallServicePlugin2 sSTATE_NORMAL\n", app.step("accelerometer 0 0 9.81"));
    }

    private static List<SensorEventListener> sensorListeners() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(sensorManager).getListeners();
    }

    @Test
    public void stopFallServiceStopsTheServiceAndListening() throws Exception {
        app.step("FallServicePlugin startFallService []");
        assertEquals("page: S01 FallServicePlugin2 sOK\n"
                + "service stopped: " + SERVICE + "\n"
                + "toast: Stopped FallService\n", app.step("FallServicePlugin stopFallService []"));
        // No listener is left, so a reading brings no message.
        assertEquals("", app.step("accelerometer 0 0 9.81"));
        assertEquals(List.of(), sensorListeners());
    }

    @Test
    public void aFallWithAHitAndRestAfterTenSecondsIsDetected() throws Exception {
        app.step("FallServicePlugin startFallService []");
        assertEquals("page: S11 FallServicePlugin1 sSTATE_NORMAL\n", app.step("accelerometer 0 0 9.81"));
        // 2 m/s² is about 0.2 g, below the 0.4 g falling limit.
        assertEquals("page: S11 FallServicePlugin1 sSTATE_FALLING\n", app.step("accelerometer 0 0 2"));
        // 20 m/s² is about 2.04 g, enough for a hit.
        assertEquals("page: S11 FallServicePlugin1 sSTATE_HIT\n", app.step("accelerometer 0 20 0"));
        app.step("wait 2100");
        // Resting before ten seconds: keeps waiting.
        assertEquals("", app.step("accelerometer 0 0 9.81"));
        // Together with the 2.1 s before, the hit now lies about 10.1 s back.
        app.step("wait 8000");
        // 9.81 along x has the same magnitude as along z, and only the magnitude counts. The fall
        // report carries keep flag 0, so it is the callback's last message, and the service is
        // stopped with it.
        assertEquals("page: S11 FallServicePlugin1 sSTATE_NORMAL\n"
                + "page: S01 FallServicePlugin1 sFALL_DETECTED\n"
                + "service stopped: " + SERVICE + "\n"
                + "toast: Stopped FallService\n", app.step("accelerometer 9.81 0 0"));
        // The stopped service reacts to nothing, not even a new free fall.
        assertEquals("", app.step("accelerometer 0 0 2"));
        assertEquals(List.of(), sensorListeners());
    }

    /**
     * Leaves the service in the falling state.
     */
    private void startAndFall() throws Exception {
        app.step("FallServicePlugin startFallService []");
        app.step("accelerometer 0 0 9.81");
        app.step("accelerometer 0 0 2");
    }

    @Test
    public void aFallWithoutAHitWithinTwoSecondsGoesBackToNormal() throws Exception {
        startAndFall();
        app.step("wait 2100");
        // After 2.1 s the hit comes too late, so this 2 g reading returns the state to normal
        // instead.
        assertEquals("page: S11 FallServicePlugin1 sSTATE_NORMAL\n", app.step("accelerometer 0 20 0"));
    }

    @Test
    public void aHitWithoutRestGoesBackToNormalAfterTwoSeconds() throws Exception {
        startAndFall();
        app.step("accelerometer 0 20 0");
        // 30 m/s² is about 3 g, outside the resting band, so the state stays at hit with no
        // message.
        assertEquals("", app.step("accelerometer 0 0 30"));
        app.step("wait 2100");
        // After 2.1 s with no rest, the next non-resting reading ends the hit.
        assertEquals("page: S11 FallServicePlugin1 sSTATE_NORMAL\n", app.step("accelerometer 0 0 30"));
    }
}
