/*
 * Boots MainActivity under Robolectric and then stands in for both sides of the app. It calls
 * plugins through Cordova's JavaScript bridge as the page would, feeds readings to the shadow
 * sensor manager, and runs the services the app asked Android to start or stop. start must run
 * once before step, because step needs the bridge and secret it sets. Each step runs the main
 * looper and then reports, as text lines, the messages queued for the page, the service starts and
 * stops and any toasts not yet reported.
 */
package com.renvator.knmv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.Toast;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start under Robolectric: sets up MainActivity, then plays the page's part (cordova.js)
 * and Android's part (services, sensors) one step at a time, printing what each step brings:
 * {@code mvn -q test -Dtest=AppRun -Dcalls='FallServicePlugin answerMe ["hi"]; wait 100'}
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Controllers of running services by class name; a start builds one the first time, and a stop
     * destroys and drops it.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shadow sensors keyed by the word a step uses; these keys are also how step tells a sensor
     * step from a plugin call.
     */
    private final Map<String, Sensor> sensors = new HashMap<>();
    private ExposedJsApi bridge;
    /**
     * The bridge secret Cordova hands out at gap_init; every exec and message retrieval must pass
     * it.
     */
    private int secret;
    /**
     * Counts every plugin call across all plugins, so the second call of a run gets id <Service>2
     * whichever plugin made the first.
     */
    private int callbackId;
    /**
     * Rising start id passed to onStartCommand, one per start request.
     */
    private int startId;
    /**
     * Index in Robolectric's list of shown toasts up to which steps have already reported them.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        start();
        // Steps come from the calls property, separated by semicolons; without the property only
        // start runs.
        for (String step : System.getProperty("calls", "").split(";")) {
            if (!step.isBlank()) {
                System.out.println("> " + step.trim());
                System.out.print(step(step.trim()));
            }
        }
    }

    /** Sets up MainActivity, loads its page and opens Cordova's bridge as cordova.js does. */
    public void start() throws Exception {
        // Stored before the activity is built, so code that reads server_ip while starting already
        // finds the loopback address.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        sensors.put("accelerometer", ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.put("magnetometer", ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The sensors have to be in the shadow manager before the activity or its services look
        // them up.
        sensors.values().forEach(shadowOf(sensorManager)::addSensor);

        // setup drives create, start and resume, so MainActivity's onCreate calls loadUrl here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemWebView webView = findWebView(activity.getWindow().getDecorView());
        // Robolectric's web view runs no page, so the page-finished callbacks are fired by hand
        // for Cordova to treat the page as loaded.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // This is the same prompt cordova.js sends to set up its bridge; Cordova answers it with
        // the bridge secret as text.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        // The object Cordova registered for the page as _cordovaNative, called here directly
        // instead of from JavaScript.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /**
     * Runs one step: {@code <Service> <action> <JSON array>}, {@code accelerometer|magnetometer x y z}
     * or {@code wait <ms>}; returns the page's messages, the services started or stopped and the
     * toasts shown.
     */
    public String step(String step) throws Exception {
        // Splits into at most three words, so a JSON argument keeps its spaces.
        String[] words = step.trim().split("\\s+", 3);
        StringBuilder out = new StringBuilder();
        if (words[0].equals("wait")) {
            long ms = Long.parseLong(words[1]);
            // A real sleep lets other threads run and moves the wall clock on.
            Thread.sleep(ms);
            // idleFor moves the paused main looper's clock by the same span and runs the tasks
            // posted for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else if (sensors.containsKey(words[0])) {
            // Splits again in full for the three axes; a sensor step with fewer than three numbers
            // throws.
            String[] axes = step.trim().split("\\s+");
            float[] values = {Float.parseFloat(axes[1]), Float.parseFloat(axes[2]), Float.parseFloat(axes[3])};
            Sensor sensor = sensors.get(words[0]);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        } else {
            String args = words.length > 2 ? words[2] : "[]";
            // The callback id is the service name plus the counter, pre-incremented so the first
            // is 1; exec may already return queued messages.
            appendMessages(out, bridge.exec(secret, words[0], words[1], words[0] + ++callbackId, args));
        }
        // Runs main-thread work that the call or reading posted before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes whatever else is queued for the page.
        appendMessages(out, bridge.retrieveJsMessages(secret, false));
        runServices(out);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Adds only toasts shown since the previous step, in order.
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text sits in a private field of its shadow, so it is read by reflection.
            out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text")).append('\n');
        }
        return out.toString();
    }

    /** Cordova's frames are {@code <length> <message>}: S or F, keep flag, status, callback id, payload. */
    private static void appendMessages(StringBuilder out, String frames) {
        // A null frames adds nothing. Example: "24 S01 StreamingPlugin1 shi" has its space at 2,
        // so end = 3 + 24 = 27 and the message is characters 3 to 27.
        for (int at = 0; frames != null && at < frames.length(); ) {
            int space = frames.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(frames.substring(at, space));
            out.append("page: ").append(frames, space + 1, end).append('\n');
            at = end;
        }
    }

    /** Does Android's part for the services the app started or stopped. */
    private void runServices(StringBuilder out) throws Exception {
        // Drains every start request Robolectric recorded; a repeated start of a running service
        // reuses its controller, so onCreate runs once per life of the service.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // Builds the service from the intent's class name; only onCreate runs here.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Each start request delivers its own intent and a new start id.
            service.withIntent(intent).startCommand(0, ++startId);
            out.append("service started: ").append(name).append('\n');
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // Removing the controller means a later start builds a fresh service; a stop for a
            // service this runner never started is dropped with no line.
            ServiceController<? extends Service> service = services.remove(name);
            if (service != null) {
                // destroy runs the service's onDestroy.
                service.destroy();
                out.append("service stopped: ").append(name).append('\n');
            }
        }
    }

    /**
     * Searches the view tree depth first and gives null when no SystemWebView is in it.
     */
    private static SystemWebView findWebView(View view) {
        if (view instanceof SystemWebView) {
            return (SystemWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SystemWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
