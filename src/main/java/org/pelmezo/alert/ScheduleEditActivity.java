/*
 * Shows the schedule editor for the ScheduleType carried in the launching intent. activateLayout
 * builds a ScheduleIterator for that type and passes its schedule to ScheduleEditorHelper. Most
 * types use type.createIterator; for MUSIC, createShuffleScheduleIterator picks one based on the
 * shuffle preference. The shuffle toggle writes that preference, rebuilds the music iterator and
 * editor, and saves the schedule as current. activateLayout runs again on onRestart, and the
 * options menu opens an image list for the same type.
 */
package org.pelmezo.alert;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.pelmezo.alert.model.ScheduleIterator;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;
import org.pelmezo.alert.view.ScheduleEditorHelper;

public class ScheduleEditActivity extends AbstractTcSecondaryActivity {

    private static final String TAG = "TC-ScheduleEditActivity";

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the whole layout when the user returns to this activity, so the editor is
        // recreated from a newly built iterator.
        activateLayout();
    }

    @Override
    protected void activateLayout() {
        Intent intent = getIntent();
        ScheduleType type = ScheduleType.valueOf(intent);

        // If the intent carries no recognised type, no content view is set.
        if (type != null) {
            setContentView(R.layout.tc_display);

            final boolean isMusic = (type == ScheduleType.MUSIC);
            // Non-music types use their own iterator. MUSIC picks a stored or factory iterator
            // according to the shuffle preference.
            ScheduleIterator scheduleIterator = !isMusic ? type.createIterator(this) :
                        createShuffleScheduleIterator(
                            UserPreferences.getUserPreferences(this).isEnRandomActive(),
                            this);

            boolean shuffleActive = UserPreferences.getUserPreferences(this).isEnRandomActive();
            // The sixth flag is true for HINDI, or for MUSIC with shuffle on. This matches the
            // english value the toggle listener passes in the same position.
            ScheduleEditorHelper.createScheduleEditor(this, scheduleIterator.getSchedule(), true,
                    isMusic, false, (type == ScheduleType.HINDI || (isMusic && shuffleActive)), false);

            TextView titleView = (TextView) findViewById(R.id.tcDisplayTitle);
            titleView.setText(type.getStringResource());

            // Once pressed, the toggle always rebuilds and saves a MUSIC schedule, whatever type
            // this screen was opened with.
            final ToggleButton shuffleButton = (ToggleButton) findViewById(R.id.shuffleButton);
            shuffleButton.setChecked(shuffleActive);
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "Started shuffle.");

                    // The preference is written first and then read back, so english equals the
                    // toggle's new checked state.
                    UserPreferences.getUserPreferences(ScheduleEditActivity.this)
                            .setEnRandomActive(shuffleButton.isChecked());
                    boolean english = UserPreferences.getUserPreferences(ScheduleEditActivity.this)
                            .isEnRandomActive();
                    ScheduleIterator scheduleIterator = createShuffleScheduleIterator(english,
                            ScheduleEditActivity.this);

                    ScheduleEditorHelper.createScheduleEditor(ScheduleEditActivity.this,
                            scheduleIterator.getSchedule(), true, true, false, english, false);
                    // The rebuilt schedule is saved right away, with the default-schedule flag set
                    // to true.
                    ActivitySchedulerSingleton.writeCurrentSchedule(
                            scheduleIterator.getSchedule(), true, ScheduleEditActivity.this);
                }
            });
        }
    }

    /**
     * Prefers a user-changed stored schedule for the chosen mode: FULL_RANDOM_USER_CHANGED when
     * english is true, EN_RANDOM_USER_CHANGED otherwise. When createIterator returns null, a fresh
     * MUSIC instance comes from ScheduleIteratorFactory instead.
     */
    private ScheduleIterator createShuffleScheduleIterator(boolean english, Context context) {
        ScheduleIterator scheduleIterator;
        if (english) {
            scheduleIterator = ScheduleType.FULL_RANDOM_USER_CHANGED.createIterator(this);
            if (scheduleIterator == null) {
                scheduleIterator = ScheduleIteratorFactory.
                        getFullyRandomEnglishInstance(ScheduleType.MUSIC, this);

            } else {
                // Only stored schedules are retyped; factory instances are created for MUSIC
                // directly.
                correctGchSchedule(scheduleIterator);
            }
        } else {
            scheduleIterator = ScheduleType.EN_RANDOM_USER_CHANGED.createIterator(this);
            if (scheduleIterator == null) {
                scheduleIterator = ScheduleIteratorFactory.getEngBkTcInstance(ScheduleType.MUSIC, context);
            } else {
                correctGchSchedule(scheduleIterator);
            }
        }
        return scheduleIterator;
    }

    private void correctGchSchedule(ScheduleIterator scheduleIterator) {
        // Marks the loaded schedule as a music schedule.
        scheduleIterator.getSchedule().setScheduleType(ScheduleType.MUSIC);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_edit_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.image_list:
                // The image list is opened for the same type that the intent gave activateLayout.
                ScheduleType type = ScheduleType.valueOf(getIntent());
                Intent intent = IntentFactory.createImageListIntent(type);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
