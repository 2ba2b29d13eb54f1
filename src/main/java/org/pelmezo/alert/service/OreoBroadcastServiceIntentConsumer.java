package org.pelmezo.alert.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.pelmezo.alert.util.AlarmAlertWakeLock;

/**
 * Handles the request to set an Alarm.
 * <p>
 *     This class will only be instantiated on devices Oreo and above.
 *     Starts the service in the foreground because of the Oreo background service limitation.
 * </p>
 */
class OreoBroadcastServiceIntentConsumer implements BroadcastServiceIntentConsumer {

	@Override
	@TargetApi(Build.VERSION_CODES.O)
	public void process(Context context, Intent intent) {
        // Holds the CPU awake until the service starts. A service started this way must call
        // startForeground within a few seconds.
        AlarmAlertWakeLock.acquireCpuWakeLockAndWait(context, 1);
        context.startForegroundService(intent);
	}

}
