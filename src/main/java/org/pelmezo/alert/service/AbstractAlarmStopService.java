/*
 * Stops whatever the finished alarm started, choosing the action from the alarm type saved in user
 * preferences; subclasses supply the music and vibration steps.
 */
package org.pelmezo.alert.service;

import android.content.Context;

import org.pelmezo.alert.model.AlarmType;
import org.pelmezo.alert.model.UserPreferences;

/**
 * Handles post alarm processing, AlarmType specific
 *
 */
public abstract class AbstractAlarmStopService implements AlarmStopService {

    private final Context context;

    public AbstractAlarmStopService(final Context context) {
        this.context = context;
    }

    @Override
    public void processStop() {
        // Preferences are read on each call, so the type stored at stop time decides which step
        // runs.
        final UserPreferences userPrefs = UserPreferences.getUserPreferences(context);
        final AlarmType alarmType = userPrefs.getAlarmType();

        switch (alarmType) {
        case MUSIC:
            stopPlayer();
            break;
        case VIBRATION:
            cancelVibration();
            break;
        // Any other alarm type needs no stop action.
        default:
        }
    }

    public abstract void cancelVibration();

    public abstract void stopPlayer();

}
