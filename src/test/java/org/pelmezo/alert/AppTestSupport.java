package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.UserPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up: the app's static state anew for each test, local time near noon (so the schemas'
 * 04:00 to 20:00 entries fall the same way whenever the tests run), and media that plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected ActivitySchedulerSingleton app;
    private TimeZone zone;

    @Before
    public void setUpApp() {
        ReflectionHelpers.setStaticField(UserPreferences.class, "INSTANCE", null);
        ReflectionHelpers.setField(ScheduleType.USER_DEF, "userDefschedule", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(
                ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        app = (ActivitySchedulerSingleton) RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected UserPreferences prefs() {
        return UserPreferences.getUserPreferences(app);
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    protected Intent alarmIntent(String action) {
        PendingIntent operation = alarmOperation(action);
        return operation == null ? null : shadowOf(operation).getSavedIntent();
    }

    protected PendingIntent alarmOperation(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }

    /**
     * Runs the intent through TcReceiverService as the system would, and waits until its worker
     * thread has handled it.
     */
    protected TcReceiverService runService(Intent intent) {
        ServiceController<TcReceiverService> controller =
                Robolectric.buildService(TcReceiverService.class, intent).create().startCommand(0, 1);
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        idle();
        return controller.get();
    }

    /**
     * Checks a schedule's toggle on the main screen; the schemas' next alarm is then at 16:00.
     */
    protected void activate(int toggle) {
        TrafficcontrolActivity main = Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
        main.findViewById(toggle).performClick();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Moves the clock on by the given hours, as local time, then fires the TC_ALERT alarm and runs
     * the service the receiver starts.
     */
    protected TcReceiverService fireAlarmAfter(int hours) throws Exception {
        int offset = TimeZone.getDefault().getRawOffset() / 3600000 + hours;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        alarmOperation(TCIntentType.TC_ALERT.toString()).send();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TCIntentType.PROCESS_ALARM.toString(), started.getAction());
        return runService(started);
    }

    /**
     * The app's own notification (id 1). Robolectric also posts what the service hands to
     * startForeground, under that call's id.
     */
    protected Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    protected static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * The rows a list view has laid out.
     */
    protected static List<View> rows(ViewGroup list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<View> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(list.getChildAt(i));
        }
        return result;
    }
}
