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
     * A null schedule is only logged. When spaceBug is set, the content view is reset and the
     * settings listener is rebound before any view lookup. That way the lookups hit the tc_display
     * layout.
     */
    public static void createScheduleEditor(Activity context, final Schedule schedule, boolean c1, boolean c2,
            boolean spaceBug, boolean multiUpSelect, boolean multiDownSelect) {

        if (schedule != null) {

            if (spaceBug) {
                context.setContentView(R.layout.tc_display);
                TrafficcontrolActivity.initSettingsListener(context);
            }

            if (!c2) {
                final LinearLayout shuffleLayout = (LinearLayout) context.findViewById(R.id.shuffleLayout);
                shuffleLayout.setVisibility(View.GONE);
            }

            // Arguments map by position: c1 goes to shuffleOption, then false, false,
            // multiUpSelect to noDisk and multiDownSelect to soundEffects.
            ScheduleEditorHelper.createScheduleListView(context, schedule, c1, false, false, multiUpSelect,
                multiDownSelect);
        } else {
            Log.w(TAG, "No schedule available.");
        }
    }

    public static void createScheduleListView(final Activity context, final Schedule schedule, boolean shuffleOption,
            boolean c2, boolean multiUpSelect, boolean noDisk, boolean soundEffects) {
        final ListView listView = (ListView) context.findViewById(R.id.tclist);
        // A layout without tclist leaves the screen unchanged.
        if (listView != null) {
            ScheduleEntry[] wScheduleEntries = schedule.getScheduleEntries();
            final ScheduleEntryAdapter entryListAdapter =
                new ScheduleEntryAdapter(new ScheduleEntryAdapterParameter(context, wScheduleEntries, schedule, shuffleOption,
                    c2, multiUpSelect, noDisk, soundEffects));
            listView.setAdapter(entryListAdapter);
            if (wScheduleEntries.length > 0) {
                // getNextEntry is called before the position is read. The position is read as one
                // past the row to select, so position 3 selects row 2. Out-of-range values leave
                // the selection as it was.
                schedule.getNextEntry(false);
                int curPos = schedule.getPosition() - 1;
                if (curPos > -1 && curPos < wScheduleEntries.length)
                    listView.setSelection(curPos);
            }
        }
    }
}
