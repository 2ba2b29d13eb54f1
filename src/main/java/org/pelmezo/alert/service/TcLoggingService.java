/*
 * Writes one info line to the log for each processed alarm, made from the entry name and the
 * scheduled hour and minute in the intent's extras, and the current time. A missing hour or minute
 * prints as -1.
 */
package org.pelmezo.alert.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.pelmezo.alert.model.ScheduleEntry;

/**
 * Records each processed alarm in the log.
 */
public class TcLoggingService {

    private static final String TAG = "bk.TcLoggingService";

    public void logTc(Intent intent, Context context) {
        // A new formatter on each call, so no formatter instance is shared between threads.
        String when = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.UK).format(new Date());
        // For example, "Alarm Om Shanti at 16:00 processed 01/02/2024 16:00:03".
        Log.i(TAG, String.format(Locale.UK, "Alarm %s at %02d:%02d processed %s",
                intent.getStringExtra(ScheduleEntry.SCHEDULED_ENTRY),
                intent.getIntExtra(ScheduleEntry.SCHEDULED_HOUR, -1),
                intent.getIntExtra(ScheduleEntry.SCHEDULED_MIN, -1), when));
    }
}
