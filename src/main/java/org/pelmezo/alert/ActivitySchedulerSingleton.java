/*
 * Application-wide object that keeps the alarm player, vibration and volume state and plans the
 * next alarm; callers reach it by casting an activity's or service's Application. The current
 * schedule lives only as serialized text in UserPreferences. getSchedule deserializes and realigns
 * that text on each call, and a ScheduleIterator picks the next entry. scheduleNextEntry records
 * that entry in RuntimeInfo and registers a broadcast alarm for its time, carrying the entry's
 * extras. For START_NOTIFICATION it also schedules the receiver service a few seconds later. stop
 * clears the stored schedule, can queue a stop or exit request and cancel the broadcast alarm, and
 * stops the player.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.pelmezo.alert.model.RuntimeInfo;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleIterator;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.model.serializer.ScheduleSerializer;
import org.pelmezo.alert.service.AlarmScheduleService;
import org.pelmezo.alert.service.AlarmScheduleServiceFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.MediaPlayerUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.util.StringUtil;
import org.pelmezo.alert.view.ToastMaster;

/** Singleton which is shared across all activities. Responsible for scheduling an alarm. */

public class ActivitySchedulerSingleton extends Application {

    /**
     * Day/month/year pattern used only in the activation toast, formatted with Locale.UK.
     */
    private static final String TIMESTAMP_FORMAT = "dd/MM/yyyy HH:mm";

    private static final String TAG = "ActivitySchedulerSingl";

    private MediaPlayer player;

    private boolean vibrating;

    /**
     * Starts at -1 until setCurVol stores a value; this class only stores and returns it.
     */
    private int curVol = -1;

    /**
     * Last activity passed to startScheduleActivity. It supplies the no-entries message and the
     * context for getNextActiveEntry, and stays null until that first call.
     */
    private Activity activity;

    private final RuntimeInfo runtimeInfo = new RuntimeInfo();

    private final AlarmScheduleService alarmScheduleService;

    public ActivitySchedulerSingleton() {
        // Built once per process with the Application, before onCreate; the service from the
        // factory makes every alarm registration in this class.
        this.alarmScheduleService = AlarmScheduleServiceFactory.createAlarmScheduleService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Type that was last scheduled. A new type triggers the activation toast, and the no-argument
     * scheduleActivity reuses it; it is null until the first successful scheduling.
     */
    private ScheduleType scheduleType;

    /**
     * TC_ALERT is not START_NOTIFICATION, so this path sets only the broadcast alarm and does not
     * schedule the receiver service.
     */
    synchronized void scheduleActivity(Context context) {
        scheduleActivity(context, scheduleType, TCIntentType.TC_ALERT);
    }

    /**
     * Schedule activity TrafficcontrolActivity.*
     * 
     * @param pContext
     *            of the caller
     * @param pType
     *            of the schedule
     * @param pSaveSchedule
     *            whether to save the schedule.
     */
    public synchronized void startScheduleActivity(Context pContext, Activity pActivity,
            ScheduleType pType, boolean pSaveSchedule) {
        Log.i(TAG, String.format(
                "Start scheduling activity - activity: %s, scheduleType: %s, save: %s", pActivity,
                pType, pSaveSchedule));

        this.activity = pActivity;

        if (pSaveSchedule) {
            // stop if there is an active entry
            stop(pActivity, false, false);
            // stop runs with both flags false, so it clears the stored schedule and stops the
            // player but sends no stop request and cancels no alarm.
            UserPreferences prefs = UserPreferences.getUserPreferences(pActivity);

            prefs.setLastScheduleType(pType);
            Schedule currentSchedule;
            switch (pType) {
                case USER_DEF:
                    // Can be null when no CUSTOM text is stored. Then a null schedule is
                    // serialized and scheduleNextEntry only shows the no-entries message. Other
                    // types build their schedule from the type's own iterator.
                    currentSchedule = loadCustomSchedule(this.activity,
                            ScheduleSerializerUtil.INSTANCE.getCurrentScheduleSerializer());
                    break;
                default:
                    currentSchedule = pType.createIterator(pContext).getSchedule();
                    break;
            }

            // The chosen schedule is stored as the current one before the alarm is set, so later
            // getSchedule calls return it.
            ScheduleSerializerUtil.INSTANCE.serialize(currentSchedule, prefs, false, pActivity);
            scheduleNextEntry(pContext, pType, TCIntentType.START_NOTIFICATION,
                    getNextEntryFrom(currentSchedule));
        } else {
            // Without saving, the already stored schedule supplies the next entry through
            // getNextEntry.
            scheduleActivity(pActivity, pType, TCIntentType.START_NOTIFICATION);
        }
    }

    /**
     * Returns null when no CUSTOM text is stored or reading fails. On success the schedule is
     * realigned, registered on ScheduleType.USER_DEF and named CUSTOM.
     */
    public Schedule loadCustomSchedule(Context context, ScheduleSerializer serializer) {
        Schedule customSchedule = null;
        UserPreferences prefs = UserPreferences.getUserPreferences(context);
        String userDef = prefs.getUserSchedule("CUSTOM");
        if (!StringUtil.isEmpty(userDef)) {
            try {
                customSchedule = serializer.deserialize(new StringReader(userDef));
                customSchedule.reAlign();
                ScheduleType.USER_DEF.setUserDefschedule(customSchedule);
                customSchedule.setUserDefinedName("CUSTOM");
            } catch (IOException e) {
                Log.e(TAG, "Could not read user defined schedule CUSTOM", e);
                // The user sees the error in a dialog, and the null result tells callers there is
                // nothing to show.
                DialogUtil.INSTANCE.alert(context, e);
                customSchedule = null;
            }
        }
        return customSchedule;
    }

    /**
     * Re-arms alarms from the stored schedule, using that schedule's own type with
     * START_NOTIFICATION so the receiver service is scheduled too.
     */
    public void scheduleIfAnyScheduleActive(Context receiverContext) {
        Log.i(TAG, "Alarm reset");
        Schedule schedule = getSchedule(receiverContext);
        if (schedule != null) {
            scheduleActivity(receiverContext, schedule.getScheduleType(),
                    TCIntentType.START_NOTIFICATION);
        } else {
            Log.w(TAG, "Schedule is null.");
        }
    }

    public void scheduleActivity(Context context, ScheduleType pType, TCIntentType pEntryType) {
        scheduleNextEntry(context, pType, pEntryType, getNextEntry());
    }

    private void scheduleNextEntry(Context pContext, ScheduleType pType,
            TCIntentType pEntryType, ScheduleEntry nextEntry) {
        // With no entry there is nothing to schedule. A message is shown only when an activity
        // with resources has been recorded, any failure there is only logged, and no state or
        // preference changes.
        if (nextEntry == null) {
            try {
                if (activity != null && activity.getResources() != null) {
                    String noEntryMsg = activity.getResources().getString(R.string.no_entries);
                    DialogUtil.INSTANCE.alert(pContext, noEntryMsg);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not start activity.", e);
            }

            return;
        }

        Log.i(TAG, "This is the next entry: " + nextEntry);

        runtimeInfo.setNextEntry(nextEntry);

        Calendar calendar = nextEntry.calculateTime();

        AlarmManager am = createTcAlarmIntent(pContext, calendar, nextEntry);
        // The toast appears only when the type differs from the last scheduled one. For example,
        // on the first start after launch scheduleType is still null, so any type triggers it.
        if (scheduleType != pType) {
            notifyTcActivated(pContext, pType, calendar);
        }

        scheduleType = pType;

        // Only START_NOTIFICATION schedules the receiver service; TC_ALERT reschedules leave it
        // alone.
        if (TCIntentType.START_NOTIFICATION == pEntryType) {
            scheduleIntent(pContext, pEntryType, am);
        }
        UserPreferences prefs = UserPreferences.getUserPreferences(pContext);
        // Active is set true after every scheduling that found an entry, even when no toast was
        // shown.
        prefs.setActive(true);
    }

    private void notifyTcActivated(Context pContext, ScheduleType pType,
            Calendar calendar) {
        String activationMsg = pContext.getResources().getText(R.string.activation_msg)
                .toString();
        Date time = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.UK);
        ToastMaster.popAlarmSetToast(pContext,
                String.format(activationMsg + " %s", pType, dateFormat.format(time)));
    }

    private AlarmManager createTcAlarmIntent(Context pContext, Calendar calendar, ScheduleEntry nextEntry) {

        Intent intent = IntentFactory.createBroadcastReceiverIntent(pContext);

        IntentFactory.putExtraProperties(nextEntry, intent);
        AlarmManager am = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT maps every such broadcast intent to one
        // PendingIntent, whose extras are replaced by this entry's. This lets stop rebuild an
        // equal one to cancel it.
        PendingIntent pintent = PendingIntent.getBroadcast(pContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmScheduleService.scheduleAlarm(am, calendar.getTimeInMillis(), pintent, intent);
        return am;
    }

    /**
     * Schedules the receiver service intent.
     *
     * @param pContext
     *            the context of innvocation
     * @param pEntryType
     *            the intent type
     * @param am
     *            the android alarm service.
     */
    private void scheduleIntent(Context pContext, TCIntentType pEntryType,
            AlarmManager am) {
        // Uses request code 0 and FLAG_UPDATE_CURRENT, like the broadcast alarm.
        Intent intent = IntentFactory.createTcReceiverIntent(pContext, pEntryType, TcReceiverService.class);

        PendingIntent pintent = PendingIntent.getService(pContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        // stop requests fire after 1 second, others after 5 seconds
        calendar.add(Calendar.SECOND, pEntryType == TCIntentType.STOP_TC ? 1 : 5);
        alarmScheduleService.scheduleAlarm(am, calendar.getTimeInMillis(), pintent, intent);
    }

    public void activateMainLayout(Context pContext) {
        Log.i(TAG, "activateMainLayout called from " + pContext);
        // Falls back to the application itself when no context is given. The application is not an
        // AlertActivity, so that case always broadcasts.
        Context context = (pContext == null) ? this : pContext;

        if (context instanceof AlertActivity) {
            ((Activity) context).finish();
        } else {
            // Any context other than an AlertActivity sends the AlertActivity.finish action as a
            // broadcast instead of finishing anything directly.
            this.sendBroadcast(new Intent("AlertActivity.finish"));
        }
    }

    public boolean isPlaying() {
        boolean result = false;
        try {
            // Vibration alone counts as playing. If the player throws IllegalStateException, the
            // assignment never completes and the result stays false even while vibrating.
            result = (getPlayer() != null && getPlayer().isPlaying()) || vibrating;
        } catch (IllegalStateException e) {
            // ignore
        }
        return result;
    }

    public ScheduleEntry getNextEntry() {
       return getNextEntry(this);
    }
    /**
     * @return the nextEntry
     */
    public static ScheduleEntry getNextEntry(Context context) {
        // Reads the stored schedule from preferences on each call, so it reflects the last
        // serialize.
        return getNextEntryFrom(getSchedule(context));
    }
    
    private static ScheduleEntry getNextEntryFrom(Schedule schedule) {
        if (schedule == null) {
            return null;
        }

        // Takes the first entry that a fresh iterator returns.
        ScheduleIterator it = new ScheduleIterator(schedule);
        ScheduleEntry next = it.next();
        return next;
    }

    public ScheduleEntry getNextActiveEntry() {
        // Uses the activity recorded by startScheduleActivity as context, and the schedule's
        // getNextEntry(true) instead of the iterator used by getNextEntry.
        Schedule activeSchedule = getSchedule(activity);
        if (activeSchedule == null) {
            return null;
        }

        return activeSchedule.getNextEntry(true);
    }

    public static void writeCurrentSchedule(Schedule schedule, boolean userDef, Context context) {
        UserPreferences prefs = UserPreferences.getUserPreferences(context);

        ScheduleSerializerUtil.INSTANCE.serialize(schedule, prefs, userDef, context);
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public static Schedule getSchedule(Context pContext) {
        UserPreferences prefs = UserPreferences.getUserPreferences(pContext);
        String currentScheduleJson = prefs.getCurrentSchedule();
        Schedule schedule = null;
        // Null or empty stored text yields null; otherwise the schedule is deserialized and
        // realigned on every call.
        if (!StringUtil.isEmpty(currentScheduleJson)) {
            schedule = ScheduleSerializerUtil.INSTANCE.deserialize(currentScheduleJson);
            schedule.reAlign();
        }
        return schedule;
    }

    public synchronized void stop(Activity pContext, boolean pCancelAlarm,
            boolean pStopTraffic) {
        UserPreferences prefs = UserPreferences.getUserPreferences(pContext);

        // The current schedule is overwritten with null first, on every call, whatever the flags.
        ScheduleSerializerUtil.INSTANCE.serialize(null, prefs, false, pContext);

        // pStopTraffic chooses EXIT_TC (fires after 5 seconds) over STOP_TC (after 1 second). An
        // equal broadcast PendingIntent is then rebuilt with FLAG_CANCEL_CURRENT and cancelled in
        // AlarmManager.
        if (pContext != null && pCancelAlarm) {
            AlarmManager am = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
            scheduleIntent(pContext, pStopTraffic ? TCIntentType.EXIT_TC
                    : TCIntentType.STOP_TC, am);
            Intent intent = IntentFactory.createBroadcastReceiverIntent(pContext);
            PendingIntent pintent = PendingIntent.getBroadcast(pContext, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (am != null) {
                am.cancel(pintent);
            }
        }

        if (player != null) {
            try {
                // The stop toast appears only if the player was actually playing; errors are
                // logged and not rethrown.
                if (player.isPlaying()) {
                    MediaPlayerUtil.stop(player);
                    ToastMaster.popAlarmSetToast(pContext, pContext.getResources().getString(R.string.player_stop));
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Player could in illegal state", e);
            } catch (Exception e) {
                Log.e(TAG, "Player could not be stopped");
            }
        } else {
            Log.w(TAG, "Player is not available !!!");
        }
    }

    /**
     * @return the curVol
     */
    public int getCurVol() {
        return curVol;
    }

    /**
     * @param pCurVol
     *            the curVol to set
     */
    public void setCurVol(int pCurVol) {
        this.curVol = pCurVol;
    }

    /**
     * @return <code>true</code> if the phone vibrates.
     */
    public boolean isVibrating() {
        return vibrating;
    }

    /**
     * @param vibrating
     *            the vibrating to set
     */
    public void setVibrating(boolean vibrating) {
        this.vibrating = vibrating;

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrating) {
            vibrator.cancel();
        } else {
            
            // Pattern of 0 ms delay, 300 ms on and 300 ms off; repeat index 0 loops from the start
            // until cancel is called.
            vibrator.vibrate(new long[] { 0, 300, 300 }, 0);
        }
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return the runtime info
     */
    public RuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    /** @return String representation of the build time. */
    public String getBuildTime() {
        return "Tue Jun 16 10:01:42 BST 2020";
    }

    /** @return singleton for given activity. */
    public static ActivitySchedulerSingleton getActivitySchedulerSingleton(Activity activity) {
        // The cast requires this class to be the registered application class; otherwise it throws
        // ClassCastException.
        return (ActivitySchedulerSingleton) activity.getApplication();
    }

    /** @return singleton for given service. */
    public static ActivitySchedulerSingleton getActivitySchedulerSingleton(Service service) {
        return (ActivitySchedulerSingleton) service.getApplication();
    }
}
