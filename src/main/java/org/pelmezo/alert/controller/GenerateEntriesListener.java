/*
 * Fills the user-defined schedule with evenly spaced entries, each playing a randomly chosen song.
 * Clicking the bound view opens a dialog with a 24-hour start picker and interval and amount
 * fields. Its OK button runs the inner GenerateClickListener, which validates the fields, appends
 * entries through CustomAddListener.addScheduleEntry and saves the schedule once at the end. The
 * song list is read from raw resources once, when the listener is constructed, and reused for
 * every generation.
 */
package org.pelmezo.alert.controller;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.List;
import java.util.Random;

import org.pelmezo.alert.CustomEditActivity;
import org.pelmezo.alert.R;
import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.RawResourceContainerFactory;
import org.pelmezo.alert.util.ComponentUtil;
import org.pelmezo.alert.util.DialogUtil;

public final class GenerateEntriesListener implements View.OnClickListener {
	private final CustomEditActivity activity;
	private final RawResourceContainer container;
	private final List<Song> allSongList;

	public GenerateEntriesListener(CustomEditActivity activity) {
		this.activity = activity;
		container = RawResourceContainerFactory.createInstance(activity.getResources());
		allSongList = container.getAllSongList();
	}

	public void onClick(View v) {
		final Resources resources = activity.getResources();
		// Gets or creates the schedule before the dialog opens, so the inner listener adds to the
		// same instance the activity holds.
		final Schedule schedule = CustomAddListener.initUserDefSchedule(activity);
		if (schedule != null) {
			final Dialog dialog = new Dialog(activity);
			dialog.setContentView(R.layout.generate_layout);
			final TimePicker timePicker = ComponentUtil.INSTANCE.setupTimepicker(dialog,
					R.id.startPicker);
			ComponentUtil.INSTANCE.set24Hour(timePicker);

			dialog.setTitle(resources.getString(R.string.select_time));
			ComponentUtil.INSTANCE.createCancelButton(dialog, R.id.generateCancel);
			((Button) dialog.findViewById(R.id.generateOk)).setOnClickListener(new GenerateClickListener(
					resources, timePicker, schedule, dialog));
			dialog.show();
		} else {
			DialogUtil.INSTANCE.alert(activity, resources.getString(R.string.no_schedule));
		}
	}

	public final class GenerateClickListener implements View.OnClickListener {
		private final Resources resources;
		private final TimePicker timePicker;
		private final Schedule schedule;
		private final Dialog dialog ;

		public GenerateClickListener(final Resources resources, final TimePicker timePicker,
				final Schedule schedule, final Dialog dialog) {
			this.resources = resources;
			this.timePicker = timePicker;
			this.schedule = schedule;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// choose an interval
			final EditText intervalField = (EditText) dialog.findViewById(R.id.intervalField);
			// Accepted intervals are 2 to 360 minutes; anything outside that range sets an error
			// on the field and keeps the dialog open without adding entries.
			final int interval = ComponentUtil.INSTANCE.extractFieldInt(intervalField);
			
			if (interval > 360) {
				intervalField.setError(resources.getString(R.string.tooHigh, "Interval", 360));
				return;
			}
			if (interval < 2) {
				intervalField.setError(resources.getString(R.string.tooLow, "Interval", 1));
				return;
			}

			// choose an amount
			final EditText amountField = (EditText) dialog.findViewById(R.id.amountField);
			// Amount must be 2 to 30, with the same error handling as the interval.
			final int amount = ComponentUtil.INSTANCE.extractFieldInt(amountField);
			
			if (amount > 30) {
				amountField.setError(resources.getString(R.string.tooHigh, "Amount", 30));
				return;
			}
			if (amount < 2) {
				amountField.setError(resources.getString(R.string.tooLow, "Amount", 1));
				return;
			}

			// Clearing focus commits a value still being typed into the picker before hour and
			// minute are read.
			timePicker.clearFocus();
			Integer hour = timePicker.getCurrentHour();
			Integer minute = timePicker.getCurrentMinute();
			int intervalCount = 0;
			int totalMin = hour * 60 + minute;
			final Random random = new Random();
			// Stops after amount entries or when the next time would reach midnight, so no entry
			// spills into the next day; for example start 22:30, interval 45 and amount 5 give
			// 22:30 (1350) and 23:15 (1395), then 1440 ends the loop with two entries.
			while (intervalCount < amount && totalMin < 24 * 60) {
				int intHour = totalMin / 60;
				int intMin = totalMin % 60;
				final int[] time = { intHour, intMin };
				// Songs are drawn with replacement, so the same song may appear more than once.
				final int index = random.nextInt(allSongList.size());
				final Song song = allSongList.get(index);

				CustomAddListener.addScheduleEntry(time, schedule, song.getName(), song.getResId(),
						activity);
				totalMin += interval;
				intervalCount++;
			}
			CustomAddListener.saveUserDefSchedule(schedule, activity);
			dialog.dismiss();
		}

	}

}
