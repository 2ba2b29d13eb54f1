/*
 * Lists the user's saved schedules, except the one named "CUSTOM", through UserScheduleAdapter.
 * When none remain the list is hidden and a no-entries label is shown, and back leads to the
 * custom schedule screen.
 */
package org.pelmezo.alert;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.view.UserScheduleAdapter;

public class YourTcsActivity extends AbstractEditActivity {

    @Override
    protected void activateLayout() {
        super.setContentView(R.layout.options_layout);
        initUserDefinedScheduleList();
    }

    private void initUserDefinedScheduleList() {
        final Resources resources = this.getResources();
        final ListView lv = (ListView) findViewById(R.id.userDefinedListView);
        final Schedule[] userSchedules = filterUserSchedules(this);
        if (userSchedules.length == 0) {
            // INVISIBLE hides the list but keeps its space in the layout.
            lv.setVisibility(View.INVISIBLE);
            TextView label = (TextView) findViewById(R.id.extraSchemesLabel);
            label.setText(resources.getString(R.string.no_entries));
        } else {
            ListAdapter adapter = new UserScheduleAdapter(getApplicationContext(), this, userSchedules);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Keeps stored order and drops only schedules named exactly "CUSTOM"; each stored schedule
     * needs a non-null user-defined name or equals throws.
     */
    public static Schedule[] filterUserSchedules(Context context) {
        UserPreferences preferences = UserPreferences.getUserPreferences(context);
        Schedule[] allSchedules = preferences.getUserSchedules();
        List<Schedule> filtered = new ArrayList<Schedule>();
        for (Schedule schedule : allSchedules) {
            if (!schedule.getUserDefinedName().equals("CUSTOM")) {
                filtered.add(schedule);
            }
        }
        return filtered.toArray(new Schedule[]{});
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it starts the custom schedule intent instead.
        Intent returnIntent = IntentFactory.createCustomScheduleIntent(null);
        startActivity(returnIntent);
    }
}
