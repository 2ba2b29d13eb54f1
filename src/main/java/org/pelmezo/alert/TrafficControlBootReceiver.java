/*
 * Re-arms the alarm schedule through the application-level ActivitySchedulerSingleton when a
 * broadcast arrives, following the user's activate-on-reboot setting for boot broadcasts.
 */
package org.pelmezo.alert;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.pelmezo.alert.model.UserPreferences;

public class TrafficControlBootReceiver extends BroadcastReceiver {

    private static final String TAG =
            TrafficControlBootReceiver.class.getName();

    /**
     * Set on every onReceive from the application context, which must be an
     * ActivitySchedulerSingleton or the cast fails.
     */
    private ActivitySchedulerSingleton activitySchedulerSingleton;

    public TrafficControlBootReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        activitySchedulerSingleton = (ActivitySchedulerSingleton) context.getApplicationContext();
        final String action = intent.getAction();

        Log.i(TAG, action);

        // ignore actions if there is no content resolver
        ContentResolver resolver = context.getContentResolver();
        // Without a content resolver nothing is rescheduled; the error is logged and the broadcast
        // ends.
        if (resolver == null) {
            Log.e(TAG, "FAILURE unable to get content resolver.  TC inactive.");
            return;
        }

        UserPreferences userPreferences = UserPreferences.getUserPreferences(context);
        // A boot re-arms the alarms only when isActivateOnReboot is set; other actions always do.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) && userPreferences.isActivateOnReboot()) {
            resetAlarm(context);
        } else if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            resetAlarm(context);
        }

    }


    /**
     * The singleton schedules only if some schedule is active.
     */
    private void resetAlarm(Context context) {
        this.activitySchedulerSingleton.scheduleIfAnyScheduleActive(context);
    }

}
