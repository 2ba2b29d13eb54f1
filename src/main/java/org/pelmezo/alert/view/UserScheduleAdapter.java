/*
 * Builds one list row per schedule, showing its user-defined name with delete and activate
 * buttons. Delete asks for confirmation, removes the schedule from user preferences by name, then
 * rebuilds the list from YourTcsActivity.filterUserSchedules and hides the list when none remain.
 * Activate serializes the schedule with the current schedule serializer under the "CUSTOM" tag,
 * calls ScheduleSerializerUtil.reloadIfCurrent and shows a long toast naming it.
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.pelmezo.alert.R;
import org.pelmezo.alert.YourTcsActivity;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.util.ScheduleSerializerUtil;

public class UserScheduleAdapter extends ArrayAdapter<Schedule> {
  private final Context context;
  private final Activity activity;
  /**
   * Backing array indexed by row position; rows read from it directly rather than through the
   * adapter's own list.
   */
  private final Schedule[] values;

  public UserScheduleAdapter(Context context, Activity activity, Schedule[] values) {
    super(context, R.layout.tc_schedule_row_layout, values);
    this.context = context;
    this.activity = activity;
    this.values = values;
  }

  /**
   * Inflates a fresh row on every call without reusing convertView, so each row gets its own
   * listeners bound to that position's schedule.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.tc_schedule_row_layout, parent, false);
    final TextView textView = (TextView) rowView.findViewById(R.id.scheduleNameRow);
    // Final so both button listeners act on this row's schedule.
    final Schedule schedule = values[position];
    textView.setText(schedule.getUserDefinedName());
    final Button deleteUserSchedule = (Button)rowView.findViewById(R.id.scheduleDeleteButton);
    deleteUserSchedule.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Resources resources = activity.getResources();
			new AlertDialog.Builder(activity)
		    .setTitle(resources.getString(R.string.delete_confirmation))
		    .setMessage(resources.getString(R.string.are_you_sure))
		    .setPositiveButton(resources.getString(R.string.ok),
		    		new DialogInterface.OnClickListener() {
	   
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removal is keyed by the display name rather than by the row position.
					UserPreferences.getUserPreferences(activity).removeUserSchedule(schedule.getUserDefinedName());
					//need to update list
					ListView userScheduleList = (ListView) activity.findViewById(R.id.userDefinedListView);
					Schedule[] mySchedules = YourTcsActivity.filterUserSchedules(activity);
					// An empty result hides the list, yet a new adapter holding the empty array is
					// still set below.
					if (mySchedules.length == 0) {
						userScheduleList.setVisibility(View.INVISIBLE);
					}
					// A new adapter replaces the old one because this adapter's array is fixed at
					// construction.
					userScheduleList.setAdapter(new UserScheduleAdapter(
			        		activity.getApplicationContext(),
			        		activity,
			                mySchedules));
				}
		    })
		    .setNegativeButton(resources.getString(R.string.cancel),
		    		new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
		    .show();			
		}
	});
    final Button activateUserSchedule = (Button)rowView.findViewById(R.id.scheduleActivateButton);
    activateUserSchedule.setOnClickListener(new View.OnClickListener() {
    	@Override
        public void onClick(View view) {
            // write out the new schedule serializer
            ScheduleSerializerUtil.INSTANCE.serializeUserSchedule(schedule, ScheduleSerializerUtil.INSTANCE.getCurrentScheduleSerializer(), activity, "CUSTOM");
            // Called after serialization, so it sees the schedule as just written.
            ScheduleSerializerUtil.reloadIfCurrent(schedule, activity);
            // The localized string is a format pattern whose placeholder takes the schedule name.
            String toastText = String.format(activity.getResources().getString(R.string.userTcsActivated), schedule.getUserDefinedName());
            ToastMaster.popAlarmSetToast(activity, toastText);
    	}
    });
    
    return rowView;
  }
}
