/*
 * End-to-end Robolectric tests of alarm handling, built on the helpers and the app field inherited
 * from AppTestSupport. Most tests switch on a schedule with a toggle, fire its alarm and then
 * check the player, the notifications, the next alarm that is set and the screens that open. The
 * expected values come from the HINDI schedule, which has Om Shanti at 16:00 followed by Baba
 * Milan at 20:00, and from the English schedule, whose first alarm is at 16. The service is driven
 * through intents built by IntentFactory and TcReceiverService.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.pelmezo.alert.model.AlarmType;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppTestSupport supplies app, prefs and the activate, fireAlarmAfter, runService, notification,
 * alarmIntent, title and idle helpers.
 */
public class AlarmTest extends AppTestSupport {

    @Test
    public void alarmPlaysTheEntrysSongOpensTheAlertAndSetsTheNextAlarm() throws Exception {
        activate(R.id.hindiOffOn);
        TcReceiverService service = fireAlarmAfter(4);

        MediaPlayer player = app.getPlayer();
        assertTrue(player.isPlaying());
        // 2 is NotificationProcessor.SERVICE_NOTIFICATION_ID, the foreground notification's id.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Playing Om Shanti", title(shadowOf(service).getLastForegroundNotification()));
        assertEquals(AlertActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Notification playing = notification();
        assertEquals("Playing Om Shanti", title(playing));
        // The alarm notification's first button is the Dismiss action.
        assertEquals("Dismiss", playing.actions[0].title.toString());
        // The alarm set next is for the 20:00 entry, the one after the 16:00 entry that just
        // fired.
        assertEquals(20, alarmIntent(TCIntentType.TC_ALERT.toString()).getIntExtra("SCHEDULED_HOUR", -1));
        assertEquals("Om Shanti", app.getRuntimeInfo().getPreviousSong().getName());
        // Matches the "Alarm %s at %02d:%02d processed" line written by TcLoggingService.
        assertTrue(ShadowLog.getLogsForTag("bk.TcLoggingService").get(0).msg.contains(" at 16:00 "));
    }

    @Test
    public void logScreenShowsThePreviousAndTheNextSong() throws Exception {
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();

        assertEquals("Om Shanti", text(log, R.id.previousSong));
        assertTrue(text(log, R.id.previousTime).startsWith("16:"));
        assertEquals("Baba Milan (NORMAL)", text(log, R.id.nextSong));
        assertEquals("20:00", text(log, R.id.nextTime));
        assertEquals(app.getBuildTime(), text(log, R.id.buildTimeText));
    }

    private static String text(LogActivity log, int id) {
        return ((TextView) log.findViewById(id)).getText().toString();
    }

    @Test
    public void vibrationAlarmVibratesInsteadOfPlaying() throws Exception {
        prefs().setAlarmType(AlarmType.VIBRATION);
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);

        // A vibration alarm creates no player, yet the app still counts as playing.
        assertNull(app.getPlayer());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(app.isPlaying());
    }

    @Test
    public void inactiveEntryDoesNotAlert() throws Exception {
        activate(R.id.hindiOffOn);
        TrafficcontrolActivity main = Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // Selects the schedule info menu item through a fake item, as if tapped.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.scheduleInfo));
        // the 16:00 row of the shown schedule is switched off, which saves it as current
        rows((android.widget.ListView) main.findViewById(R.id.tclist)).get(3)
                .findViewById(R.id.activeButton).performClick();
        fireAlarmAfter(4);

        assertNull(app.getPlayer());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Even an entry that is switched off moves the alarm on to the next one.
        assertEquals(20, alarmIntent(TCIntentType.TC_ALERT.toString()).getIntExtra("SCHEDULED_HOUR", -1));
    }

    @Test
    public void fadeOutEndsTheSongAfterTheSetSeconds() throws Exception {
        prefs().setFadeoutFlag(true);
        prefs().setFadeoutTime(2);
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);
        MediaPlayer player = app.getPlayer();
        assertTrue(player.isPlaying());

        // 2.5 s of real time and 2 s of main-looper time both pass the 2-second fade-out before
        // the player's state is checked.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void alertShowsAVirtueSwipesImagesAndStopDismisses() throws Exception {
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);
        Intent alertIntent = shadowOf(app).getNextStartedActivity();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();

        // The top bar shows one of the virtues array, and the same text is shown as a toast.
        String virtue = ((TextView) alert.findViewById(R.id.topAlarmBar)).getText().toString();
        assertTrue(Arrays.asList(alert.getResources().getStringArray(R.array.virtues)).contains(virtue));
        assertEquals(virtue, ShadowToast.getTextOfLatestToast());

        RelativeLayout layout = alert.findViewById(R.id.alarmLayout);
        // Two swipes in a row must show different backgrounds.
        swipeRight(alert);
        int first = shadowOf(layout.getBackground()).getCreatedFromResId();
        swipeRight(alert);
        assertNotEquals(first, shadowOf(layout.getBackground()).getCreatedFromResId());

        alert.findViewById(R.id.alarmStopButton).performClick();
        // Stop does not end playback itself; it starts the service with DISMISS_ALARM, which
        // runService then runs.
        Intent dismiss = shadowOf(app).getNextStartedService();
        assertEquals(TCIntentType.DISMISS_ALARM.toString(), dismiss.getAction());
        MediaPlayer player = app.getPlayer();
        runService(dismiss);
        assertFalse(player.isPlaying());
        assertFalse(title(notification()).startsWith("Playing"));
        // Once dismissed, the notification points to the next entry instead of the one playing.
        assertTrue(title(notification()).contains("Coming up next: Baba Milan at 20:00"));
        // The alert finishes only once posted work has run, so the main looper is advanced a
        // second first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void theAlertOpenedForAnAlarmStaysUpBeforeAnythingPlays() {
        // Opens the alert without firing an alarm, so nothing is playing and the alarm is not
        // active.
        IntentFactory.startAlarmIntent(app);
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(alert.isFinishing());
        assertFalse(prefs().isAlarmActive());
    }

    @Test
    public void dismissWithTheScheduleClearedStopsThePlayer() throws Exception {
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);
        MediaPlayer player = app.getPlayer();
        // Custom with nothing saved clears the current schedule
        activate(R.id.customOffOn);
        assertNull(ActivitySchedulerSingleton.getSchedule(app));

        // Dismissing with a null argument and no current schedule must still stop playback and
        // remove the notification.
        runService(TcReceiverService.createDismissIntent(null, app));
        assertFalse(player.isPlaying());
        assertNull(notification());
    }

    @Test
    public void backOnTheAlertAlsoDismisses() throws Exception {
        activate(R.id.hindiOffOn);
        fireAlarmAfter(4);
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Back sends the same DISMISS_ALARM to the service as the stop button.
        alert.onBackPressed();
        assertEquals(TCIntentType.DISMISS_ALARM.toString(), shadowOf(app).getNextStartedService().getAction());
    }

    private static void swipeRight(AlertActivity alert) {
        long t = SystemClock.uptimeMillis();
        // Down at x 50 and up at x 350 on the same row gives a dx of 300 and a dy of 0 within 40
        // ms, well over the 100-pixel and 100-per-second minimums of SimpleGestureFilter, so each
        // call makes one right swipe.
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 350, 300, 0));
    }

    @Test
    public void startNotificationShowsTheNextEntryAndStopShowsStopped() throws Exception {
        activate(R.id.hindiOffOn);
        TcReceiverService service = runService(
                IntentFactory.createTcReceiverIntent(app, TCIntentType.START_NOTIFICATION, TcReceiverService.class));
        // The title names the active schedule and its first entry, Om Shanti at 16:00.
        assertEquals("Active schedule: HINDI - Coming up next: Om Shanti at 16:00", title(notification()));
        // The service's private mServiceLooper field gives its worker thread, which onDestroy must
        // end within 2 seconds.
        Thread worker = ReflectionHelpers.<Looper>getField(service, "mServiceLooper").getThread();
        service.onDestroy();
        worker.join(2000);
        assertFalse(worker.isAlive());

        // STOP_TC clears the active flag and leaves a notification ending in "Alerts stopped".
        runService(IntentFactory.createTcReceiverIntent(app, TCIntentType.STOP_TC, TcReceiverService.class));
        assertFalse(prefs().isActive());
        assertTrue(title(notification()).endsWith("Alerts stopped"));

        // inactive: other intents are dropped
        runService(IntentFactory.createTcReceiverIntent(app, TCIntentType.START_NOTIFICATION, TcReceiverService.class));
        assertTrue(title(notification()).endsWith("Alerts stopped"));
    }

    @Test
    public void bootReArmsTheStoredScheduleOnlyWhenStartOnBootIsOn() {
        // With no stored schedule, a boot sets no alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast before the alarm is checked.
        idle();
        assertNull(alarmIntent(TCIntentType.TC_ALERT.toString()));

        ActivitySchedulerSingleton.writeCurrentSchedule(
                org.pelmezo.alert.model.ScheduleType.EN.createIterator(app).getSchedule(), false, app);
        prefs().setActivateOnReboot(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // A schedule is stored, but start on boot is off, so still no alarm is set.
        assertNull(alarmIntent(TCIntentType.TC_ALERT.toString()));

        prefs().setActivateOnReboot(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With start on boot on, the stored English schedule is armed for its first entry at 16.
        assertEquals(16, alarmIntent(TCIntentType.TC_ALERT.toString()).getIntExtra("SCHEDULED_HOUR", -1));
    }
}
