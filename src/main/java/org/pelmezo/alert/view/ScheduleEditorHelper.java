/*
 * Fills the schedule editor screen. It can reset the content to tc_display, can hide the shuffle
 * controls, binds the schedule's entries to a ScheduleEntryAdapter and moves the list to the
 * current entry. createScheduleEditor always passes false for allowDelete and checkboxLayout.
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.pelmezo.alert.R;
import org.pelmezo.alert.TrafficcontrolActivity;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryAdapterParameter;

public class ScheduleEditorHelper {

    private static final String TAG = "ScheduleEditorHelper";

    /**
     * A null schedule is only logged. When resetContentView is set, the content view is reset and
     * the settings listener is rebound before any view lookup. That way the lookups hit the
     * tc_display layout.
     */
    public static void createScheduleEditor(Activity context, final Schedule schedule, boolean defaultSchedule,
            boolean showShuffle, boolean resetContentView, boolean deactivateSpinner, boolean editTimeButton) {

        if (schedule != null) {

            if (resetContentView) {
                context.setContentView(R.layout.tc_display);
                TrafficcontrolActivity.initSettingsListener(context);
            }

            if (!showShuffle) {
                final LinearLayout shuffleLayout = (LinearLayout) context.findViewById(R.id.shuffleLayout);
                // Needs shuffleLayout in the current content view; if findViewById returns null,
                // setVisibility throws.
                shuffleLayout.setVisibility(View.GONE);
            }

            ScheduleEditorHelper.createScheduleListView(context, schedule, defaultSchedule, false, false,
                deactivateSpinner, editTimeButton);
        } else {
            Log.w(TAG, "No schedule available.");
        }
    }

    public static void createScheduleListView(final Activity context, final Schedule schedule, boolean defaultSchedule,
            boolean allowDelete, boolean checkboxLayout, boolean deactivateSpinner, boolean editTimeButton) {
        // Nothing happens when the layout has no tclist. The schedule is not null-checked here, so
        // callers must pass one.
        final ListView listView = (ListView) context.findViewById(R.id.tclist);
        if (listView != null) {
            ScheduleEntry[] scheduleEntries = schedule.getScheduleEntries();
            final ScheduleEntryAdapter entryListAdapter =
                new ScheduleEntryAdapter(new ScheduleEntryAdapterParameter(context, scheduleEntries, schedule, defaultSchedule,
                    allowDelete, checkboxLayout, deactivateSpinner, editTimeButton));
            listView.setAdapter(entryListAdapter);
            if (scheduleEntries.length > 0) {
                // Called for its effect before getPosition is read; its return value is discarded.
                schedule.getNextEntry(false);
                // The position counts one past the row to select: position 3 selects index 2, and
                // position 0 or one past the entry count skips the selection.
                int curPos = schedule.getPosition() - 1;
                if (curPos > -1 && curPos < scheduleEntries.length)
                    listView.setSelection(curPos);
            }
        }
    }
}
