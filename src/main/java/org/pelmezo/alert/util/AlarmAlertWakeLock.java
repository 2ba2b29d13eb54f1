package org.pelmezo.alert.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.TimeUnit;

/**
 * One partial wake lock that keeps the CPU awake from an alarm until the next alarm is set.
 */
public class AlarmAlertWakeLock {

    private static final String TAG = "alert:AlarmAlertWakeLock";

    private static PowerManager.WakeLock sCpuWakeLock;

    private AlarmAlertWakeLock() {
    }

    /**
     * Held for at most the given minutes, unless releaseCpuLock comes first.
     */
    public static synchronized void acquireCpuWakeLockAndWait(Context context, int minutes) {
        if (sCpuWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            sCpuWakeLock.setReferenceCounted(false);
        }
        sCpuWakeLock.acquire(TimeUnit.MINUTES.toMillis(minutes));
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
            sCpuWakeLock.release();
        }
    }
}
