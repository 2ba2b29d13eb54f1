package org.pelmezo.alert.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Handles the request to set an Alarm.
 * Starts an IntentService with an Intent to handle an Alarm request.
 */
class DefaultBroadcastServiceIntentConsumer implements BroadcastServiceIntentConsumer {

	@Override
	public void process(Context context, Intent intent) {
        // Holds a wake lock until the started service calls completeWakefulIntent, which keeps the
        // device awake while it runs.
        WakefulBroadcastReceiver.startWakefulService(context, intent);
	}

}
