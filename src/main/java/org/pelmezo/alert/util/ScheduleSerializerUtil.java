/*
 * Converts schedules to strings and back through one shared serializer, and stores the strings in
 * user preferences. A schedule is stored either as the running schedule or as a saved template,
 * keyed by its type or by a user-given name. serialize sends the work to saveCurrentSchedule or
 * saveDefaultSchedule. Saving a template also rewrites the stored current schedule when the active
 * schedule has the same type, and a MUSIC template is also written as one of two random types. The
 * static helpers compare the active and edited schedule types so an editing screen can restart the
 * running schedule and redraw itself.
 */
package org.pelmezo.alert.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.pelmezo.alert.AbstractEditActivity;
import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;
import org.pelmezo.alert.model.serializer.ScheduleSerializer;

/**
 * Utility for applying {@link Schedule}-related operations.
 *
 */
public enum ScheduleSerializerUtil {

    /**
     * The single constant means every caller shares one serializer instance.
     */
    INSTANCE;

    private static final String TAG = "ScheduleSerializerUtil";

    /**
     * Used for both writing and reading, so strings saved here can be read back by deserialize;
     * getCurrentScheduleSerializer exposes it for callers of serializeUserSchedule.
     */
    private final ScheduleSerializer currentScheduleSerializer = new JsonScheduleSerializer();

    /**
     * Serialize the default or current schedule (based on the given flag) to a shared preference based on the
     * passed in user preferences.
     */
    public void serialize(final Schedule schedule, final UserPreferences userPreferences, final boolean defaultSchedule,
                          Context context) {
        if (schedule != null) {
            Log.i(TAG, "Serializing " + schedule.getScheduleType());
        }
        // A null schedule is only valid when defaultSchedule is false, because saveDefaultSchedule
        // reads the schedule's type before anything else.
        if (!defaultSchedule) {
            saveCurrentSchedule(schedule, userPreferences);
        } else {
            saveDefaultSchedule(schedule, userPreferences, context);
        }
    }

    private void saveCurrentSchedule(Schedule schedule, UserPreferences userPreferences) {
        if (schedule == null) {
            // A null schedule clears the stored current schedule by saving an empty string instead
            // of serializing anything.
            userPreferences.saveCurrentSchedule("");
        } else {
            final StringWriter stringWriter = new StringWriter();
            try {
                currentScheduleSerializer.serialize(stringWriter, schedule);
                final String scheduleString = stringWriter.toString();
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Serialized " + scheduleString);
                }
                userPreferences.saveCurrentSchedule(scheduleString);
            } catch (IOException exception) {
                Log.e(TAG, "Could not serialize schedule.", exception);
                // The failure is rethrown unchecked, so callers of serialize need not handle
                // IOException, and nothing is saved.
                throw new RuntimeException("Could not serialize the current schedule.", exception);
            }
        }
    }

    private void saveDefaultSchedule(final Schedule schedule, final UserPreferences userPreferences,
                                     final Context context) {
        final StringWriter stringWriter = new StringWriter();
        final ScheduleType scheduleType = schedule.getScheduleType();
        try {
            currentScheduleSerializer.serialize(stringWriter, schedule);
            // USER_DEF templates are stored under their user-given name so several can coexist;
            // every other type has one slot per type.
            switch (scheduleType) {
                case USER_DEF:
                    userPreferences.saveUserSchedule(scheduleType.getUserDefschedule().getUserDefinedName(),
                            stringWriter.toString());
                    break;
                default:
                    userPreferences.saveDefaultSchedule(scheduleType, stringWriter.toString());
                    break;
            }
        } catch (IOException exception) {
            Log.e(TAG, "Could not serialize default schedule.", exception);
            throw new RuntimeException("Could not serialize the current schedule.", exception);
        }
        // The stored current schedule is overwritten only when the active schedule has the same
        // type as the one just saved, so editing the running template takes effect and editing any
        // other leaves it alone.
        final Schedule activeSchedule = ActivitySchedulerSingleton.getSchedule(context);
        if (activeSchedule != null) {
            ScheduleType activeScheduleType = activeSchedule.getScheduleType();
            Log.i(TAG, String.format("Active schedule type %s; serialized schedule type: %s.", activeScheduleType,
                    scheduleType));
            if (activeScheduleType == scheduleType) {
                Log.i(TAG, "Saving current schedule as active schedule.");
                saveCurrentSchedule(schedule, userPreferences);
            }
        }
        if (scheduleType == ScheduleType.MUSIC) {
            // Built as a new object so that setScheduleType in saveRandomSchedule changes the
            // copy's type, not the caller's schedule.
            Schedule randomSchedule = new Schedule(schedule);
            boolean enRandomActive = UserPreferences.getUserPreferences(context).isEnRandomActive();
            ScheduleType randomType;
            // The preference picks the target slot: false gives EN_RANDOM_USER_CHANGED, true gives
            // FULL_RANDOM_USER_CHANGED.
            if (!enRandomActive) {
                randomType = ScheduleType.EN_RANDOM_USER_CHANGED;
            } else {
                randomType = ScheduleType.FULL_RANDOM_USER_CHANGED;
            }
            saveRandomSchedule(userPreferences, randomSchedule, randomType);
        }
    }

    /**
     * Unlike the other save paths, a failure here is only logged, so the template saved before
     * this call stays in place.
     */
    private void saveRandomSchedule(final UserPreferences userPreferences, final Schedule randomSchedule,
                                    final ScheduleType scheduleType) {
        randomSchedule.setScheduleType(scheduleType);
        final StringWriter stringWriter = new StringWriter();
        try {
            currentScheduleSerializer.serialize(stringWriter, randomSchedule);
            Log.i(TAG, String.format("Saving %s.", randomSchedule.getScheduleType()));
            userPreferences.saveDefaultSchedule(randomSchedule.getScheduleType(), stringWriter.toString());
        } catch (IOException e) {
            Log.e(TAG, "Could not serialize default schedule: " + scheduleType, e);
        }
    }

    /**
     * Deserialize a {@link Schedule} object given the passed in string.
     */
    public Schedule deserialize(final String scheduleStr) {
        // An IOException from the serializer prints its stack trace and is rethrown unchecked, so
        // callers get either a Schedule or an exception.
        final StringReader stringReader = new StringReader(scheduleStr);
        try {
            return currentScheduleSerializer.deserialize(stringReader);
        } catch (IOException exception) {
            exception.printStackTrace();
            throw new RuntimeException("Could not deserialize the current schedule.", exception);
        }
    }

    /**
     * Takes the serializer as a parameter; on failure the user sees an alert dialog instead of an
     * exception, and the writer is closed in every case.
     */
    public void serializeUserSchedule(final Schedule schedule,
                                      final ScheduleSerializer scheduleSerializer,
                                      final Context context,
                                      final String userSchedName) {
        final StringWriter stringWriter = new StringWriter();
        try {
            scheduleSerializer.serialize(stringWriter, schedule);
            UserPreferences.getUserPreferences(context).saveUserSchedule(userSchedName, stringWriter.toString());
        } catch (IOException exception) {
            Log.e(this.getClass().getName(), "Could not serialize user schedule: " + userSchedName, exception);
            DialogUtil.INSTANCE.alert(context, context.getResources().getString(R.string.save_tc_error));
        } finally {
            IOUtil.close(stringWriter);
        }
    }

    /**
     * When the edited schedule has the same type as the active one, it is written as the current
     * schedule and its schedule activity is restarted; in every case an AbstractEditActivity then
     * redraws its custom schedule view.
     */
    public static void reloadIfCurrent(final Schedule newSchedule, Activity activity) {
        final Schedule activeSchedule = ActivitySchedulerSingleton.getSchedule(activity);
        if (userDefCurrentSchedule(newSchedule, activity, activeSchedule)) {
            ActivitySchedulerSingleton.writeCurrentSchedule(newSchedule, false, activity);
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(activity).startScheduleActivity(activity,
                    activity, newSchedule.getScheduleType(), false);
        }
        if (activity instanceof AbstractEditActivity) {
            ((AbstractEditActivity) activity).displayCustomSchedule(false);
        }
    }

    public static boolean userDefCurrentSchedule(final Schedule newSchedule, Activity activity,
                                                 final Schedule activeSchedule) {
        // Any null argument counts as no match, so reloadIfCurrent then only redraws. Only the
        // types are compared, not the entries.
        if (activeSchedule == null || activity == null || newSchedule == null) {
            return false;
        }
        ScheduleType ScheduleType = activeSchedule.getScheduleType();
        return ScheduleType == newSchedule.getScheduleType();
    }

    public ScheduleSerializer getCurrentScheduleSerializer() {
        return currentScheduleSerializer;
    }
}
