/*
 * Runs the alarm side of the app as an IntentService. Start, stop and exit commands are handled at
 * once in onStartCommand, while alarm firing and alarm dismissal are queued to onHandleIntent on
 * the worker thread. A fired alarm looks up its schedule entry, re-arms the next one through
 * ActivitySchedulerSingleton, then plays a song or starts vibration and shows a foreground
 * notification with a dismiss action. That dismiss action, and the end of playback, send a
 * DISMISS_ALARM intent back to this same service, which stops the alarm, re-arms and shows the
 * coming entry. The singleton is the shared state: it holds the current player, the vibrating flag
 * and the runtime info.
 */
package org.pelmezo.alert;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Objects;

import org.pelmezo.alert.model.AlarmType;
import org.pelmezo.alert.model.RuntimeInfo;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.service.AbstractAlarmStopService;
import org.pelmezo.alert.service.AlarmStopService;
import org.pelmezo.alert.service.MaskService;
import org.pelmezo.alert.service.MaskServiceImpl;
import org.pelmezo.alert.service.SongPlayService;
import org.pelmezo.alert.service.SongPlayServiceFactory;
import org.pelmezo.alert.service.TcLoggingService;
import org.pelmezo.alert.service.notification.NotificationAction;
import org.pelmezo.alert.service.notification.NotificationProcessor;
import org.pelmezo.alert.service.notification.NotificationProcessorFactory;
import org.pelmezo.alert.util.MediaPlayerUtil;
import org.pelmezo.alert.util.SoundEffectUtil;
import org.pelmezo.alert.view.ScheduleEntryAdapter;

public class TcReceiverService extends IntentService {

    private static final String TAG = "bk.TcReceiverService";
    /**
     * Boolean extra key: processAlarm plays nothing when it is true, and createDismissIntent
     * always sets it.
     */
    private static final String NOTIFY_ONLY = "NOTIFY_ONLY";
    /**
     * Tests whether today is part of an entry's weekday mask before an alarm may sound.
     */
    private final MaskService weekdayMaskService = new MaskServiceImpl();
    /**
     * Builds the MediaPlayer for entries whose song comes from the music folder.
     */
    private final SongPlayService musicFolderPlayService = SongPlayServiceFactory.createMusicFolderSongPlayService();
    private TcLoggingService tcLoggingService;
    private NotificationProcessor notificationProcessor;
    /**
     * Player this service last created; each play path stops it before replacing it, and it is
     * handed to the singleton so a dismiss can stop it.
     */
    private MediaPlayer aPlayer;
    /**
     * Built in onCreate; its overrides stop the singleton's player and clear the vibrating flag,
     * and DISMISS_ALARM handling calls processStop on it.
     */
    private AlarmStopService alarmStopService;

    public TcReceiverService() {
        super("TcReceiverService");
    }

    /**
     * The notification channel is created before the service notification so that notification has
     * a channel to be posted on.
     */
    public void onCreate() {
        super.onCreate();
        this.tcLoggingService = new TcLoggingService();
        initNotificationProcessor();
        this.notificationProcessor.createNotificationChannel(this);
        this.notificationProcessor.createServiceNotification(this);


        alarmStopService = new AbstractAlarmStopService(this) {
            @Override
            public void stopPlayer() {
                // Stops whatever player the singleton holds, which startAlarmActivityAndPlayer
                // sets to this service's player.
                MediaPlayerUtil.stop(ActivitySchedulerSingleton.getActivitySchedulerSingleton(TcReceiverService.this).getPlayer());
            }

            @Override
            public void cancelVibration() {
                ActivitySchedulerSingleton.getActivitySchedulerSingleton(TcReceiverService.this).setVibrating(false);
            }
        };
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Start-only service: returning null means clients cannot bind to it.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time. Only intents that
     * onStartCommand passes on (active preferences, action other than exit) reach it, and actions
     * other than these two are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        UserPreferences userPreferences = UserPreferences.getUserPreferences(this);
        String action = intent.getAction();

        if (TCIntentType.PROCESS_ALARM.toString().equals(action)) {
            processAlarm(intent, userPreferences);
            // Logged after processing, so the log entry is written even when processAlarm found no
            // entry and returned early.
            tcLoggingService.logTc(intent, this);
        } else if (TCIntentType.DISMISS_ALARM.toString().equals(action)) {
            // Playback and vibration are stopped first, so the alarm ends before its notification
            // is removed.
            this.alarmStopService.processStop();

            this.notificationProcessor.deleteNotification(this);
            // reprogram next item
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).scheduleActivity(this);
            // The schedule is read again after rescheduling; with no enabled schedule, no
            // next-entry notification is shown.
            Schedule enabledSchedule = ActivitySchedulerSingleton.getSchedule(this);
            if (enabledSchedule != null) {
                notifyNextEntry(intent, enabledSchedule);
            }
        }
    }

    /**
     * A null intent, which a sticky restart can deliver, stops the service instead of being
     * queued.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            this.stopSelf();
            return;
        }
        super.onStart(intent, startId);
    }

    /**
     * Every path returns START_STICKY, so the system may recreate the service after it is killed,
     * and the restart then arrives here with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            this.stopSelf();
            return START_STICKY;
        }
        String action = intent.getAction();

        // exit
        if (stopTrafficControl(intent, action)) {
            return START_STICKY;
        }


        // While the user has deactivated the app, every other action is ignored and nothing is
        // queued for onHandleIntent.
        UserPreferences prefs = UserPreferences.getUserPreferences(this);
        if (!prefs.isActive()) {
            return START_STICKY;
        }
        // super.onStart queues the intent for onHandleIntent on the worker thread, while
        // processStartStop handles start and stop right here. A START_NOTIFICATION intent is
        // therefore handled here and also queued, where onHandleIntent ignores it.
        super.onStart(intent, startId);
        processStartStop(intent, action);
        return START_STICKY;
    }

    /**
     * Returns true only for EXIT_TC, after deactivating and posting the stop notification; the
     * caller then returns before the active check, so exit works even when already inactive.
     */
    private boolean stopTrafficControl(Intent intent, String action) {
        if (TCIntentType.EXIT_TC.toString().equals(action)) {
            deactivateActions();
            showNotification(intent, null, TCIntentType.EXIT_TC);
            return true;
        }
        return false;
    }

    /**
     * Handles the start notification, stop and exit actions.
     *
     * @param intent
     * @param action
     */
    private void processStartStop(Intent intent, String action) {
        // With a schedule, the notification names the next entry. Without one, showNotification
        // receives no entry, logs a warning and returns, because START_NOTIFICATION needs a
        // schedule.
        if (TCIntentType.START_NOTIFICATION.toString().equals(action)) {
            Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);
            if (schedule != null) {
                notifyNextEntry(intent, schedule);
            } else {
                showNotification(intent, null, TCIntentType.START_NOTIFICATION);
            }
        } else if (TCIntentType.STOP_TC.toString().equals(action)) {
            deactivateActions();
            showNotification(intent, null, TCIntentType.STOP_TC);
        } else if (TCIntentType.EXIT_TC.toString().equals(action)) {
            deactivateActions();
            showNotification(intent, null, TCIntentType.EXIT_TC);
        }
    }

    /**
     * The entry is found by UUID first, then by the hour and minute extras; a missing time extra
     * reads as -1 and is passed to findByTime as it is.
     */
    private void processAlarm(Intent intent, UserPreferences userPreferences) {
        Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);
        if (schedule == null) {
            return;
        }
        String uuid = intent.getStringExtra(ScheduleEntry.SCHEDULED_ENTRY);
        ScheduleEntry scheduleEntry = uuid == null ? null : schedule.findByUuid(uuid);
        if (scheduleEntry == null) {
            int hour = intent.getIntExtra(ScheduleEntry.SCHEDULED_HOUR, -1);
            int min = intent.getIntExtra(ScheduleEntry.SCHEDULED_MIN, -1);
            scheduleEntry = schedule.findByTime(hour, min);
            if (scheduleEntry == null) {
                Log.w(TAG, "Ooops, schedule entry not found; " + uuid);
                return;
            }
        }
        // Re-arms the next alarm before this one is played, so rescheduling does not depend on
        // playback.
        ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).scheduleActivity(this);
        // Stops the schedule list's media player so it does not sound over the alarm.
        ScheduleEntryAdapter.stopMediaPlayer();


        // An inactive entry, or one whose weekday mask excludes today, ends here silently; the
        // next alarm has already been re-armed above.
        if (scheduleEntry.isActive() && weekdayMaskService.containsToday(scheduleEntry.getWeekDayMask())) {
            if (!intent.getBooleanExtra(NOTIFY_ONLY, false)) {
                // play it
                Song song = scheduleEntry.getSong();
                AlarmType alarmType = userPreferences.getAlarmType();
                // Any alarm type other than VIBRATION plays the song, so MUSIC and the default
                // case behave alike.
                switch (alarmType) {
                    case MUSIC:
                        playSong(song, intent);
                        break;
                    case VIBRATION:
                        // Vibration does not go through playSong, so the runtime info is recorded
                        // here instead.
                        setRuntimeInformation(song);
                        vibrate(intent);
                        break;
                    default:
                        playSong(song, intent);
                }
            }
            if (TCIntentType.PROCESS_ALARM.toString().equals(intent.getAction())) {
                // The dismiss intent carries this entry's UUID, the same extra processAlarm read,
                // and targets this service with DISMISS_ALARM.
                PendingIntent dismissIntent = createDismissPendingIntent(intent.getStringExtra(ScheduleEntry.SCHEDULED_ENTRY), this);
                Resources resources = getBaseContext().getResources();

                Intent alertActivityIntent = new Intent(this, AlertActivity.class);
                Song song = scheduleEntry.getSong();
                NotificationAction dismissAction =
                        new NotificationAction(
                                R.drawable.ic_alarm_off_24dp,
                                resources.getString(R.string.alarm_alert_dismiss_text),
                                dismissIntent,
                                R.color.red1);
                // Promotes the service to the foreground under
                // NotificationProcessor.SERVICE_NOTIFICATION_ID, with the playing_placeholder text
                // formatted with the song name and a single dismiss action.
                this.startForeground(NotificationProcessor.SERVICE_NOTIFICATION_ID,
                        buildNotification(TCIntentType.PROCESS_ALARM,
                        String.format(resources.getString(R.string.playing_placeholder), song.getName()),
                        alertActivityIntent, dismissAction));
            } else {
                notifyNextEntry(intent, schedule);
            }

        }
    }

    private void notifyNextEntry(Intent intent, Schedule enabledSchedule) {
        // getNextEntry(true) picks the coming entry; when it returns null, nothing is posted.
        ScheduleEntry nextScheduleEntry = enabledSchedule.getNextEntry(true);
        if (nextScheduleEntry != null) {
            showNotification(intent, nextScheduleEntry, null);
        }
    }


    /**
     * Clears the last schedule type and the next song, then turns the active flag off, which makes
     * onStartCommand ignore further non-exit commands.
     */
    private void deactivateActions() {
        UserPreferences userPreferences = UserPreferences.getUserPreferences(this);
        userPreferences.setLastScheduleType(null);
        ActivitySchedulerSingleton activitySchedulerSingleton = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this);
        RuntimeInfo runtimeInfo = activitySchedulerSingleton.getRuntimeInfo();
        runtimeInfo.setNextSong(null);
        userPreferences.setActive(false);
    }

    /**
     * Exit and stop both map to STOP_TC and need no schedule. Other types need a schedule with a
     * type and return early otherwise. The header names the active schedule, or reads no_schedule
     * when there is none. The text is a stop message, a start message naming the schedule, or the
     * next entry's time.
     */
    private void showNotification(Intent intent, ScheduleEntry nextScheduleEntry, TCIntentType tcIntentType) {
        IntentFactory.addFlags(intent);
        Resources resources = getBaseContext().getResources();

        String notificationText;
        TCIntentType notificationType;
        Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);
        if (TCIntentType.EXIT_TC == tcIntentType || TCIntentType.STOP_TC == tcIntentType) {
            notificationType = TCIntentType.STOP_TC;
        } else {
            if (schedule == null || schedule.getScheduleType() == null) {
                Log.w(TAG, "No active schedule available.");

                return;
            }

            ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).getRuntimeInfo().setCurrentScheduleName(
                    schedule.getScheduleType().toString());
            notificationType = tcIntentType;
        }

        // With the callers here, a null entry only comes with START_NOTIFICATION, STOP_TC or
        // EXIT_TC; any other type gets empty text.
        if (nextScheduleEntry == null) {
            switch (notificationType) {
                case START_NOTIFICATION:
                    CharSequence scheduleName = resources.getString(schedule.getScheduleType().getStringResource());
                    notificationText = String.format(resources.getString(R.string.initial_notification), scheduleName);
                    break;
                case STOP_TC:
                case EXIT_TC:
                    notificationText = resources.getString(R.string.tc_stop);
                    break;
                default:
                    notificationText = "";
            }
        } else {
            notificationText = createNotificationMessage(nextScheduleEntry, resources);
        }
        String scheduleHeader = resources.getText(R.string.no_schedule).toString();
        String activeScheduleFormat = resources.getText(R.string.active_schedule).toString();
        if (schedule != null) {
            scheduleHeader = String.format(activeScheduleFormat, schedule.getScheduleType());
        }

        // Header and text are joined only when they differ: header A with text B gives "A - B",
        // while equal strings give just A.
        String notificationTitle =
                !Objects.equals(scheduleHeader, notificationText)
                        ? String.format("%s - %s", scheduleHeader, notificationText)
                        : scheduleHeader;

        initNotificationProcessor();

        Class<?> gotoActivity =
                TCIntentType.PROCESS_ALARM == tcIntentType
                        ? AlertActivity.class
                        : TrafficcontrolActivity.class;

        // The activity opened from the notification is AlertActivity only for PROCESS_ALARM, and
        // TrafficcontrolActivity otherwise.
        buildNotification(tcIntentType, notificationTitle, new Intent(this, gotoActivity));
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every dismiss pending intent the same one,
     * with its extras replaced by the latest entry UUID.
     */
    private static PendingIntent createDismissPendingIntent(String scheduledEntry, Context context) {
        return PendingIntent.getService(
                context, 0,
                createDismissIntent(scheduledEntry, context),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Also sent by startAlarmActivityAndPlayer when playback completes, so a finished song is
     * dismissed the same way as a tap on the dismiss action.
     */
    public static Intent createDismissIntent(String scheduledEntry, Context context) {
        Intent intent = new Intent(context, TcReceiverService.class);
        intent.putExtra(ScheduleEntry.SCHEDULED_ENTRY, scheduledEntry);
        intent.putExtra(NOTIFY_ONLY, true);
        intent.setAction(TCIntentType.DISMISS_ALARM.toString());
        return intent;
    }

    /**
     * NEW_TASK is required to start an activity from a service context. The activity pending
     * intent also uses request code 0 with FLAG_UPDATE_CURRENT, so each call updates one shared
     * pending intent.
     */
    private Notification buildNotification(TCIntentType tcIntentType,
                                           String notificationTitle,
                                           Intent gotoActivity,
                                           NotificationAction... action) {
        gotoActivity.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                gotoActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return this.notificationProcessor.processNotification(this, tcIntentType, pendingIntent, notificationTitle, action);

    }


    /**
     * Random entries show only hour and minute; other entries put the song name first, then hour
     * and minute, so the two string resources need placeholders in that order.
     */
    public static String createNotificationMessage(ScheduleEntry scheduleEntry, Resources resources) {
        if (scheduleEntry.getType() == ScheduleEntryType.RANDOM) {
            return String.format(resources.getText(R.string.random_coming_up_next).toString(), scheduleEntry.getHour(), scheduleEntry.getMinute());
        } else {
            return String.format(resources.getText(R.string.coming_up_next).toString(), scheduleEntry.getSong().getName(), scheduleEntry.getHour(), scheduleEntry.getMinute());
        }
    }

    /**
     * Creates the processor lazily; onCreate calls it first, so later calls keep the same
     * instance.
     */
    private void initNotificationProcessor() {
        if (this.notificationProcessor == null) {
            this.notificationProcessor = NotificationProcessorFactory.createInstance();
        }
    }


    /**
     * Song.getResId picks the source. Two sentinel ids select an external file or the music
     * folder, and a third starts the playlist through IntentFactory without using aPlayer. Any
     * other value is treated as a raw resource. Any exception, including one from a null song, is
     * logged and not rethrown.
     */
    private void playSong(Song song, Intent intent) {
        try {
            int songResource = song.getResId();

            // Recorded before playback, so the previous song is set even if playback then fails.
            setRuntimeInformation(song);
            if (songResource == Song.EXTERNAL_SONG_ID) {
                // external song
                playExternalSong(song);
                startAlarmActivityAndPlayer(intent);
            } else if (songResource == Song.EXTERNAL_FOLDER_ID) {
                // music folder song
                MediaPlayerUtil.stop(aPlayer);
                this.aPlayer = this.musicFolderPlayService.processSong(song, getResources(), this);
                startAlarmActivityAndPlayer(intent);
            } else if (songResource == Song.EXTERNAL_PLAY_LIST_ID) {
                // playlist
                IntentFactory.startPlaylistIntent(this, song.getPlaylistId());
            } else {

                MediaPlayerUtil.stop(aPlayer);
                this.aPlayer = MediaPlayer.create(this, songResource);
                startAlarmActivityAndPlayer(intent);
            }


        } catch (Exception e) {
            Log.e(TAG, getResources().getString(R.string.songPlayFailed), e);
        }
    }


    /**
     * The player is handed to the singleton before it starts, so the dismiss path can stop it. On
     * completion, the main layout is restored, the wakeful broadcast's wake lock is released, and
     * a dismiss intent is sent to this service, which then re-arms and updates the notification as
     * it does for a user dismiss.
     */
    private void startAlarmActivityAndPlayer(final Intent intent) {
        ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).setPlayer(this.aPlayer);
        this.aPlayer.start();
        IntentFactory.startAlarmIntent(this);
        performFadeOut();
        this.aPlayer.setOnCompletionListener(mediaPlayer -> {
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).activateMainLayout(this);

            AlarmBroadcastReceiver.completeWakefulIntent(intent);

            MediaPlayerUtil.stop(aPlayer);

            startService(createDismissIntent(intent.getStringExtra(ScheduleEntry.SCHEDULED_ENTRY), this));

        });
    }

    /**
     * Fades only when the flag is set and fadeoutTime is at least 2; the effect time is multiplied
     * by 1000, so a setting of 5 is passed as 5000.
     */
    private void performFadeOut() {
        UserPreferences userPreferences = UserPreferences.getUserPreferences(this);
        int fadeoutTime = userPreferences.getFadeoutTime();
        int fadeoutEffectTime = userPreferences.getFadeoutEffectTime();
        if (fadeoutTime > 1
                && userPreferences.isFadeoutFlag()) {

            SoundEffectUtil.INSTANCE.fadeOut(this.aPlayer, this, fadeoutTime, fadeoutEffectTime * 1000);
        }
    }


    /**
     * A null song gives a null path, which is passed to createExternalMediaPlayer unchanged.
     */
    private void playExternalSong(Song song) {
        MediaPlayerUtil.stop(aPlayer);
        String path = song == null ? null : song.getPath();

        this.aPlayer = MediaPlayerUtil.INSTANCE.createExternalMediaPlayer(path, this);
    }

    /**
     * Failures are logged and swallowed, so a problem with the runtime info never stops the alarm
     * itself.
     */
    private void setRuntimeInformation(Song song) {
        try {
            RuntimeInfo rt = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).getRuntimeInfo();
            rt.setPreviousSong(song);
            rt.setPreviousSongTime(Calendar.getInstance());
        } catch (Exception e) {
            Log.e(TAG, "Could not set runtime information.", e);
        }
    }

    /**
     * Vibration is driven through the singleton's vibrating flag. A background thread waits up to
     * 60 s (60 * 1000 ms) on its own monitor, then releases the wake lock, clears the flag and
     * restores the main layout.
     */
    private void vibrate(final Intent intent) {
        MediaPlayerUtil.stop(aPlayer);
        IntentFactory.startAlarmIntent(this);
        ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).setVibrating(true);
        Thread background = new Thread() {
            public void run() {

                synchronized (this) {
                    try {
                        wait(60 * 1000);
                        AlarmBroadcastReceiver.completeWakefulIntent(intent);

                    } catch (InterruptedException e) {
                    }
                }
                // Reached whether or not the wait was interrupted; completeWakefulIntent runs only
                // when it was not.
                ActivitySchedulerSingleton.getActivitySchedulerSingleton(TcReceiverService.this).setVibrating(false);
                ActivitySchedulerSingleton.getActivitySchedulerSingleton(TcReceiverService.this).activateMainLayout(TcReceiverService.this);
            }
        };
        background.start();
    }
}
