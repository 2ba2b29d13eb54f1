/*
 * Wraps one private SharedPreferences file as a lazily created, process-wide singleton. It exposes
 * typed getters and setters over fixed keys, and each getter supplies its own default when its key
 * is absent. Schedules are stored as JSON strings: user schedules under a prefix plus the user's
 * name, defaults under a prefix plus the ScheduleType's toString, and the current schedule under a
 * single key. The last chosen ScheduleType is saved by name, and for USER_DEF the schedule name is
 * saved separately, so getLastScheduleType can rebuild that schedule and attach it to the enum
 * constant.
 */
package org.pelmezo.alert.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;

public class UserPreferences {

    public static final int DEFAULT_FADEOUT_EFFECT_TIME = 1;
    public static final String IS_SPLASH_ENABLED = "isSplashEnabled";
    public static final int DEFAULT_VOLUME = 7;
    public static final int NO_FADEOUT = 0;

    private static final String TAG = "bk.tc.UserPreferences";
    private static final String PREFERENCES = "TCPreferences";
    private static final String CUR_SCHEDULE = "CUR_SCHEDULE";
    private static final String USER_SCHEDULE_PREFIX = "USR_SCHEDULE_";
    private static final String DEFAULT_SCHEDULE_PREFIX = "DEFAULT_SCHEDULE_";
    private static final String FADEOUT_TIME = "FADEOUT_TIME";
    private static final String FADEOUT_EFFECT_TIME = "FADEOUT_EFFECT_TIME";
    private static final String FADEOUT_FLAG = "FADEOUT_FLAG";
    private static final String ACTIVE = "ACTIVE";
    private static final String EN_RANDOM_ACTIVE = "EN_RANDOM_ACTIVE";
    private static final String GOTO_HOME_PARAM = "gotoHome";
    private static final String ACTIVATE_ON_REBOOT = "activateOnReboot";
    private static final String ALARM_ACTIVE = "alarmActive";
    private static final String ALARM_TYPE = "ALARM_TYPE";
    private static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
    // hold the schedule name of last selected user defined schedule.
    // (even if current schedule type is not user defined)
    private static final String LAST_USER_DEF_SCHEDULE_NAME = "USER_DEF_SCHEDULE_TYPE";
    /**
     * Volatile so that the double-checked locking in getUserPreferences publishes a fully
     * constructed instance.
     */
    private static volatile UserPreferences INSTANCE;
    private final SharedPreferences mPrefs;
    private final JsonScheduleSerializer deserializer = new JsonScheduleSerializer();

    /**
     * Only the first caller's Context is used; contexts passed on later calls to
     * getUserPreferences are ignored.
     */
    private UserPreferences(final Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static UserPreferences getUserPreferences(final Context context) {
        UserPreferences localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (UserPreferences.class) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new UserPreferences(context);
                }
            }
        }
        return localInstance;
    }

    public void setLastScheduleType(ScheduleType lastScheduleType) {
        if (lastScheduleType == ScheduleType.USER_DEF) {
            // Saves the attached schedule's user-defined name for later lookup, so USER_DEF must
            // already carry a schedule when this runs.
            mPrefs.edit().putString(LAST_USER_DEF_SCHEDULE_NAME, lastScheduleType == null ? "" : lastScheduleType.userDefschedule
                    .getUserDefinedName()).apply();
        }
        // Uses getTypeName rather than toString, so USER_DEF is saved as its constant name and
        // valueOf can parse it back.
        mPrefs.edit().putString(SCHEDULE_TYPE, lastScheduleType != null ? lastScheduleType.getTypeName() : "").apply();
    }

    public ScheduleType getLastScheduleType() {
        String lastScheduleType = mPrefs.getString(SCHEDULE_TYPE, "");
        ScheduleType scheduleType;
        try {
            // An empty or unknown stored value makes valueOf throw, and that is turned into a null
            // result.
            scheduleType = ScheduleType.valueOf(lastScheduleType);
        } catch (IllegalArgumentException e) {
            return null;
        }
        scheduleType = (lastScheduleType.length() == 0) ? null : scheduleType;

        // For USER_DEF, reloads the named schedule's JSON and attaches it to the shared enum
        // constant, so every later use of ScheduleType.USER_DEF sees it. A missing name, missing
        // JSON or parse error yields null instead.
        if (scheduleType == ScheduleType.USER_DEF) {
            String scheduleName = mPrefs.getString(LAST_USER_DEF_SCHEDULE_NAME, "");
            if (scheduleName.length() == 0) {
                return null;
            }
            String userSchedule = getUserSchedule(scheduleName);
            if (userSchedule.length() == 0) {
                return null;
            }
            //Set the user defined schedule to scheduleType.
            try {
                scheduleType.userDefschedule = deserializer.deserialize(new StringReader(userSchedule));
                // The name is restored from the separate preference, just as getUserSchedules
                // takes it from the key suffix.
                scheduleType.userDefschedule.setUserDefinedName(scheduleName);
            } catch (IOException e) {
                Log.e(TAG, "Could not read user defined schedule " + scheduleName, e);
                return null;
            }
        }
        return scheduleType;

    }

    public void setFadeoutTime(final int fadeoutTime) {
        mPrefs.edit().putInt(FADEOUT_TIME, fadeoutTime).apply();
    }


    public int getFadeoutEffectTime() {
        return mPrefs.getInt(FADEOUT_EFFECT_TIME, DEFAULT_FADEOUT_EFFECT_TIME);
    }

    public void setFadeoutEffectTime(int fadeoutEffectTime) {
        mPrefs.edit().putInt(FADEOUT_EFFECT_TIME, fadeoutEffectTime).apply();
    }

    public int getFadeoutTime() {
        // Gives NO_FADEOUT (0) when the key is unset.
        return mPrefs.getInt(FADEOUT_TIME,NO_FADEOUT);
    }

    public void setFadeoutFlag(final boolean flag) {
        mPrefs.edit().putBoolean(FADEOUT_FLAG, flag).apply();
    }

    public boolean isFadeoutFlag() {
        return mPrefs.getBoolean(FADEOUT_FLAG, false);
    }

    /**
     * Keyed by name, so saving under an existing name overwrites that schedule.
     */
    public void saveUserSchedule(final String name, final String schedule) {
        mPrefs.edit().putString(USER_SCHEDULE_PREFIX + name, schedule).apply();
    }

    public String getUserSchedule(final String name) {
        return mPrefs.getString(USER_SCHEDULE_PREFIX + name, "");
    }

    public void removeUserSchedule(final String name) {
        mPrefs.edit().remove(USER_SCHEDULE_PREFIX + name).apply();
    }

    public void saveDefaultSchedule(ScheduleType scheduleType,  final String schedule) {
        // Uses commit instead of the apply used elsewhere, so the call blocks until the value has
        // been written.
        mPrefs.edit().putString(DEFAULT_SCHEDULE_PREFIX + scheduleType, schedule).commit();
    }

    public String getDefaultSchedule(ScheduleType scheduleType) {
        // The key uses the enum's toString, so for USER_DEF it varies with the attached schedule's
        // name.
        return mPrefs.getString(DEFAULT_SCHEDULE_PREFIX + scheduleType, "");
    }

    public void saveCurrentSchedule(final String schedule) {
        mPrefs.edit().putString(CUR_SCHEDULE, schedule).apply();
    }

    public String getCurrentSchedule() {
        return mPrefs.getString(CUR_SCHEDULE, "");
    }

    public void removeCurrentSchedule(final String name) {
        mPrefs.edit().remove(CUR_SCHEDULE).apply();
    }

    public boolean isSplashEnabled() {
        // The splash flag and activateOnReboot default to true when unset; the other boolean flags
        // default to false.
        return mPrefs.getBoolean(IS_SPLASH_ENABLED, true);
    }

    public void setSplashEnabled(boolean splashEnabled) {
        mPrefs.edit().putBoolean(IS_SPLASH_ENABLED, splashEnabled).apply();
    }

    public void setActive(final boolean active) {
        mPrefs.edit().putBoolean(ACTIVE, active).apply();
    }

    public boolean isActive() {
        return mPrefs.getBoolean(ACTIVE, false);
    }

    public void setEnRandomActive(boolean active) {
        mPrefs.edit().putBoolean(EN_RANDOM_ACTIVE, active).apply();
    }

    public boolean isEnRandomActive() {
        return mPrefs.getBoolean(EN_RANDOM_ACTIVE, false);
    }

    public void setGoToHome(final boolean gotoHome) {
        mPrefs.edit().putBoolean(GOTO_HOME_PARAM, gotoHome).apply();
    }

    public boolean isActivateOnReboot() {
        return mPrefs.getBoolean(ACTIVATE_ON_REBOOT, true);
    }

    /**
     * These two accessors are synchronized on the singleton, unlike the rest of the class.
     */
    public synchronized void setAlarmActive(final boolean alarmActive) {
        mPrefs.edit().putBoolean(ALARM_ACTIVE, alarmActive).apply();
    }

    public synchronized boolean isAlarmActive() {
        return mPrefs.getBoolean(ALARM_ACTIVE, false);
    }

    public void setActivateOnReboot(final boolean activateOnReboot) {
        mPrefs.edit().putBoolean(ACTIVATE_ON_REBOOT, activateOnReboot).apply();
    }

    public AlarmType getAlarmType() {
        // Upper-cases the stored text before matching a constant name. It defaults to MUSIC when
        // unset, and text matching no constant makes valueOf throw IllegalArgumentException.
        return AlarmType.valueOf(mPrefs.getString(ALARM_TYPE, AlarmType.MUSIC.toString()).toUpperCase());
    }

    public void setAlarmType(final AlarmType alarmType) {
        mPrefs.edit().putString(ALARM_TYPE, alarmType.toString()).apply();
    }

    public boolean isGoToHome() {
        return mPrefs.getBoolean(GOTO_HOME_PARAM, false);
    }

    /**
     * Scans every preference entry for the user-schedule prefix and rebuilds each match, taking
     * its name from the key and tagging it USER_DEF. A single unreadable entry discards all
     * results and returns an empty array. The order follows the map's iteration, which
     * SharedPreferences does not specify.
     */
    public Schedule[] getUserSchedules() {
        final Map<String, ?> all = mPrefs.getAll();
        final List<Schedule> schedules = new ArrayList<Schedule>();
        for (final Map.Entry<String, ?> entry : all.entrySet()) {
            final String key = entry.getKey();
            if (key.startsWith(USER_SCHEDULE_PREFIX)) {
                final StringReader reader = new StringReader((String) entry.getValue());
                try {
                    Schedule schedule = deserializer.deserialize(reader);
                    // replace strips every occurrence of the prefix: for example, the key
                    // USR_SCHEDULE_Morning gives the name Morning.
                    schedule.setUserDefinedName(key.replace(USER_SCHEDULE_PREFIX, ""));
                    schedule.setScheduleType(ScheduleType.USER_DEF);
                    schedules.add(schedule);
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Schedule[]{};
                }
            }
        }
        final Schedule[] arr = new Schedule[schedules.size()];
        return schedules.toArray(arr);
    }
}
