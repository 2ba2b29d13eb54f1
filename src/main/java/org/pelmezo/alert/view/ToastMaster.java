/*
 * Keeps one toast at a time in a static slot, cancelling the stored one before replacing or
 * clearing it.
 */
package org.pelmezo.alert.view;

import android.content.Context;
import android.widget.Toast;

public class ToastMaster {

	private static Toast sToast = null;
	
	private ToastMaster() {
	}
	
	public static void setToast(Toast toast) {
		if (sToast != null)
			sToast.cancel();
		sToast = toast;
	}
	
	public static void cancelToast() {
		if (sToast != null)
			sToast.cancel();
		sToast = null;
	}
	
	public static void popAlarmSetToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Stored before showing, so the previous toast is cancelled first.
		setToast(toast);
		toast.show();
	}
}
