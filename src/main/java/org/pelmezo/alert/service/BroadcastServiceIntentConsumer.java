package org.pelmezo.alert.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an IntentService with an Intent to handle an Alarm request.
 */
public interface BroadcastServiceIntentConsumer {

	/**
	 * The intent must target a service, which implementations start differently per OS version.
	 */
	public void process(Context context, Intent intent);
}
