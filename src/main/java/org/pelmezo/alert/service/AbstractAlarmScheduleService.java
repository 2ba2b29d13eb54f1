package org.pelmezo.alert.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractAlarmScheduleService implements AlarmScheduleService {

    private static final String TIME_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";

    private static final String TAG = "bk.AlarmScheduleService";

    /**
     * versionLabel is only the label printed in the log line. The formatter is built per call
     * because SimpleDateFormat is not thread-safe, and Locale.UK keeps day and month names fixed
     * whatever the device language.
     */
    protected void logAlarm(final long sched, final PendingIntent pendingIntent, final Intent i, final String versionLabel) {
        final DateFormat formatter = new SimpleDateFormat(TIME_FORMAT, Locale.UK);
        String logString = String.format("Alarm scheduled for %s: %s", versionLabel, formatter.format(new Date(sched)));
        Log.w(TAG, logString);
        Log.w(TAG, "PendingIntent: " + pendingIntent);
        Log.w(TAG, "Intent: " + i);
    }
}
