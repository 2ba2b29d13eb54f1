/*
 * Builds the user's custom schedule: a time comes from the TimeClickListener dialog, a track from
 * a separate chooser activity whose choice arrives in this activity's launching intent as
 * CHOSEN_SONG, and CustomAddListener adds the entry. That listener and the others work on this
 * activity's timeHour, timeMinute, chosenSong and the inherited userDefSchedule through the
 * getters and setters, and resetButtons restores the defaults. The edit button opens the
 * edit/delete screen only when the schedule has entries, and the options menu imports, exports or
 * generates entries.
 */
package org.pelmezo.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import org.pelmezo.alert.controller.CustomAddListener;
import org.pelmezo.alert.controller.GenerateEntriesListener;
import org.pelmezo.alert.controller.SaveTcListener;
import org.pelmezo.alert.controller.TimeClickListener;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.model.factory.RawResourceContainerFactory;
import org.pelmezo.alert.view.ScheduleEntryAdapter;
import org.pelmezo.alert.view.ToastMaster;

/**
 * This Activity adds custom tc's.
 * 
 * 
 */
public class CustomEditActivity extends AbstractEditActivity {

	public static final String CUSTOM_SCHEDULE_NAME = "CUSTOM";

	/**
	 * Sentinel for no track chosen; it is the default, the fallback for a missing extra and the
	 * value restored by resetButtons.
	 */
	public static final int NO_SONG = -1;

	public static final String CHOSEN_SONG = "chosenSong";

	/**
	 * Default to 0 until setTimeHour and setTimeMinute are called.
	 */
	int timeHour, timeMinute;
	int chosenSong = NO_SONG;
	/**
	 * Lets the anonymous listeners reach the activity, since this inside them means the listener.
	 */
	final Context context = this;

	@Override
	protected void activateLayout() {

		setContentView(R.layout.custom_layout);

		Button chooseTime = (Button) findViewById(R.id.selectTimeButton);

		// onClick of button open Time picker
		chooseTime.setOnClickListener(new TimeClickListener(this));

		Button chooseTrack = (Button) findViewById(R.id.selectTrackButton);
		chooseTrack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser is opened with a null argument; a chosen track is read back from the
				// CHOSEN_SONG extra of the intent that starts this activity.
				Intent openCustomChooseIntent = IntentFactory
						.createCustomSongChooseIntent(null);
				startActivity(openCustomChooseIntent);
			}
		});
		// Restores the label of a track chosen in the song chooser, from the launching intent.
		setChooseTrackButtonTitleFromOtherActivity(chooseTrack);

		Button addButton = (Button) findViewById(R.id.addButton);
		addButton.setOnClickListener(new CustomAddListener(this, chooseTrack,
				chooseTime));

		Button editButton = (Button) findViewById(R.id.editButton);
		initEditListener(editButton);
		displayCustomSchedule(false);

	}

	private void initEditListener(Button editButton) {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops any preview playback before either showing the toast or leaving the
				// screen.
				ScheduleEntryAdapter.stopMediaPlayer();

				// With no schedule or no entries there is nothing to edit, so only a toast is
				// shown.
				if (userDefSchedule == null || userDefSchedule.isEmpty()) {
					Context context = getContext();
					ToastMaster.popAlarmSetToast(context, getResources()
							.getString(R.string.schedule_empty));
					return;
				}

				Intent intent = IntentFactory.createCustomEditDeleteIntent();
				startActivity(intent);
			}

		};

		editButton.setOnClickListener(listener);
		// The button and the surrounding layout share one listener, so a tap on either opens the
		// edit screen.
		LinearLayout editLayout = (LinearLayout) findViewById(R.id.editLayout);
		editLayout.setOnClickListener(listener);

	}

	/**
	 * Will reset the custom layout buttons to their default text.
	 */
	public void resetButtons() {
		Button chooseTime = (Button) findViewById(R.id.selectTimeButton);
		chooseTime.setText(R.string.select_time);

		Button chooseTrack = (Button) findViewById(R.id.selectTrackButton);
		chooseTrack.setText(R.string.select_track);
		chosenSong = NO_SONG;

	}

	private void setChooseTrackButtonTitleFromOtherActivity(Button chooseTrack) {

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// A missing key yields NO_SONG, which leaves the button text unchanged.
			chosenSong = extras.getInt(CHOSEN_SONG, NO_SONG);

			if (chosenSong != NO_SONG) {
				// Turns the raw resource ID into its entry name, then into the display form
				// returned by normalize.
				String content = getResources().getResourceEntryName(
						chosenSong);
				chooseTrack.setText(RawResourceContainerFactory
						.normalize(content));

			}
		}
	}

	public int getTimeHour() {
		return timeHour;
	}

	public int getTimeMinute() {
		return timeMinute;
	}

	public Context getContext() {
		return context;
	}

	public void setTimeHour(int timeHour) {
		this.timeHour = timeHour;
	}

	public void setTimeMinute(int timeMinute) {
		this.timeMinute = timeMinute;
	}

	public int getChosenSong() {
		return chosenSong;
	}

	public Schedule getUserDefSchedule() {
		return userDefSchedule;
	}

	public void setUserDefSchedule(Schedule userDefSchedule) {
		this.userDefSchedule = userDefSchedule;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tc_custom_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.importCustom:
			Intent intent = IntentFactory.createYourTcsActivityIntent();
			startActivity(intent);
			return true;
		case R.id.exportCustom:
			// Export and generation reuse the button click listeners, passing a null view.
			SaveTcListener listener1 = new SaveTcListener(this);
			listener1.onClick(null);
			return true;
		case R.id.generateEntries:
			GenerateEntriesListener listener2 = new GenerateEntriesListener(this);
			listener2.onClick(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
