package org.pelmezo.alert.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Sets an alarm using the Android Api for devices less than KitKat.
 *
 */
public class DefaultAlarmScheduleService extends AbstractAlarmScheduleService {

    @Override
    public synchronized void scheduleAlarm(final AlarmManager am, final long sched,
            final PendingIntent pi, final Intent i) {
        // Before KitKat, set fires exactly. RTC_WAKEUP reads sched as wall-clock epoch
        // milliseconds and wakes the device.
        am.set(AlarmManager.RTC_WAKEUP, sched, pi);
    }
}
