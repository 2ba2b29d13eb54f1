/*
 * Static helpers that read Activity extras into ScheduleEntryFinderParams, then resolve the
 * schedule and the entry those params name. findSchedule's result feeds findScheduleEntry, so its
 * null case has to be handled between the two calls.
 */
package org.pelmezo.alert.model;

import android.app.Activity;
import android.os.Bundle;

import org.pelmezo.alert.ActivitySchedulerSingleton;

public class ScheduleEntryFinderParamsFactory {

	/**
	 * Missing keys give Bundle defaults: uuid null, hour and minute 0, flag false; a missing type
	 * becomes USER_DEF.
	 */
	public static void extractScheduleFinderParams(Bundle extras, ScheduleEntryFinderParams parameters) {
		String uuid = extras.getString(ActivityParameters.SCHEDULE_UUID);
		int hourInSchedule = extras.getInt(ActivityParameters.HOUR_IN_SCHEDULE);
		int minuteInSchedule = extras.getInt(ActivityParameters.MINUTE_IN_SCHEDULE);
		ScheduleType chosenScheduleType = (ScheduleType) (extras.getSerializable(ActivityParameters.SCHEDULE_TYPE) == null ? ScheduleType.USER_DEF
				: extras.getSerializable(ActivityParameters.SCHEDULE_TYPE));
		boolean defaultSchedule = extras.getBoolean(ActivityParameters.DEFAULT_SCHEDULE, false);

		parameters.setUuid(uuid);
		parameters.setHourInSchedule(hourInSchedule);
		parameters.setMinuteInSchedule(minuteInSchedule);
		parameters.setChosenScheduleType(chosenScheduleType);
		parameters.setDefaultSchedule(defaultSchedule);
	}

	public static Schedule findSchedule(ScheduleEntryFinderParams parameters, Activity activity) {
		Schedule schedule = ActivitySchedulerSingleton.getSchedule(activity);

		// Only default-schedule requests build a schedule from the type's iterator. All others use
		// the singleton's schedule. A type with nothing saved and no built-in one gives null.
		if (parameters.isDefaultSchedule() && parameters.getChosenScheduleType() != null) {
			ScheduleIterator iterator = parameters.getChosenScheduleType().createIterator(activity);
			schedule = iterator == null ? null : iterator.getSchedule();
		}
		return schedule;
	}

	/**
	 * Both the schedule and the uuid must be non-null: findByUuid throws on a null uuid, and a
	 * null schedule fails on the first call.
	 */
	public static ScheduleEntry findScheduleEntry(Schedule schedule, ScheduleEntryFinderParams parameters) {
		ScheduleEntry result = schedule.findByUuid(parameters.getUuid());

		if (result == null) { // fall back to searching by hour and minute
			result = schedule.findByTime(parameters.getHourInSchedule(), parameters.getMinuteInSchedule());
		}
		return result;
	}
}
