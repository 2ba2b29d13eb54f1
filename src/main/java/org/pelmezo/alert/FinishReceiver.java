/*
 * Broadcast receiver bound to one AlertActivity that finishes it when it receives FINISH_MESSAGE,
 * matched ignoring case; AlertActivity itself registers its own nested receiver class.
 */
package org.pelmezo.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishReceiver extends BroadcastReceiver {

	private final AlertActivity alertActivity;

	public FinishReceiver(AlertActivity alertActivity) {
		super();
		this.alertActivity = alertActivity;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AlertActivity.FINISH_MESSAGE.equalsIgnoreCase(intent.getAction())) {
			if (alertActivity != null) {
				alertActivity.finish();
			}
		}

	}

}
