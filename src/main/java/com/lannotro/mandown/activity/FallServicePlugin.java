/*
 * Turns accelerometer samples into fall alerts for a Cordova app. The startFallService action
 * stores the callback, starts FallService, creates a SensorLogger and registers this object for
 * accelerometer events, while stopFallService undoes this. handleSensorEvent converts each sample
 * to g and moves phoneState between NORMAL, FALLING and HIT. The state moves to HIT on a hit
 * reading inside the FALLING_TO_HIT window, and ends with FALL_DETECTED once the phone rests after
 * HIT_TO_ALARM. Each transition also restamps stateChangedAt, and the timing tests measure from
 * that stamp.
 */
package com.lannotro.mandown.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lannotro.mandown.helper.FallHelper;
import com.lannotro.mandown.helper.PhysicsHelper;
import com.lannotro.mandown.interfaces.FallHandler;
import com.lannotro.mandown.listener.RotationListener;
import com.lannotro.mandown.listener.SensorListener;
import com.lannotro.mandown.listener.SensorLogger;
import com.lannotro.mandown.model.AccelerationBacklog;
import com.lannotro.mandown.model.FallEventMessage;
import com.lannotro.mandown.model.constant.FallIntervals;
import com.lannotro.mandown.model.constant.PhoneState;
import com.lannotro.mandown.service.FallService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin running a three-state fall detector (NORMAL, FALLING, HIT) on accelerometer
 * magnitude. Every state change goes to JavaScript through the callback from the latest
 * startFallService call.
 */
public class FallServicePlugin extends CordovaPlugin implements SensorEventListener {

	private String PLUGIN_PREFIX = "Plugin says: ";
	private String TAG = "FallServicePlugin";

	private FallHandler fallHandler;
	private SensorListener sensorListener;
	private SensorManager sensorManager;
	private RotationListener rotationListener;

	private AccelerationBacklog accelerationLog;
	private SensorLogger sensorLogger;
	/**
	 * Stays null until the first sample, which reaches the final else branch of handleSensorEvent
	 * and is set to NORMAL there.
	 */
	private PhoneState phoneState;
	private CallbackContext callbackContext;


	private long startTime;
	private long lastInfoUpdate;
	/**
	 * Milliseconds of the last transition; FallHelper measures the FALLING and HIT windows from
	 * it, so every state setter must refresh it.
	 */
	private long stateChangedAt = System.currentTimeMillis();
	private long lastUpdate = 0;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if(action.equals("answerMe")){
			// args.getString(0) throws JSONException when no first argument is given.
			String message = PLUGIN_PREFIX + args.getString(0);
			callbackContext.success(message);
		} else if(action.equals("startFallService")){
			Log.d(TAG, "startFallService called");
			// Only the start call's callback is stored, so later state results go to it.
			this.callbackContext = callbackContext;
			Context context = this.cordova.getActivity().getApplicationContext();
			// Releases the listeners and the SensorLogger of an earlier start before a new logger
			// replaces it; on the first start sensorManager is still null and this returns at
			// once.
			this.unregisterListener();
			sensorLogger = new SensorLogger(context);

			Intent fallServiceIntent = new Intent(context, FallService.class);
			this.cordova.getActivity().startService(fallServiceIntent);

			this.registerListener();
			PluginResult result = new PluginResult(PluginResult.Status.OK, "FALLDETECTION_STARTED");
			// Keeping the callback open lets the state results that follow reuse it.
			result.setKeepCallback(true);
			this.callbackContext.sendPluginResult(result);




		} else if(action.equals("stopFallService")) {
			Log.d(TAG, "stopFallService called");
			Context context = this.cordova.getActivity().getApplicationContext();
			Intent fallServiceIntent = new Intent(context, FallService.class);
			this.cordova.getActivity().stopService(fallServiceIntent);
			callbackContext.success();
			this.unregisterListener();
		}else{
			// Unknown actions are answered with success carrying the action name, and execute
			// returns true for every action, so none is reported as invalid.
			callbackContext.success(action);
		}
		return true;
	}

	public void registerListener(){
		// register this class as a listener for the accelerometer sensor
		this.sensorManager = (SensorManager) this.cordova.getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	public void unregisterListener(){
		// unregister listener
		if (this.sensorManager == null) {
			return;
		}
		this.sensorManager.unregisterListener(this);
		this.sensorLogger.unregisterListener();
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if ((System.currentTimeMillis() - lastUpdate) > 50) {
				handleSensorEvent(event);
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private void handleSensorEvent(SensorEvent event) {
		double currentG = PhysicsHelper.getGFromVectorsArray(event.values);
		if (phoneState == PhoneState.FALLING) {
			handleFallStateEvent(currentG);
		} else if (phoneState == PhoneState.HIT) {
			handleHitStateEvent(currentG);
		} else if (phoneState == PhoneState.NORMAL) {
			if (FallHelper.isPhoneFalling(currentG)) {
				phoneIsFalling();
			} else {
				// Each non-falling sample in NORMAL calls resetState, so STATE_NORMAL is sent and
				// stateChangedAt restamped on every such sample.
				resetState();
			}
		} else {
			resetState();
		}
	}

	private void handleFallStateEvent(double currentG) {
		// If FALLING_TO_HIT were 1, the window is 1000 ms: a hitting sample after 800 ms moves to
		// HIT, any sample after more than 1000 ms returns to NORMAL, and until then the state
		// stays FALLING.
		if (FallHelper.isPhoneHittingWithinInterval(currentG, this.stateChangedAt)) {
			phoneIsHitting();
		} else if (FallHelper.stateChangedMoreThan(this.stateChangedAt, FallIntervals.FALLING_TO_HIT)){
			resetState();
		}
	}

	private void handleHitStateEvent(double currentG) {
		// Confirms the fall only for a resting sample more than HIT_TO_ALARM seconds after the
		// hit; the logs are read before unregisterListener stops the logger.
		if ((FallHelper.isPhoneRestingWithinInterval(currentG, this.stateChangedAt))) {
			FallEventMessage fallMessage = new FallEventMessage();
			fallMessage.setAccelerations(sensorLogger.getAccelerations());
			fallMessage.setRotations(sensorLogger.getRotations());

			// resetState sends STATE_NORMAL while the callback is still kept, so JavaScript
			// receives STATE_NORMAL before FALL_DETECTED.
			this.resetState();

			Context context = this.cordova.getActivity().getApplicationContext();
			Intent fallServiceIntent = new Intent(context, FallService.class);
			this.cordova.getActivity().stopService(fallServiceIntent);
			this.unregisterListener();
			PluginResult result = new PluginResult(PluginResult.Status.OK, "FALL_DETECTED");
			// Dropping keep-callback closes the callback, so a new startFallService call is needed
			// to receive further results.
			result.setKeepCallback(false);
			this.callbackContext.sendPluginResult(result);
		} else if (FallHelper.isPhoneResting(currentG)) {
			// resting, but the alarm interval has not passed yet: keep waiting
		} else if (FallHelper.stateChangedMoreThan(this.stateChangedAt, 2000) && FallHelper.stateChangedLessThan(this.stateChangedAt, FallIntervals.HIT_TO_ALARM)) {
			this.resetState();
		}
	}





	private void phoneIsFalling() {
		Log.d(TAG, "falling");
		this.phoneState = PhoneState.FALLING;
		PluginResult result = new PluginResult(PluginResult.Status.OK, "STATE_FALLING");
		result.setKeepCallback(true);
		this.callbackContext.sendPluginResult(result);
		this.stateChangedAt = System.currentTimeMillis();
	}

	private void phoneIsHitting() {
		Log.d(TAG, "hitting");
		this.phoneState = PhoneState.HIT;
		PluginResult result = new PluginResult(PluginResult.Status.OK, "STATE_HIT");
		result.setKeepCallback(true);
		this.callbackContext.sendPluginResult(result);
		this.stateChangedAt = System.currentTimeMillis();
	}

	private void resetState() {
		this.phoneState = PhoneState.NORMAL;
		PluginResult result = new PluginResult(PluginResult.Status.OK, "STATE_NORMAL");
		result.setKeepCallback(true);
		this.callbackContext.sendPluginResult(result);
		this.stateChangedAt = System.currentTimeMillis();
	}
}
