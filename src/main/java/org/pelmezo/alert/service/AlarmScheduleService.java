package org.pelmezo.alert.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Manages Alarm scheduling for different OS versions.
 *
 */
public interface AlarmScheduleService {

    /**
     * Sets an alarm.
     */
    void scheduleAlarm(AlarmManager am, long sched, PendingIntent pi, Intent i);
}
