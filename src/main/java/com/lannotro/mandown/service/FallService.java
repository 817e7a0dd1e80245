/*
 * Background Android service that creates a SensorLogger and shows toasts when it starts, stops
 * and detects a fall. On a fall it copies the logger's acceleration and rotation lists into a new
 * FallEventMessage. onCreate starts a background-priority HandlerThread whose looper drives
 * ServiceHandler, and each start command posts a message carrying its start ID to that thread.
 * onDestroy unregisters the logger's listener and then quits the looper.
 */
package com.lannotro.mandown.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.lannotro.mandown.interfaces.FallHandler;
import com.lannotro.mandown.listener.FallDetector;
import com.lannotro.mandown.listener.SensorLogger;
import com.lannotro.mandown.model.FallEventMessage;

public class FallService extends Service implements FallHandler {
    private Looper serviceLooper;
    private ServiceHandler serviceHandler;
    private SensorLogger sensorLogger;
    private FallDetector fallDetector;

    private static final String TAG = FallService.class.getName();

    @Override
    public void onCreate() {
        // The thread is started before getLooper is called, since HandlerThread.getLooper returns
        // null for a thread that is not running.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        this.serviceLooper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(serviceLooper);

        // Passing this gives the logger the service as its context and as its FallHandler.
        this.sensorLogger = new SensorLogger(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Started FallService", Toast.LENGTH_SHORT).show();

        Message msg = serviceHandler.obtainMessage();

        msg.arg1 = startId;

        serviceHandler.sendMessage(msg);

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent when no start is pending.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.sensorLogger.unregisterListener();
        // Quitting the looper ends the HandlerThread and drops any messages still queued.
        this.serviceLooper.quit();

        Toast.makeText(this, "Stopped FallService", Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start and
        // stop requests.
        return null;
    }

    @Override
    public void onFallDetected() {
        Toast.makeText(this, "Fall detected!", Toast.LENGTH_SHORT).show();

        FallEventMessage fallMessage = new FallEventMessage();
        fallMessage.setAccelerations(this.sensorLogger.getAccelerations());
        fallMessage.setRotations(this.sensorLogger.getRotations());
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
