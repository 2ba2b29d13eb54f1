/*
 * Handles the add button of the custom schedule editor: it checks that a song and a time have been
 * picked, appends one entry to the user-defined schedule and saves it. The static helpers are
 * shared with the generate and time-edit listeners. initUserDefSchedule gets or creates the
 * schedule held by the activity, addScheduleEntry builds and appends an entry, and
 * saveUserDefSchedule writes the schedule out and reloads it if it is the active one. Callers run
 * them in that order and save once after all additions.
 */
package org.pelmezo.alert.controller;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.CustomEditActivity;
import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.PrettyTimeUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;

public final class CustomAddListener implements View.OnClickListener {

	private final CustomEditActivity customEditActivity;
	private final Button selectTrackButton;
	private final Button selectTimeButton;

	public CustomAddListener(final CustomEditActivity customEditActivity, final Button selectTrackButton,
			final Button selectTimeButton) {
		this.customEditActivity = customEditActivity;
		this.selectTrackButton = selectTrackButton;
		this.selectTimeButton = selectTimeButton;
	}

	public void onClick(View v) {
		try {
			final Resources resources = customEditActivity.getResources();
			// if no song is selected, dump out
			if (customEditActivity.getChosenSong() == CustomEditActivity.NO_SONG) {
				DialogUtil.INSTANCE.alert(customEditActivity, resources
						.getString(R.string.select_song));
				return;
			}

			// if no time is selected, dump out
			final int[] time = TimeClickListener.extractTime(selectTimeButton);
			// extractTime sets both fields together, so this test is true exactly when the time
			// button text is not in two-digit HH:MM form.
			if (time[0] == Integer.MIN_VALUE && time[1] == Integer.MIN_VALUE) {
				DialogUtil.INSTANCE.alert(customEditActivity, resources
						.getString(R.string.select_time_please));
				return;
			}
			// get or create the schedule
			final Schedule schedule = initUserDefSchedule(customEditActivity);
			// The entry name is taken from the track button's label, while the song id comes from
			// the activity.
			addScheduleEntry(time, schedule, selectTrackButton.getText().toString(), 
					customEditActivity.getChosenSong(),customEditActivity);
			saveUserDefSchedule(schedule, customEditActivity);
		} catch (Throwable ex) {
			// Any failure while building or saving the entry is shown to the user as an alert and
			// not propagated.
			DialogUtil.INSTANCE.alert(customEditActivity, ex);
		}
		// Reached on success or after an exception alert; the two early returns above skip it, so
		// the chosen song and time stay set for the user to correct.
		customEditActivity.resetButtons();
	}

	// get the active user def schedule, or create it
	public static Schedule initUserDefSchedule(final CustomEditActivity customEditActivity) {
		Schedule schedule = customEditActivity.getUserDefSchedule();
		// Created lazily with type USER_DEF and named CUSTOM, the same literal name that
		// saveUserDefSchedule serializes it under.
		if (schedule == null) {
			customEditActivity.setUserDefSchedule(new Schedule(ScheduleType.USER_DEF));
			schedule = customEditActivity.getUserDefSchedule();
			schedule.setUserDefinedName("CUSTOM");
		}
		return schedule;
	}

	public static void addScheduleEntry(final int[] time, final Schedule schedule,
			final String entryName, final int songId, CustomEditActivity customEditActivity) {
		// Append the selected time to the schedule
		final ScheduleEntry scheduleEntry = ScheduleIteratorFactory.createDefaultScheduleEntry(
				entryName, songId, time[0], time[1]);
		
		// show the time of the new entry if this is the currently active schedule
		if (ScheduleSerializerUtil.userDefCurrentSchedule(schedule, customEditActivity,
				ActivitySchedulerSingleton.getSchedule(customEditActivity))) {
			PrettyTimeUtil.showPrettyTime(scheduleEntry, customEditActivity);
		}
		schedule.add(scheduleEntry);

	}

	public static void saveUserDefSchedule(final Schedule schedule,
			 CustomEditActivity customEditActivity) {
		ScheduleSerializerUtil.INSTANCE
				.serializeUserSchedule(schedule, ScheduleSerializerUtil.INSTANCE
						.getCurrentScheduleSerializer(), customEditActivity.getContext(),
						"CUSTOM");
		ScheduleSerializerUtil.reloadIfCurrent(schedule, customEditActivity);
	}

}
