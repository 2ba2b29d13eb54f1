/*
 * Drives the main screen through Robolectric. Each test builds a new TrafficcontrolActivity with
 * main() and then clicks its schedule toggles, calls its menu handler, presses back or dispatches
 * a swipe. It then checks the visible widgets, the schedule held by ActivitySchedulerSingleton,
 * saved preferences, the latest toast or dialog, and the intents the screen scheduled or started.
 * The helpers only shorten lookups. Tests that read started activities clear that queue first, so
 * launches made during setup are not mistaken for the ones under test.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.Calendar;

import org.junit.Test;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.TCIntentType;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestSupport {

    /**
     * setup() runs the whole create, start and resume lifecycle, so every test begins with a
     * visible, resumed screen.
     */
    private TrafficcontrolActivity main() {
        return Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
    }

    private ToggleButton toggle(TrafficcontrolActivity main, int id) {
        return main.findViewById(id);
    }

    /**
     * Pops the oldest unread started intent. For an explicit intent it returns the target class
     * name, and for an implicit one, such as a browser view, it returns the action. If nothing was
     * started, intent is null and the call fails.
     */
    private String nextStarted(TrafficcontrolActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void checkingAToggleActivatesItsScheduleAndLeavesOnlyItChecked() {
        TrafficcontrolActivity main = main();
        // Music is checked first and Hindi second, so the asserts show that a second toggle
        // unchecks the first instead of running both schedules.
        toggle(main, R.id.musicOffOn).performClick();
        toggle(main, R.id.hindiOffOn).performClick();
        idle();

        assertEquals(ScheduleType.HINDI, ActivitySchedulerSingleton.getSchedule(app).getScheduleType());
        assertTrue(toggle(main, R.id.hindiOffOn).isChecked());
        assertFalse(toggle(main, R.id.musicOffOn).isChecked());
        assertFalse(toggle(main, R.id.englishOffOn).isChecked());
        assertFalse(toggle(main, R.id.customOffOn).isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HINDI activated"));

        Intent alarm = alarmIntent(TCIntentType.TC_ALERT.toString());
        assertEquals(AlarmBroadcastReceiver.class.getName(), alarm.getComponent().getClassName());
        // The alert scheduled for the active Hindi schedule carries hour 16 in its SCHEDULED_HOUR
        // extra; the -1 is only returned when the extra is absent.
        assertEquals(16, alarm.getIntExtra("SCHEDULED_HOUR", -1));
        // Activation also schedules a start-notification intent next to the alert itself.
        assertNotNull(alarmIntent(TCIntentType.START_NOTIFICATION.toString()));
        assertTrue(prefs().isActive());
    }

    @Test
    public void uncheckingStopsTheSchedule() {
        TrafficcontrolActivity main = main();
        // Two clicks on one toggle check it and then uncheck it. Unchecking clears the singleton's
        // schedule and queues a STOP_TC intent.
        toggle(main, R.id.englishOffOn).performClick();
        toggle(main, R.id.englishOffOn).performClick();

        assertNull(ActivitySchedulerSingleton.getSchedule(app));
        assertNotNull(alarmIntent(TCIntentType.STOP_TC.toString()));
    }

    @Test
    public void customWithoutSavedScheduleShowsNoEntriesAndSetsNoAlarm() {
        TrafficcontrolActivity main = main();
        // With no custom schedule saved, a dialog reports that there are no entries and no alert
        // is scheduled.
        toggle(main, R.id.customOffOn).performClick();

        assertEquals("There are no entries", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(alarmIntent(TCIntentType.TC_ALERT.toString()));
    }

    @Test
    public void scheduleInfoListsTheActiveScheduleOrSaysThereIsNone() {
        TrafficcontrolActivity main = main();
        // The menu handler is called directly with a fake item, skipping the options menu UI.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.scheduleInfo));
        assertEquals("No active schedule", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        toggle(main, R.id.hindiOffOn).performClick();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.scheduleInfo));
        // Once Hindi is active, the info list shows its five entries, and row 1's spinner holds
        // that entry's song.
        ListView list = main.findViewById(R.id.tclist);
        assertEquals(5, list.getAdapter().getCount());
        Spinner song = rows(list).get(1).findViewById(R.id.songSpinner);
        assertEquals("Baba Milan", ((Song) song.getSelectedItem()).getName());
    }

    @Test
    public void nextInfoShowsTheNextSongItsTimeAndHowLongUntilIt() {
        TrafficcontrolActivity main = main();
        ViewFlipper flipper = main.findViewById(R.id.view_flipper);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.nextInfo));
        assertEquals(1, flipper.getDisplayedChild());
        // With no active schedule, the next-info page shows placeholder time and song text.
        assertEquals("--:--", ((TextView) main.findViewById(R.id.nextTrafficTime)).getText().toString());
        assertEquals("-", ((TextView) main.findViewById(R.id.nextTrafficInfo)).getText().toString());

        // a rightward swipe returns to the first page
        long now = SystemClock.uptimeMillis();
        // Down at x=100 and up at x=300 on the same y make a 200-pixel rightward move within 50
        // ms, with no vertical drift.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(0, flipper.getDisplayedChild());

        toggle(main, R.id.hindiOffOn).performClick();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.nextInfo));
        assertEquals("Active schedule: HINDI", ((TextView) main.findViewById(R.id.scheduleInfoView)).getText().toString());
        // The expected song text ends with a space, and the exact match depends on it.
        assertEquals("Om Shanti ", ((TextView) main.findViewById(R.id.nextTrafficInfo)).getText().toString());
        assertEquals("16:00", ((TextView) main.findViewById(R.id.nextTrafficTime)).getText().toString());
        String comingWhen = ((TextView) main.findViewById(R.id.comingWhen)).getText().toString();
        // The lead time changes with the clock, so only the unit word is checked; the first
        // argument prints the actual text if the check fails.
        assertTrue(comingWhen, comingWhen.contains("hour"));
    }

    @Test
    public void deactivateStopsAndClearsEveryToggle() {
        TrafficcontrolActivity main = main();
        toggle(main, R.id.musicOffOn).performClick();
        // The menu's deactivate item unchecks the toggle, clears the schedule, queues STOP_TC and
        // leaves no TC_ALERT pending.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.deactiveSchedule));

        assertFalse(toggle(main, R.id.musicOffOn).isChecked());
        assertNull(ActivitySchedulerSingleton.getSchedule(app));
        assertNotNull(alarmIntent(TCIntentType.STOP_TC.toString()));
        assertNull(alarmIntent(TCIntentType.TC_ALERT.toString()));
    }

    @Test
    public void menuOpensLogMoreAndExitsHome() {
        TrafficcontrolActivity main = main();
        // Clears intents launched during setup so the next read sees only the menu's launch.
        shadowOf(main).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.logInfo));
        assertEquals(LogActivity.class.getName(), nextStarted(main));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.moreInfo));
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More info opens a view intent on the more_url string resource.
        assertEquals(main.getString(R.string.more_url), more.getDataString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        // Exit starts the home screen and also sends EXIT_TC.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNotNull(alarmIntent(TCIntentType.EXIT_TC.toString()));
    }

    @Test
    public void backGoesHomeFromTheFirstPageOnly() {
        TrafficcontrolActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.nextInfo));
        shadowOf(main).clearNextStartedActivities();
        // On the second flipper page, back only returns to the first page: nothing is started and
        // homeLayout is still found.
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.findViewById(R.id.homeLayout));

        // On the first page, back launches the home screen.
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void settingsRowOpensSettings() {
        TrafficcontrolActivity main = main();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.homeSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));
    }
}
