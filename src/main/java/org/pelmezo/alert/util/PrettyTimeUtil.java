package org.pelmezo.alert.util;

import android.app.Activity;
import android.content.Context;

import org.ocpsoft.prettytime.PrettyTime;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.view.ToastMaster;

/**
 * Formats an entry's time and how long until it comes.
 */
public class PrettyTimeUtil {

    private PrettyTimeUtil() {
    }

    /**
     * "HH:MM", e.g. "07:05".
     */
    public static String formattedTime(ScheduleEntry entry) {
        return StringUtil.timePadLeft(entry.getHour()) + ":" + StringUtil.timePadLeft(entry.getMinute());
    }

    /**
     * Relative text such as "3 hours from now", in the device's language.
     */
    public static String createPrettyTimeMsg(ScheduleEntry entry, Context context) {
        return new PrettyTime().format(entry.calculateTime().getTime());
    }

    public static void showPrettyTime(ScheduleEntry entry, Activity activity) {
        ToastMaster.popAlarmSetToast(activity, createPrettyTimeMsg(entry, activity));
    }
}
