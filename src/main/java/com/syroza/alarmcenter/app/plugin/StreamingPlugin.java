/*
 * Cordova plugin that connects JavaScript calls to the ContegoApp service. execute picks a branch
 * by action string: "answerMe" echoes the first argument, "startStream" starts ContegoApp with the
 * first argument as its "streamId" extra, and "stopStream" stops the service. Any other action is
 * echoed back as a success.
 */
package com.syroza.alarmcenter.app.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class StreamingPlugin extends CordovaPlugin {
    private String INTENT_MAIN = "com.syroza.alarmcenter.app.plugin.ContegoApp";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("answerMe")) {
            // args.getString(0) throws JSONException when the first argument is missing, and that
            // exception propagates out of execute.
            String message = args.getString(0);
            Log.d("StreamingPlugin", "Testing");
            callbackContext.success(message);
        } else if (action.equals("startStream")) {
            Log.d("StreamingPlugin", "Starting");
            Context context = cordova.getActivity().getApplicationContext();
            Intent startStream = new Intent(context, ContegoApp.class);

            String streamId;

            streamId = args.getString(0);

            startStream.putExtra("streamId", streamId);

            // Starting a service that is already running delivers another onStartCommand to the
            // same instance.
            cordova.getActivity().startService(startStream);

            callbackContext.success();

            Log.d("StreamingPlugin", "we went through.. ");
        } else if (action.equals("stopStream")) {
            Log.d("StreamingPlugin", "Stopping");
            Context context = cordova.getActivity().getApplicationContext();

            Intent stopStream = new Intent(context, ContegoApp.class);

            // Stopping triggers ContegoApp.onDestroy, which stops the stream and releases the
            // client.
            cordova.getActivity().stopService(stopStream);

            callbackContext.success();

            Log.d("StreamingPlugin", "we stopped the bastard.. ");

        } else {
            callbackContext.success(action); // Echo
        }
        // Returning true for every action means Cordova never reports an action as invalid.
        return true;
    }
}
