/*
 * Lists the schedule kinds and builds a ScheduleIterator for each one through the IteratorFactory
 * contract. HINDI, EN and MUSIC first try a schedule stored as JSON in preferences, through
 * readFromPrefs and getByType. When nothing usable is stored, they fall back to a
 * ScheduleIteratorFactory instance. The two *_USER_CHANGED constants have no fallback and can
 * return null. USER_DEF wraps whatever its mutable userDefschedule field holds, so that field is
 * set first, either through setUserDefschedule or by UserPreferences.getLastScheduleType.
 */
package org.pelmezo.alert.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.factory.IteratorFactory;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;
import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;
import org.pelmezo.alert.model.serializer.ScheduleSerializer;
import org.pelmezo.alert.util.StringUtil;

public enum ScheduleType implements IteratorFactory {

    HINDI(R.string.hindi_tc) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            // A stored default takes priority. The factory instance is used only when preferences
            // hold no schedule for this type or the stored one fails to parse.
            ScheduleIterator it = readFromPrefs(context, this);
            if (it == null) {
                return ScheduleIteratorFactory.getBkTcInstance(this, context);
            } else {
                return it;
            }
        }
    },

    EN(R.string.en_tc) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            ScheduleIterator it = readFromPrefs(context, this);
            if (it == null) {
                return ScheduleIteratorFactory.getEngBkTcInstance(this, context);
            } else {
                return it;
            }
        }
    },

    MUSIC(R.string.music_only_radio) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            ScheduleIterator it = readFromPrefs(context, this);
            if (it == null) {
                // Same pattern as above, but this fallback factory method takes no ScheduleType
                // argument.
                return ScheduleIteratorFactory.getGchInstance(context);
            } else {
                return it;
            }
        }
    },
    /**
     * Reuses MUSIC's string resource. Like FULL_RANDOM_USER_CHANGED below, it has no fallback, so
     * createIterator returns null when nothing is stored for this type.
     */
    EN_RANDOM_USER_CHANGED(R.string.music_only_radio) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            return readFromPrefs(context, this);
        }
    },

    FULL_RANDOM_USER_CHANGED(R.string.en_random_tc) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            return readFromPrefs(context, this);
        }
    },

    USER_DEF(R.string.USER_DEF) {
        @Override
        public ScheduleIterator createIterator(final Context context) {
            // Reads the field of the single USER_DEF constant, so every caller in the process
            // shares the same schedule.
            return new ScheduleIterator(userDefschedule);
        }
    };
    private static final ScheduleSerializer scheduleSerializer = new JsonScheduleSerializer();
    private final int stringResource;
    /**
     * Package-private and mutable: UserPreferences.getLastScheduleType assigns it directly. Only
     * USER_DEF's value is read by createIterator and toString.
     */
    Schedule userDefschedule;

    private ScheduleType(final int stringResource) {
        this.stringResource = stringResource;
    }

    @Override
    public String toString() {
        // USER_DEF shows its schedule's user-defined name once one is attached. Every other
        // constant, and USER_DEF without a schedule, uses the constant name.
        if (this == USER_DEF) {
            if (userDefschedule != null) {
                return userDefschedule.getUserDefinedName();
            }
        }
        return super.toString();
    }

    /**
     * Always returns the constant name, whatever the toString override gives. UserPreferences
     * stores this form so that valueOf can read it back.
     */
    public String getTypeName() {
        return super.toString();
    }

    public int getStringResource() {
        return stringResource;
    }

    public static ScheduleIterator readFromPrefs(Context context, ScheduleType scheduleType) {
        Schedule schedule = ScheduleType.getByType(context, scheduleType);
        if (schedule != null) {
            return new ScheduleIterator(schedule);
        }
        return null;
    }

    public static Schedule getByType(Context context, ScheduleType scheduleType) {
        UserPreferences preferences = UserPreferences.getUserPreferences(context);
        // The preference key is built from toString, so for USER_DEF with an attached schedule the
        // key depends on that schedule's name.
        String strSchedule = preferences.getDefaultSchedule(scheduleType);
        if (!StringUtil.isEmpty(strSchedule)) {
            try {
                Schedule schedule = scheduleSerializer.deserialize(new StringReader(strSchedule));
                // Every schedule read here is realigned before it is returned.
                schedule.reAlign();
                return schedule;
            } catch (IOException e) {
                Log.e(scheduleType.toString(), "Could not deserialize default schedule:", e);
            }
        }
        // Reached both when nothing is stored and after a parse failure, so callers get null in
        // either case.
        Log.w(scheduleType.toString(), "Could not find schedule for " + scheduleType);
        return null;
    }

    public Schedule getUserDefschedule() {
        return userDefschedule;
    }

    public void setUserDefschedule(Schedule userDefschedule) {
        this.userDefschedule = userDefschedule;
        // Also tags the schedule as USER_DEF. A null argument is stored first and then throws
        // NullPointerException on this call.
        userDefschedule.setScheduleType(ScheduleType.USER_DEF);
    }

    /**
     * Maps an Intent action string to a constant. A null intent or a null action gives null, while
     * an action matching no constant name makes Enum.valueOf throw IllegalArgumentException.
     */
    public static ScheduleType valueOf(Intent it) {
        if (it != null) {
            String action = it.getAction();
            if (action != null) {
                return ScheduleType.valueOf(action);
            }
        }
        return null;
    }
}
