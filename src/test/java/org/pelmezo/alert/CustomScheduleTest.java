/*
 * Drives the custom-schedule screens under Robolectric by building each activity from the intent
 * the previous screen started, clicking its views and answering its dialogs, then reading back
 * what the app stored as JSON in user preferences under the name "CUSTOM". saveCustom writes a
 * known schedule straight through the serializer so a test can start from fixed entries, and
 * savedUser/savedCustom parse what the app wrote afterwards. pickTime fills whichever time dialog
 * is showing. The tests depend on AppTestSupport clearing the preference singleton and the
 * user-defined schedule before each one, so saved schedules do not carry over between tests.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.StringReader;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;
import org.pelmezo.alert.model.serializer.JsonScheduleSerializer;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomScheduleTest extends AppTestSupport {

    /**
     * A null intent opens the editor with no song chosen, which the validation and list tests rely
     * on.
     */
    private CustomEditActivity custom(Intent intent) {
        return Robolectric.buildActivity(CustomEditActivity.class, intent).setup().get();
    }

    private Schedule savedCustom() throws Exception {
        return savedUser("CUSTOM");
    }

    private Schedule savedUser(String name) throws Exception {
        // An empty string means nothing is stored under that name, so null is returned; the import
        // test uses that to prove a deleted export is gone.
        String json = prefs().getUserSchedule(name);
        return json.isEmpty() ? null : new JsonScheduleSerializer().deserialize(new StringReader(json));
    }

    /**
     * Stores a custom schedule with an entry for each time given as {hour, minute}.
     */
    private void saveCustom(int[]... times) {
        Schedule schedule = new Schedule(ScheduleType.USER_DEF);
        schedule.setUserDefinedName("CUSTOM");
        for (int[] time : times) {
            // Every seeded entry uses the same "om shanti" track, which is why the weekday toast
            // later names it.
            schedule.add(ScheduleIteratorFactory.createDefaultScheduleEntry("om shanti", R.raw.h_om_shanti, time[0], time[1]));
        }
        ScheduleSerializerUtil.INSTANCE.serializeUserSchedule(schedule, new JsonScheduleSerializer(), app, "CUSTOM");
    }

    private void pickTime(int hour, int minute, int okButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The time-select dialog pairs its OK button with timePicker1; any other OK button, here
        // the generate dialog's, is taken to sit next to startPicker.
        TimePicker picker = (TimePicker) dialog.findViewById(okButton == R.id.timeSelectOk ? R.id.timePicker1 : R.id.startPicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(okButton).performClick();
    }

    @Test
    public void choosingTrackAndTimeThenAddSavesTheEntry() throws Exception {
        TrafficcontrolActivity main = Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
        // Clears whatever setup started, so the next started activity is the one the edit button
        // opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.customEditButton).performClick();
        CustomEditActivity custom = custom(shadowOf(main).getNextStartedActivity());

        custom.findViewById(R.id.selectTrackButton).performClick();
        CustomSongChooserActivity chooser = Robolectric.buildActivity(CustomSongChooserActivity.class,
                shadowOf(custom).getNextStartedActivity()).setup().get();
        TabHost tabs = chooser.getTabHost();
        // The song chooser must expose a tab for each of the three tags.
        for (String tab : new String[] {"Hindi", "English", "Instrumental"}) {
            assertNotNull(tab, shadowOf(tabs).getSpecByTag(tab));
        }
        // The Hindi list is built on its own; tapping the "Om shanti" radio brings up an alert
        // whose positive button starts CustomEditActivity again with that song.
        HindiSongActivity hindi = Robolectric.buildActivity(HindiSongActivity.class).setup().get();
        List<View> songs = rows((ListView) hindi.findViewById(R.id.songChooseList));
        for (View song : songs) {
            if ("Om shanti".equals(((TextView) song.findViewById(R.id.songChooseTitle)).getText().toString())) {
                song.findViewById(R.id.songChooseRadio).performClick();
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the dialog click finishes before the started
        // activity is read.
        idle();
        custom = custom(shadowOf(hindi).getNextStartedActivity());
        assertEquals("om shanti", ((Button) custom.findViewById(R.id.selectTrackButton)).getText().toString());

        custom.findViewById(R.id.selectTimeButton).performClick();
        pickTime(7, 5, R.id.timeSelectOk);
        // The chosen time shows zero-padded as hours and minutes, e.g. 7 and 5 become "07:05".
        assertEquals("07:05", ((Button) custom.findViewById(R.id.selectTimeButton)).getText().toString());

        custom.findViewById(R.id.addButton).performClick();
        // Add writes straight to storage: the saved schedule holds the 07:05 entry with the chosen
        // track, and the list shows one row.
        ScheduleEntry entry = savedCustom().getScheduleEntries()[0];
        assertEquals(7, entry.getHour());
        assertEquals(5, entry.getMinute());
        assertEquals(R.raw.h_om_shanti, entry.getSong().getResId());
        assertEquals(1, ((ListView) custom.findViewById(R.id.tclist)).getAdapter().getCount());

        // a second Add needs a song chosen again
        custom.findViewById(R.id.selectTimeButton).performClick();
        pickTime(9, 0, R.id.timeSelectOk);
        // The song chosen earlier was used up by the first Add, so this one alerts and storage
        // still holds a single entry.
        custom.findViewById(R.id.addButton).performClick();
        assertEquals("Please select a song", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, savedCustom().getScheduleEntries().length);
    }

    @Test
    public void addAlertsWhenNoSongOrNoTimeIsChosen() {
        // With neither song nor time chosen, the song alert comes first.
        custom(null).findViewById(R.id.addButton).performClick();
        assertEquals("Please select a song", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Supplying the song through the CHOSEN_SONG extra gets past that check, leaving the
        // missing time to be reported.
        CustomEditActivity custom = custom(new Intent().putExtra(CustomEditActivity.CHOSEN_SONG, R.raw.e_flute));
        custom.findViewById(R.id.addButton).performClick();
        assertEquals("Please select a time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRowsChangedTimeIsResortedAndSaved() throws Exception {
        saveCustom(new int[] {8, 0}, new int[] {9, 0});
        CustomEditActivity custom = custom(null);
        List<View> rows = rows((ListView) custom.findViewById(R.id.tclist));
        // Changing the 09:00 row to 06:30 saves at once and re-sorts: 06:30 moves to the front,
        // 08:00 follows, and 09:00 no longer exists.
        rows.get(1).findViewById(R.id.tcTime).performClick();
        pickTime(6, 30, R.id.timeSelectOk);

        ScheduleEntry[] entries = savedCustom().getScheduleEntries();
        assertEquals(6, entries[0].getHour());
        assertEquals(30, entries[0].getMinute());
        assertEquals(8, entries[1].getHour());
    }

    @Test
    public void editOfAnEmptyScheduleOnlyToasts() {
        CustomEditActivity custom = custom(null);
        // Clears the setup's starts so the assertion below sees only what the Edit click started:
        // nothing, just a toast.
        shadowOf(custom).clearNextStartedActivities();
        custom.findViewById(R.id.editButton).performClick();
        assertEquals("The custom schedule is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(custom).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheCheckedEntriesAndWeekdaysEditsOneEntry() throws Exception {
        saveCustom(new int[] {8, 0}, new int[] {9, 0}, new int[] {10, 0});
        CustomEditActivity custom = custom(null);
        custom.findViewById(R.id.editButton).performClick();
        CustomEditDeleteActivity delete = Robolectric.buildActivity(CustomEditDeleteActivity.class,
                shadowOf(custom).getNextStartedActivity()).setup().get();
        List<View> rows = rows((ListView) delete.findViewById(R.id.tclist));
        Button weekdays = delete.findViewById(R.id.weekdays);

        ((CheckBox) rows.get(0).findViewById(R.id.deleteCheckBox)).setChecked(true);
        // Weekdays stays enabled while exactly one row is checked; a second check disables it,
        // since it edits one entry.
        assertTrue(weekdays.isEnabled());
        ((CheckBox) rows.get(2).findViewById(R.id.deleteCheckBox)).setChecked(true);
        assertFalse(weekdays.isEnabled());
        // Deleting the checked 08:00 and 10:00 rows leaves only the 09:00 entry in storage.
        delete.findViewById(R.id.deleteScheduleEntryButton).performClick();
        ScheduleEntry[] left = savedCustom().getScheduleEntries();
        assertEquals(1, left.length);
        assertEquals(9, left[0].getHour());

        // The rows are laid out again because the delete rebuilt the list.
        rows = rows((ListView) delete.findViewById(R.id.tclist));
        weekdays = delete.findViewById(R.id.weekdays);
        ((CheckBox) rows.get(0).findViewById(R.id.deleteCheckBox)).setChecked(true);
        assertTrue(weekdays.isEnabled());
        weekdays.performClick();
        Intent intent = shadowOf(delete).getNextStartedActivity();
        WeekdayActivity week = Robolectric.buildActivity(WeekdayActivity.class, intent).setup().get();
        ToggleButton monday = week.findViewById(R.id.monday);
        // A seeded entry starts active on Monday; clicking the toggle turns that day off and saves
        // immediately.
        assertTrue(monday.isChecked());
        monday.performClick();
        // Only the bit worth 2 is cleared from the full mask, so the stored value is 0xFF & ~2 =
        // 0xFD.
        assertEquals(0xFF & ~2, savedCustom().getScheduleEntries()[0].getWeekDayMask());
        assertEquals("om shanti is inactive on Monday", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingBackToCustomSetsTheAlarmAtItsNextEntry() {
        saveCustom(new int[] {14, 30});
        // Turning custom on, then Hindi, then custom again checks that returning to custom
        // replaces the Hindi alarm with one for custom's own entry.
        activate(R.id.customOffOn);
        activate(R.id.hindiOffOn);
        activate(R.id.customOffOn);
        Calendar alarm = Calendar.getInstance();
        // Finds the scheduled alarm whose operation is the TC_ALERT pending intent and reads its
        // trigger time in local time.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms().getScheduledAlarms()) {
            if (scheduled.operation == alarmOperation(TCIntentType.TC_ALERT.toString())) {
                alarm.setTimeInMillis(scheduled.getTriggerAtMs());
            }
        }
        // With the clock set near noon by AppTestSupport, the next custom entry is 14:30 today,
        // and the alarm intent carries 14 as SCHEDULED_HOUR.
        assertEquals(14, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.get(Calendar.MINUTE));
        assertEquals(14, alarmIntent(TCIntentType.TC_ALERT.toString()).getIntExtra("SCHEDULED_HOUR", -1));
    }

    @Test
    public void generateChecksItsFieldsThenAddsEntriesUntilMidnight() throws Exception {
        CustomEditActivity custom = custom(null);
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.generateEntries));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText interval = (EditText) dialog.findViewById(R.id.intervalField);
        EditText amount = (EditText) dialog.findViewById(R.id.amountField);

        // Each OK press checks one bound and sets an error on the field: an empty interval fails
        // "more than 1", 361 fails "at most 360", and then the amount is checked against 2 to 30.
        dialog.findViewById(R.id.generateOk).performClick();
        assertEquals("Interval must be more than 1", interval.getError().toString());
        interval.setText("361");
        dialog.findViewById(R.id.generateOk).performClick();
        assertEquals("Interval must be at most 360", interval.getError().toString());
        interval.setText("60");
        amount.setText("1");
        dialog.findViewById(R.id.generateOk).performClick();
        assertEquals("Amount must be more than 1", amount.getError().toString());
        amount.setText("31");
        dialog.findViewById(R.id.generateOk).performClick();
        assertEquals("Amount must be at most 30", amount.getError().toString());
        amount.setText("5");
        // Interval 60 and amount 5 from 22:00 would give 22:00, 23:00 and 00:00 onward, but
        // generation stops at midnight, so only 22:00 and 23:00 are saved and the dialog closes.
        pickTime(22, 0, R.id.generateOk);

        ScheduleEntry[] entries = savedCustom().getScheduleEntries();
        assertEquals(2, entries.length);
        assertEquals(22, entries[0].getHour());
        assertEquals(23, entries[1].getHour());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportSavesUnderANameAndImportActivatesOrDeletesIt() throws Exception {
        saveCustom(new int[] {8, 0});
        CustomEditActivity custom = custom(null);
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.exportCustom));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the export with a blank name shows an alert instead of saving.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter a name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        custom.onOptionsItemSelected(new RoboMenuItem(R.id.exportCustom));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Morning");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Schedule Morning saved", ShadowToast.getTextOfLatestToast());

        // Custom is overwritten with two entries so that the import below visibly restores the
        // exported one.
        saveCustom(new int[] {9, 0}, new int[] {10, 0});
        custom.onOptionsItemSelected(new RoboMenuItem(R.id.importCustom));
        YourTcsActivity yours = Robolectric.buildActivity(YourTcsActivity.class,
                shadowOf(custom).getNextStartedActivity()).setup().get();
        ListView list = yours.findViewById(R.id.userDefinedListView);
        List<View> rows = rows(list);
        // The import list shows one row, the exported "Morning" schedule.
        assertEquals(1, rows.size());
        // Activating "Morning" copies it back over custom: one entry at 08:00 replaces the 09:00
        // and 10:00 entries.
        rows.get(0).findViewById(R.id.scheduleActivateButton).performClick();
        assertEquals("Schedule Morning activated", ShadowToast.getTextOfLatestToast());
        assertEquals(8, savedCustom().getScheduleEntries()[0].getHour());
        assertEquals(1, savedCustom().getScheduleEntries().length);

        // Delete asks for confirmation; once confirmed the stored export is gone and the emptied
        // list is hidden.
        rows.get(0).findViewById(R.id.scheduleDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(savedUser("Morning"));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }
}
