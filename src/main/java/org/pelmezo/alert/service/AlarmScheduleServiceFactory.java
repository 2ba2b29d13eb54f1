/*
 * Picks the alarm scheduler for the running Android version: the KitKat implementation on KitKat
 * or later, otherwise the default one.
 */
package org.pelmezo.alert.service;

import com.ipaulpro.afilechooser.utils.VersionCheckUtils;

/**
 * Creates the {@link AlarmScheduleService} depending on the OS version.
 *
 */
public class AlarmScheduleServiceFactory {

    /**
     * Each call returns a new instance, so state kept inside a scheduler is not shared between
     * callers.
     */
    public static AlarmScheduleService createAlarmScheduleService() {
        AlarmScheduleService result;
        if (VersionCheckUtils.isKitKatOrLater()) {
            result = new KitKatAlarmScheduleService();
        } else {
            result = new DefaultAlarmScheduleService();
        }
        return result;
    }
}
