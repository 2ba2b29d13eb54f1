/*
 * Builds the Intents the app uses to reach its own receiver and activities, and starts some of
 * them. Receiver intents name an explicit class, carry a TCIntentType as their action and get the
 * shared flags from addFlags. Activity intents name their target through a ComponentName and carry
 * FLAG_ACTIVITY_NEW_TASK so they can be started from any Context. The start methods set the
 * alarm-active flag in UserPreferences before launching. Two helpers copy a ScheduleEntry's uuid,
 * hour and minute into an existing intent's extras.
 */
package org.pelmezo.alert.model.factory;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.pelmezo.alert.AlarmBroadcastReceiver;
import org.pelmezo.alert.AlertActivity;
import org.pelmezo.alert.CustomEditActivity;
import org.pelmezo.alert.CustomEditDeleteActivity;
import org.pelmezo.alert.CustomSongChooserActivity;
import org.pelmezo.alert.DirectoryChooserActivity;
import org.pelmezo.alert.ImageListActivity;
import org.pelmezo.alert.LogActivity;
import org.pelmezo.alert.PlaylistActivity;
import org.pelmezo.alert.PlaylistSelectActivity;
import org.pelmezo.alert.ScheduleEditActivity;
import org.pelmezo.alert.SettingsActivity;
import org.pelmezo.alert.SongChooserActivity;
import org.pelmezo.alert.TrafficcontrolActivity;
import org.pelmezo.alert.WeekdayActivity;
import org.pelmezo.alert.YourTcsActivity;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.UserPreferences;

/**
 * This class takes care of the creation of intents that are used by the different
 * activities.
 *
 */
public class IntentFactory {

    /**
     * Creates a BroadCastReceiver intent with everything filled in.
     */
    public static Intent createBroadcastReceiverIntent(Context context) {
        // The alarm receiver intent is the generic receiver intent with the TC_ALERT action and
        // AlarmBroadcastReceiver as target.
        return createTcReceiverIntent(context, TCIntentType.TC_ALERT, AlarmBroadcastReceiver.class);
    }

    /**
     * Creates a specific TC intent.
     */
    public static Intent createTcReceiverIntent(Context context, TCIntentType intentType, Class<?> receiverClass) {
        // The explicit class sets the target, so the action only labels the request; a null
        // intentType leaves the intent with no action at all.
        Intent intent = new Intent(context, receiverClass);
        addFlags(intent);
        if (null != intentType) {
            intent.setAction(intentType.toString());
        }
        return intent;
    }
    
    /**
     * Add the default flags for this TC application.
     */
    public static void addFlags(Intent intent) {
        // The three constants are separate single-bit flags, so adding them gives the same value
        // as OR-ing them; addFlags ORs this into any flags the intent already has.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    
    private static Intent createAlarmIntent() {
       // AlertActivity is opened with the alarm-type flags from createAlarmTypeIntent.
       return createAlarmTypeIntent(AlertActivity.class);

    }

    private static Intent createPlaylistIntent(int playlistId) {
        Intent intent = createAlarmTypeIntent(PlaylistActivity.class);
        // The receiving activity reads the playlist under the int extra "playlistId".
        intent.putExtra("playlistId", playlistId);
        return intent;
     }
    
    private static Intent createAlarmTypeIntent(Class<?> componentClass) {
        Intent alarmIntent = new Intent();
        // NEW_TASK lets a non-Activity Context start this, and MULTIPLE_TASK together with it
        // opens a new task even when one for this activity already exists.
        alarmIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // ComponentName expects the application package first; the class's Java package is passed,
        // so this relies on the two names being equal.
        alarmIntent.setComponent(
                new ComponentName(componentClass.getPackage().getName(), componentClass.getName()));
        return alarmIntent;
    }
    
    /**
     * Starts the alarm.
     */
    public static void startAlarmIntent(Context context) {
        // The alarm-active preference is written before startActivity, so it is already set when
        // the activity starts.
        UserPreferences.getUserPreferences(context).setAlarmActive(true);
        context.startActivity(createAlarmIntent());
    }

    public static void startPlaylistIntent(Context context, int playlistId) {
        // Same sequence as startAlarmIntent, but it targets PlaylistActivity and carries the
        // playlist id.
        UserPreferences.getUserPreferences(context).setAlarmActive(true);
        context.startActivity(createPlaylistIntent(playlistId));
    }
    
    /**
     * Starts the alarm and expects a result.
     */
    public static void startAlarmIntentWithResult(Activity activity, int requestCode) {
        UserPreferences.getUserPreferences(activity).setAlarmActive(true);
        // The result comes back to the caller's onActivityResult with this requestCode. A start in
        // a new task would answer at once with a cancelled result, so those flags are dropped.
        activity.startActivityForResult(createAlarmIntent().setFlags(0), requestCode);
    }
    
    /**
     * Creates the file chooser intent.
     */
    public static Intent createFileChooserIntent() {
        return createDefaultIntent(SongChooserActivity.class);
    }
    
    public static Intent createDirectoryChooserIntent() {
        return createDefaultIntent(DirectoryChooserActivity.class);
    }
    
    /**
     * Creates an intent to edit a schedule.
     */
    public static Intent createScheduleEditIntent(ScheduleType type) {
        // The ScheduleType travels as the intent action string, not as an extra, so
        // ScheduleEditActivity must read it from getAction.
        Intent editIntent = new Intent();
        editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        editIntent.setAction(type.toString());
        editIntent.setComponent(new ComponentName(ScheduleEditActivity.class.getPackage().getName(),
                ScheduleEditActivity.class.getName()));
        return editIntent;
    }
    
    /**
     * Creates the image list intent
     */
    public static Intent createImageListIntent(ScheduleType type) {
        Intent imageIntent = new Intent();
        imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // As with the schedule edit intent, the schedule type is passed to ImageListActivity as
        // the action.
        imageIntent.setAction(type.toString());
        imageIntent.setComponent(new ComponentName(ImageListActivity.class.getPackage().getName(),
                ImageListActivity.class.getName()));
        return imageIntent;
    }
    
    public static Intent createCustomSongChooseIntent(Integer song) {
        return createDefaultIntent(CustomSongChooserActivity.class);
    }

    public static Intent createYourTcsActivityIntent() {
        return createDefaultIntent(YourTcsActivity.class);
    }
    
    public static Intent createCustomScheduleIntent(Integer song) {
        Intent customIntent = new Intent();
        customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "chosenSong" extra is only added for a non-null song, so CustomEditActivity finds no
        // such extra when null is passed.
        if (null != song) {
            customIntent.putExtra("chosenSong", song);
        }
        customIntent.setComponent(new ComponentName(CustomEditActivity.class.getPackage().getName(),
                CustomEditActivity.class.getName()));
        return customIntent;
    }
    
    /**
     * Creates a simple intent that opens the log activity.
     */
    public static Intent createLogActivityIntent() {
        return createDefaultIntent(LogActivity.class);
    }
    
    public static Intent createSettingsIntent() {
        return createDefaultIntent(SettingsActivity.class);
    }

    public static Intent createPlaylistSelectIntent() {
        return createDefaultIntent(PlaylistSelectActivity.class);
    }

    public static Intent createCustomEditDeleteIntent() {
        return createDefaultIntent(CustomEditDeleteActivity.class);
    }
    
    public static Intent createWeekdayIntent(String scheduleUuid) {
        Intent intent = createDefaultIntent(WeekdayActivity.class);
        // WeekdayActivity gets the schedule's uuid under the "scheduleUuid" extra.
        intent.putExtra("scheduleUuid", scheduleUuid);
        return intent;
    }
    
        
    /**
     * Shared builder for the plain activity intents: only FLAG_ACTIVITY_NEW_TASK, needed when the
     * caller's Context is not an Activity, plus the component, with the same package assumption as
     * createAlarmTypeIntent.
     */
    private static Intent createDefaultIntent(Class<?> componentClass) {
        Intent editIntent = new Intent();
        editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        editIntent.setComponent(new ComponentName(componentClass.getPackage().getName(),
                componentClass.getName()));
        return editIntent;
    }
    
    /**
     * Creates an intent to open the device default home screen.
     */
    public static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces all flags instead of adding to them; NEW_TASK is the only one kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    public static void createTcMainIntent(Activity activity) {
        // finish only marks the activity to close once control returns, so the startActivity below
        // still runs on this activity, and this Activity is not left on the back stack.
        activity.finish();
        activity.startActivity(new Intent(activity, TrafficcontrolActivity.class));
    }

    /**
     * Writes the entry's uuid, hour and minute plus the defaultSchedule flag; the schedule is read
     * only when defaultSchedule is true, and then its type is added as well.
     */
    public static void addExtraScheduleParams(Schedule schedule, ScheduleEntry entry, Intent intent, boolean defaultSchedule) {
        intent.putExtra("scheduleUuid", entry.getUuid());
        intent.putExtra("hour", entry.getHour());
        intent.putExtra("minute", entry.getMinute());
        intent.putExtra("defaultSchedule", defaultSchedule);
        if (defaultSchedule) {
            intent.putExtra("scheduleType", schedule.getScheduleType());
        }
    }

    public static void putExtraProperties(ScheduleEntry nextEntry, Intent intent) {
        // Uses the key constants from ScheduleEntry, so readers of these extras must look them up
        // by the same constants.
        intent.putExtra(ScheduleEntry.SCHEDULED_ENTRY, nextEntry.getUuid());
        intent.putExtra(ScheduleEntry.SCHEDULED_HOUR, nextEntry.getHour());
        intent.putExtra(ScheduleEntry.SCHEDULED_MIN, nextEntry.getMinute());
    }
}
