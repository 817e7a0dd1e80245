/*
 * Android service that streams audio to an RTSP server under a given stream ID. onCreate builds a
 * SurfaceView, reads the default shared preferences and builds a libstreaming Session with AAC
 * audio and no video, then hands it to an RtspClient that reports back through this object's
 * callbacks. onStartCommand reads the "streamId" extra and passes it to startStreaming, which
 * connects unless the client is already streaming. onDestroy stops the stream and releases the
 * client and session. Most callback methods only log.
 */
package com.syroza.alarmcenter.app.plugin;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.audio.AudioQuality;
import net.majorkernelpanic.streaming.gl.SurfaceView;
import net.majorkernelpanic.streaming.rtsp.RtspClient;

public class ContegoApp extends Service
		implements View.OnClickListener, RtspClient.Callback,
		Session.Callback, SurfaceHolder.Callback, RadioGroup.OnCheckedChangeListener {

	public final static String TAG = "MainActivity";

	private Session mSession;
	private SurfaceView mSurfaceView;
	private RtspClient mClient;
	private SharedPreferences mPreferences;

	@Override
	public void onCreate() {

		// If construction fails the exception is only logged and mSurfaceView stays null, which is
		// why the later addCallback call has its own catch.
		try {
			this.mSurfaceView = new SurfaceView(this, null);
			Log.d("ContegoApp", "mSurfaceView contains something! ");
		} catch (Exception e) {
			Log.d("ContegoApp", "Exception " + e);
		}

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Log.d("ContegoApp", "After initializations");

		// If build throws, the exception is logged, mSession stays null and setSession below
		// receives that null.
		try {
			// Configures the SessionBuilder
			mSession = SessionBuilder.getInstance()
					.setAudioEncoder(SessionBuilder.AUDIO_AAC)
					.setAudioQuality(new AudioQuality(8000, 16000))
					.setVideoEncoder(SessionBuilder.VIDEO_NONE).build();

		} catch (Exception e) {
			Log.d("ContegoApp", "mSession Exception: " + e);
		}

		Log.d("ContegoApp", "We got ourselves a Session");

		// Creates the RTSP client and set
		// the session
		mClient = new RtspClient();
		mClient.setSession(mSession);
		// Registers this service for the client's RTSP updates, which arrive in onRtspUpdate.
		mClient.setCallback(this);
		try {
			// Registers for surface events so that surfaceDestroyed can stop the stream.
			mSurfaceView.getHolder().addCallback(this);
		} catch (Exception e) {

			Log.d("LINE", "----------------------");
			Log.d("ContegoApp", "Exception");
			Log.d("LINE", "----------------------");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String alarmId;

		Log.d("STREAMINGID", intent.getStringExtra("streamId"));

		super.onStartCommand(intent, flags, startId);

		alarmId = intent.getStringExtra("streamId");

		startStreaming(alarmId);

		// START_REDELIVER_INTENT makes the system restart a killed service with the last delivered
		// intent, so the streamId extra is available again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.d("ContegoApp", "onCheckedChanged");
		selectQuality();
	}

	@Override
	public void onClick(View v) {
		Log.d("ContegoApp", "onClick");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopStream();
		// The stream is stopped before the client and session are released, and the surface
		// callback is removed last.
		mClient.release();
		mSession.release();

		mSurfaceView.getHolder().removeCallback(this);

	}

	private void selectQuality() {
		Log.d("ContegoApp", "selectQuality");
		// The resolution is fixed at 176x144 and only logged; nothing is applied to the session.
		int width = 176;
		int height = 144;
		Log.d("ContegoApp", "Selected resolution: " + width + "x" + height);
	}

	private void enableUI() {
		Log.d("ContegoApp", "enableUI");
	}

	/**
	 * Connects to the RTSP server and starts the stream, unless already streaming.
	 */
	private void startStreaming(String alarmId) {

		int port;
		String ip, path;

		if (!mClient.isStreaming()) {
			Log.d("ContegoApp", "mClient is streaming, id: " + alarmId);

			// The port is fixed and the host comes from the "server_ip" preference, falling back
			// to a built-in default. For alarmId 42 the path becomes /live/alarm42.stream.
			port = 1935;
			ip = mPreferences.getString("server_ip", "203.0.113.10");
			path = "/live/alarm" + alarmId + ".stream";
			mClient.setCredentials("USERNAME", "PASSWORD");
			mClient.setServerAddress(ip,port);
			mClient.setStreamPath(path);
			mClient.startStream();
			Toast.makeText(this, "Started Stream", Toast.LENGTH_SHORT).show();
		} else {
			// A start command that arrives while streaming only shows this toast, and its stream
			// ID is ignored.
			Toast.makeText(this, "App is already streaming", Toast.LENGTH_SHORT).show();
		}
	}

	private void stopStream() {
		// Stops the client's stream but keeps the client and session, which onDestroy releases
		// afterwards.
		mClient.stopStream();
		Toast.makeText(this, "Stopped Stream", Toast.LENGTH_SHORT).show();
	}

	private void logError(final String msg) {
		Log.d("ContegoApp", "logError");

		// Shows msg in a dialog whose OK button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onBitrateUpdate(long bitrate) {
		// Integer division truncates, so a bitrate of 64999 logs as 64 kbps.
		Log.d("ContegoApp", "Streaming @ " + bitrate / 1000 + "kbps");
	}

	@Override
	public void onPreviewStarted() {
		Log.d("ContegoApp", "onPreviewStarted");
	}

	@Override
	public void onSessionConfigured() {
		Log.d("ContegoApp", "onSessionConfigured");
	}

	@Override
	public void onSessionStarted() {
		Log.d("ContegoApp", "onSessionStarted");
	}

	@Override
	public void onSessionStopped() {
		Log.d("ContegoApp", "onSessionStopped");
	}

	@Override
	public void onSessionError(int reason, int streamType, Exception e) {
		Log.d("ContegoApp", "onSessionError");
	}

	@Override
	public void onRtspUpdate(int message, Exception exception) {
		Log.d("ContegoApp", "onRTSPUpdate");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("ContegoApp", "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("ContegoApp", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("ContegoApp", "surfaceDestroyed");
		// Stops streaming once the surface is gone.
		mClient.stopStream();
	}

}
