/*
 * Schedules an exact alarm, through setAlarmClock on Lollipop or later and setExact otherwise, and
 * skips a request for the same time as the last one it set. The remembered time lives in the
 * instance, so the skip applies only to repeated calls on one object.
 */
package org.pelmezo.alert.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.ipaulpro.afilechooser.utils.VersionCheckUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.pelmezo.alert.util.AlarmAlertWakeLock;

/**
 * Sets an alarm using the Android Api for devices KitKat and above.
 *
 */
public class KitKatAlarmScheduleService extends AbstractAlarmScheduleService {

    private static final int EXISTING_TIMES_LIMIT = 20;

    /**
     * The time set now, so that a repeated request for the same instant is ignored.
     */
    private LinkedHashSet<Long> existingTimes = new LinkedHashSet<Long>();

    @Override
    public void scheduleAlarm(final AlarmManager am, final long sched, final PendingIntent pi,
            final Intent i) {

        if (!existingTimes.contains(sched)) {
            setAlarm(am, sched, pi, i);

            // The set is cleared before adding, so it holds just the latest time; a later request
            // for that instant is ignored, while any other time replaces the alarm.
            existingTimes.clear();
            existingTimes.add(sched);
            clearIfNeeded();

            // The CPU wake lock is released only after a new alarm is set.
            AlarmAlertWakeLock.releaseCpuLock();
        }
    }

    private void setAlarm(final AlarmManager am, final long sched, final PendingIntent pi,
            final Intent i) {
        // Cancelling first removes any alarm registered with an equal PendingIntent, so the new
        // time replaces it.
        am.cancel(pi);

        if (VersionCheckUtils.isLollipopOrLater()) {
            logAlarm(sched, pi, i, "Lollipop");
            final AlarmManager.AlarmClockInfo aci = new AlarmManager.AlarmClockInfo(sched, pi);
            am.setAlarmClock(aci, pi);

        } else {
            logAlarm(sched, pi, i, "Kitkat");
            am.setExact(AlarmManager.RTC_WAKEUP, sched, pi);
        }
    }

    private void clearIfNeeded() {
        if (existingTimes.size() > EXISTING_TIMES_LIMIT) {
            final ArrayList<Long> tempList = new ArrayList<Long>(existingTimes);
            final Long elemToRemove = tempList.get(0);

            existingTimes.remove(elemToRemove);
        }
    }

}
