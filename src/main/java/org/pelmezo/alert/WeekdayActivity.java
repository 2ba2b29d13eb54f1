/*
 * Edits the weekdays on which a single entry of the custom schedule is active. The entry's uuid
 * comes from the intent, the custom schedule is loaded into the inherited userDefSchedule, and the
 * entry's song name and time are displayed. Seven toggles, Sunday to Saturday, map to bits 0 to 6
 * of the entry's weekday mask. Each toggle change updates the mask, rewrites the whole schedule
 * and shows a toast.
 */
package org.pelmezo.alert;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.service.MaskService;
import org.pelmezo.alert.service.MaskServiceImpl;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.PrettyTimeUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.view.ToastMaster;

public class WeekdayActivity extends AbstractEditActivity {

    private static final String TAG = WeekdayActivity.class.getName();
    /**
     * Performs all mask tests and updates, so this class never manipulates bits directly.
     */
    private final MaskService weekdayMaskService = new MaskServiceImpl();

    @Override
    protected void activateLayout() {
        setContentView(R.layout.weekdays_layout);

        ScheduleEntry entry = findScheduleEntry();
        // With no matching entry the layout stays up without states or listeners;
        // findScheduleEntry has already shown the no-entries dialog.
        if (entry == null) {
            return;
        }

        setStates(entry);
        init(entry);
        initInfo(entry);
    }

    private void initInfo(ScheduleEntry entry) {
        TextView songTitle = (TextView) findViewById(R.id.songTitle);
        songTitle.setText(extractSongName(entry));

        TextView timeTitle = (TextView) findViewById(R.id.timeDisplay);
        timeTitle.setText(PrettyTimeUtil.formattedTime(entry));
    }

    private String extractSongName(ScheduleEntry entry) {
        // RANDOM entries show the random_song label instead of a song name; other entries need a
        // non-null song.
        return entry.getType() == ScheduleEntryType.RANDOM ? getResources().getString(R.string.random_song) :
                                                             entry.getSong().getName();
    }

    private ScheduleEntry findScheduleEntry() {
        ScheduleEntry entry;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires intent extras carrying "scheduleUuid"; without extras getExtras returns null
        // and this line throws.
        String uuid = bundle.getString("scheduleUuid");
        ActivitySchedulerSingleton schedulerSingleton = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this);
        // Stores the loaded schedule in the inherited field, which the toggle listeners later
        // write back.
        userDefSchedule = schedulerSingleton.loadCustomSchedule(this, ScheduleSerializerUtil.INSTANCE.getCurrentScheduleSerializer());
        entry = userDefSchedule.findByUuid(uuid);
        if (entry == null) {
            Log.e(TAG, "Opps, there is no schedule entry available.");
            DialogUtil.INSTANCE.displayMessageDialogue(this, R.string.no_entries);
        }
        return entry;
    }

    private void init(ScheduleEntry scheduleEntry) {
        final ToggleButton sundayButton = (ToggleButton) findViewById(R.id.sunday);
        final ToggleButton mondayButton = (ToggleButton) findViewById(R.id.monday);
        final ToggleButton tuesdayButton = (ToggleButton) findViewById(R.id.tuesday);
        final ToggleButton wednesdayButton = (ToggleButton) findViewById(R.id.wednesday);
        final ToggleButton thursdayButton = (ToggleButton) findViewById(R.id.thursday);
        final ToggleButton fridayButton = (ToggleButton) findViewById(R.id.friday);
        final ToggleButton saturdayButton = (ToggleButton) findViewById(R.id.saturday);

        // States are set before the listeners are attached, so the initial setChecked calls do not
        // trigger saves or toasts.
        setStates(scheduleEntry, sundayButton, mondayButton, tuesdayButton,
                wednesdayButton, thursdayButton, fridayButton, saturdayButton);
        initClickListener(scheduleEntry, sundayButton, mondayButton, tuesdayButton,
                wednesdayButton, thursdayButton, fridayButton, saturdayButton);
    }

    /**
     * Button i shows bit 1 << i: Sunday is 1, Monday 2 and so on up to Saturday 64. Example: mask
     * 34 is 32 + 2, so only Monday and Friday are checked.
     */
    private void setStates(ScheduleEntry scheduleEntry, final ToggleButton... buttons) {
        int allActiveMask = scheduleEntry.getWeekDayMask();
        for (int i = 0, len = buttons.length; i < len; i++) {
            boolean contained = weekdayMaskService.contains(allActiveMask, 1 << i);
            buttons[i].setChecked(contained);
        }
    }

    private void initClickListener(final ScheduleEntry scheduleEntry, final ToggleButton... buttons) {
        for (int i = 0, len = buttons.length; i < len; i++) {
            // Each listener captures its own day bit from this iteration.
            final int dayMask = 1 << i;
            buttons[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int allActiveMask = scheduleEntry.getWeekDayMask();
                    final Resources resources = getResources();
                    // Adds the day bit when checked and removes it when unchecked.
                    allActiveMask = isChecked ? weekdayMaskService.combine(allActiveMask, dayMask) :
                                                weekdayMaskService.remove(allActiveMask, dayMask);
                    String text = resources.getString(R.string.weekday_song_on);
                    String active = isChecked ? resources.getString(R.string.active) :
                                                resources.getString(R.string.inactive);
                    // weekday_song_on takes the song name, the active or inactive label and the
                    // button's day text, in that order.
                    String msg = String.format(text, extractSongName(scheduleEntry),
                                                active, buttonView.getText());
                    // The entry is updated before the write so the saved schedule includes the new
                    // mask; the whole custom schedule is rewritten on every toggle.
                    scheduleEntry.setWeekDayMask(allActiveMask);
                    Log.i(TAG, String.format("New mask: %d", allActiveMask));
                    ActivitySchedulerSingleton schedulerSingleton = ActivitySchedulerSingleton.getActivitySchedulerSingleton(WeekdayActivity.this);
                    schedulerSingleton.writeCurrentSchedule(userDefSchedule, true, buttonView.getContext());
                    ToastMaster.popAlarmSetToast(buttonView.getContext(), msg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        normalBackBehaviour();
    }
}
