/*
 * Saves the user-defined schedule under a name the user types. Clicking the bound view opens a
 * dialog with a text field. OK rejects a blank name with a separate error dialog; otherwise it
 * writes the schedule with a JSON serializer under that name and shows a toast. Cancel does
 * nothing. When the activity holds no schedule, only an alert is shown.
 */
package org.pelmezo.alert.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import org.pelmezo.alert.CustomEditActivity;
import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;
import org.pelmezo.alert.model.serializer.ScheduleSerializer;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.view.ToastMaster;

public final class SaveTcListener implements View.OnClickListener {
	private final ScheduleSerializer serializer = new JsonScheduleSerializer();
	private final CustomEditActivity activity;

	public SaveTcListener(final CustomEditActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		final Resources resources = activity.getResources();
		final Schedule schedule = activity.getUserDefSchedule();
		if (schedule != null) {
			final EditText input = new EditText(activity);

			new AlertDialog.Builder(activity)
					.setTitle(resources.getString(R.string.enter_tc_title))
					.setMessage(resources.getString(R.string.enter_tc_msg)).setView(input)
					.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String name = input.getText().toString();
							// A name of only whitespace counts as blank, but a valid name is saved
							// untrimmed, so leading or trailing spaces become part of it.
							if (name.trim().length() == 0) {
								alertError(resources.getString(R.string.enter_tc_title_valid),
										activity);
								return;
							}

							ScheduleSerializerUtil.INSTANCE.serializeUserSchedule(schedule, serializer,
									activity, name.toString());
							// The typed name fills the format placeholder of the confirmation
							// string.
							String message = String.format(resources
									.getString(R.string.userTcsCreated), name);
							ToastMaster.popAlarmSetToast(activity, message);
						}
					})
					.setNegativeButton(resources.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();

		} else {
			DialogUtil.INSTANCE.alert(activity, resources.getString(R.string.no_schedule));
		}
	}

	private void alertError(final String errorMsg, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the back key does not close it and only the OK button dismisses it;
		// the name dialog has already closed by then, so the user must start the save again.
		builder.setMessage(errorMsg).setCancelable(false).setNeutralButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}
}
