/*
 * Lets the user pick a time in a dialog and applies it in one of two modes. Built with only an
 * activity, OK stores hour and minute on the CustomEditActivity and writes them as HH:MM onto its
 * time button. Built with a schedule entry, OK changes that entry's time, re-sorts the activity's
 * user-defined schedule and saves it. The button text doubles as the stored selection: extractTime
 * parses it back, both here to prefill the picker and in CustomAddListener to check that a time
 * was chosen.
 */
package org.pelmezo.alert.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.CustomEditActivity;
import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.util.ComponentUtil;
import org.pelmezo.alert.util.PrettyTimeUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.util.StringUtil;

public final class TimeClickListener implements View.OnClickListener {
	private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{2})\\:(\\d{2})");
	private final Activity customEditActivity;
	private ScheduleEntry scheduleEntry;
	private Schedule schedule;

	public TimeClickListener(final CustomEditActivity customEditActivity) {
		this.customEditActivity = customEditActivity;
	}

	public TimeClickListener(final Activity customEditActivity, ScheduleEntry scheduleEntry,
			Schedule schedule) {
		this.customEditActivity = customEditActivity;
		this.scheduleEntry = scheduleEntry;
		this.schedule = schedule;
	}

	public void onClick(View v) {
		// Open up the time selector window, and pass the selected
		// time back to the schedule
		Context customEditActivity = this.customEditActivity;

		final Dialog dialog = new Dialog(customEditActivity);
		dialog.setContentView(R.layout.time_edit_layout);
		final TimePicker tp = ComponentUtil.INSTANCE.setupTimepicker(dialog, R.id.timePicker1);
		// Prefills the picker before the dialog is shown, so it opens on the current selection.
		setButtonTime(tp);

		dialog.setTitle(customEditActivity.getResources().getString(R.string.select_time));
		ComponentUtil.INSTANCE.createCancelButton(dialog, R.id.timeSelectCancel);
		((Button) dialog.findViewById(R.id.timeSelectOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
				// Clearing focus commits a value still being typed before hour and minute are
				// read.
				tp.clearFocus();
				Integer hour = tp.getCurrentHour();
				Integer minute = tp.getCurrentMinute();

				// With any other activity type, OK only closes the dialog.
				if (TimeClickListener.this.customEditActivity instanceof CustomEditActivity) {
					CustomEditActivity customEditActivity = (CustomEditActivity) TimeClickListener.this.customEditActivity;
					if (TimeClickListener.this.scheduleEntry == null) {
						// if no schedule entry instance, set the hour/minute
						customEditActivity.setTimeHour(hour);
						customEditActivity.setTimeMinute(minute);
						((Button) TimeClickListener.this.customEditActivity
								.findViewById(R.id.selectTimeButton)).setText(String.format(
								"%s:%s",
								StringUtil.timePadLeft(customEditActivity.getTimeHour()),
								StringUtil.timePadLeft(customEditActivity.getTimeMinute())));
					} else if (TimeClickListener.this.scheduleEntry != null) {
						// set time of schedule entry
						TimeClickListener.this.scheduleEntry.setHour(hour);
						TimeClickListener.this.scheduleEntry.setMinute(minute);
						CustomEditActivity activity = customEditActivity;
						Schedule editSchedule = activity.getUserDefSchedule();

						editSchedule.sortSchedule();
						ActivitySchedulerSingleton.getActivitySchedulerSingleton(activity);

						if (ScheduleSerializerUtil.userDefCurrentSchedule(editSchedule, activity,
								ActivitySchedulerSingleton.getSchedule(activity))) {

							PrettyTimeUtil.showPrettyTime(scheduleEntry, activity);
						}

						// Saving also reloads the schedule when it is the active one.
						CustomAddListener.saveUserDefSchedule(editSchedule, activity);

					}
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void setButtonTime(final TimePicker tp) {
		if (this.scheduleEntry == null) {
			int[] acc = extractTime((Button) customEditActivity
					.findViewById(R.id.selectTimeButton));

			// Either field unset means the button holds no time, so the picker is only switched to
			// 24-hour mode.
			if (acc[0] == Integer.MIN_VALUE || acc[1] == Integer.MIN_VALUE) {
				ComponentUtil.INSTANCE.set24Hour(tp);
			} else {
				tp.setCurrentHour(acc[0]);
				tp.setCurrentMinute(acc[1]);
			}
		} else {
			tp.setCurrentHour(this.scheduleEntry.getHour());
			tp.setCurrentMinute(this.scheduleEntry.getMinute());
		}
	}

	public static int[] extractTime(final Button timeButton) {

		final CharSequence timeText = timeButton.getText();
		final Matcher buttonParseMatch = TIME_PATTERN.matcher(timeText);
		// Both fields stay Integer.MIN_VALUE unless the whole text matches; for example 07:05
		// gives {7, 5}, while 7:05 or an empty label gives the MIN_VALUE pair.
		int[] acc = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
		if (buttonParseMatch.matches()) {
			acc[0] = Integer.parseInt(buttonParseMatch.group(1));
			acc[1] = Integer.parseInt(buttonParseMatch.group(2));
		}

		return acc;
	}
}
