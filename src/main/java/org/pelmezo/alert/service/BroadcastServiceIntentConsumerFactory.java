/*
 * Chooses how an alarm intent starts its service. On Oreo or later it uses the consumer that
 * starts a foreground service, otherwise the wakeful-broadcast one, and a new instance is made per
 * call.
 */
package org.pelmezo.alert.service;

import com.ipaulpro.afilechooser.utils.VersionCheckUtils;

/**
 * Creates the {@link BroadcastServiceIntentConsumer} depending on the OS version.
 *
 */
public class BroadcastServiceIntentConsumerFactory {

	public static BroadcastServiceIntentConsumer createConsumer() {
		BroadcastServiceIntentConsumer result;
		if (VersionCheckUtils.isOreoOrLater()) {
			result = new OreoBroadcastServiceIntentConsumer();
		} else {
			result = new DefaultBroadcastServiceIntentConsumer();
		}
		return result;
	}
}
