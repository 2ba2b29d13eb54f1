/*
 * Lists the custom schedule's entries with checkboxes for deleting them or editing their weekdays.
 * Selection is read from the checkboxes of the visible rows, each tagged with its ScheduleEntry.
 * Delete removes every checked entry, writes the schedule through the scheduler singleton, then
 * redraws the list and resets the weekday button. The weekday button is enabled only while the
 * list adapter reports exactly one checked box, and it opens the weekday editor with that entry's
 * UUID. The back key opens the custom schedule screen.
 */
package org.pelmezo.alert;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.view.ScheduleEntryAdapter;

/**
 * This Activity lets the user delete custom tc's or edit their weekdays.
 * 
 * 
 */
public class CustomEditDeleteActivity extends AbstractEditActivity {

	@Override
	protected void activateLayout() {

		setContentView(R.layout.custom_edit_layout);
		// Must run before initWeekdaysListener, which casts the list's adapter to
		// ScheduleEntryAdapter.
		displayCustomSchedule(true);

		final Button deleteScheduleEntry = (Button) findViewById(R.id.deleteScheduleEntryButton);
		final ListView listView = (ListView) findViewById(R.id.tclist);

		deleteScheduleEntry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				List<ScheduleEntry> toDeleteList = new ArrayList<ScheduleEntry>();
				// Only rows the ListView currently has as child views are checked, so entries
				// scrolled off screen are never collected.
				addSelectedToList(listView, toDeleteList);

				if (!toDeleteList.isEmpty()) {

					Log.d(TAG, "toDeleteList size: " + toDeleteList.size());

					for (ScheduleEntry toDelete : toDeleteList) {
						userDefSchedule.remove(toDelete);
					}

					ActivitySchedulerSingleton schedule = ActivitySchedulerSingleton
							.getActivitySchedulerSingleton(CustomEditDeleteActivity.this);
					// Saves the schedule with the checked entries removed before the list is
					// redrawn from it.
					schedule.writeCurrentSchedule(userDefSchedule, true,
							v.getContext());
					displayCustomSchedule(true);
					// Rerun after redrawing so the weekday button starts disabled again and the
					// listener sits on the list's current adapter.
					initWeekdaysListener();
				}
			}
		});

		initWeekdaysListener();

	}

	private static final String TAG = "org.pelmezo.alert.CustomEditDeleteActivity";

	private void initWeekdaysListener() {
		final Button weekdaysButton = (Button) findViewById(R.id.weekdays);
		// Stays disabled until the adapter reports exactly one checked box.
		weekdaysButton.setEnabled(false);

		final ListView listView = (ListView) findViewById(R.id.tclist);
		weekdaysButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ScheduleEntry> selectedEntries = new ArrayList<ScheduleEntry>();
				addSelectedToList(listView, selectedEntries);
				int itemCount = selectedEntries.size();

				// Both guards together let through only exactly one entry, e.g. 0 or 2 checked
				// boxes do nothing.
				if (itemCount == 0) {
					return;
				}

				if (itemCount != 1) {
					return;
				}

				Intent intent = IntentFactory
						.createWeekdayIntent(((ScheduleEntry) selectedEntries
								.get(0)).getUuid());
				v.getContext().startActivity(intent);
			}
		});

		ScheduleEntryAdapter adapter = ((ScheduleEntryAdapter) listView
				.getAdapter());
		adapter.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				String prop = evt.getPropertyName();
				if ("selectedCheckboxes".equals(prop)) {
					// Compared with the boxed Integer 1.
					Object newValue = evt.getNewValue();
					// weekdays can only be edited for exactly one entry
					weekdaysButton.setEnabled(newValue.equals(1));
				}
			}
		});
	}

	/**
	 * Looks only at direct CheckBox children of each LinearLayout row and keeps those that are
	 * checked and tagged with a ScheduleEntry; for example a row with a checked box tagged entry E
	 * adds E. Other child views are only logged. The list parameter collects entries for both
	 * delete and weekday editing.
	 */
	private void addSelectedToList(final ListView listView,
			List<ScheduleEntry> toDeleteList) {
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++) {

			View child = listView.getChildAt(i);

			Log.d(TAG, "View child = listView.getChildAt(i);");

			if (child instanceof LinearLayout) {

				Log.d(TAG, "child instanceof LinearLayout");

				LinearLayout linearLayout = (LinearLayout) child;

				int gridRows = linearLayout.getChildCount();
				for (int j = 0; j < gridRows; j++) {
					View layoutChild = linearLayout.getChildAt(j);

					Log.d(TAG,
							"layoutChild instanceof " + layoutChild.getClass().getName());

					if (layoutChild instanceof CheckBox) {

						CheckBox checkBox = (CheckBox) layoutChild;
						if (checkBox.isChecked()) {
							Object tag = checkBox.getTag();
							if (tag instanceof ScheduleEntry) {
								ScheduleEntry toDelete = (ScheduleEntry) tag;
								toDeleteList.add(toDelete);

							}

						}

					}

				}

			} else {
				Log.d(TAG, "child instanceof " + child.getClass().getName());
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Starts the custom schedule screen without finishing this activity.
		Intent intent = IntentFactory.createCustomScheduleIntent(null);
		startActivity(intent);

	}
}
