/*
 * Main screen that lets the user switch one schedule type on or off and flip to a status view
 * describing the next scheduled entry. onStart rebuilds the layout through activateMain, then asks
 * the application object to schedule any active schedule and requests exemption from battery
 * optimizations. Each toggle starts or stops its ScheduleType through ActivitySchedulerSingleton,
 * and deactivateToggleButtons keeps the other toggles unchecked. Edit buttons and their rows open
 * schedule editors, while the options menu and a rightward swipe move the ViewFlipper between its
 * children. The vf field is reassigned whenever activateMain replaces the content view.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.List;

import org.pelmezo.alert.controller.SettingsListener;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.service.PowerManagerServiceFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.PrettyTimeUtil;
import org.pelmezo.alert.util.SelectivePrintWriter;
import org.pelmezo.alert.util.StringUtil;
import org.pelmezo.alert.view.ScheduleEditorHelper;
import org.pelmezo.alert.view.ScheduleEntryAdapter;

public class TrafficcontrolActivity extends Activity {
    private static final String TAG = TrafficcontrolActivity.class.getName();

    /**
     * Flipper from the current content view; null before activateMain has found it, which is why
     * dispatchTouchEvent and onBackPressed check it.
     */
    private ViewFlipper vf;
    /**
     * X position saved on ACTION_DOWN and compared on ACTION_UP to detect a rightward swipe.
     */
    private float lastX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Building the layout in onStart rather than onCreate means every return to this activity
        // redraws the toggles from the current schedule.
        activateMain();
        // The cast requires the application object to be an ActivitySchedulerSingleton; any other
        // application class throws ClassCastException here.
        ActivitySchedulerSingleton app = (ActivitySchedulerSingleton) getApplicationContext();
        app.scheduleIfAnyScheduleActive(this);
        PowerManagerServiceFactory.createInstance().requestBatteryIgnoreOptimizations(this);
    }

    private void activateMain() {
        try {
            setContentView(R.layout.main_jaydev);

            Resources res = getResources();

            // When use_en is false the English row is hidden, and initButtonListeners also skips
            // wiring its toggle.
            if (!res.getBoolean(R.bool.use_en)) {
                View englishRow = findViewById(R.id.enRow);
                englishRow.setVisibility(View.GONE);
            }

            UserPreferences preferences = UserPreferences.getUserPreferences(this);
            // The go-to-home flag is one-shot: it is cleared before the home intent starts, so the
            // next start shows the main screen. The return also skips the flipper lookup after the
            // try, so vf keeps its previous value.
            if (preferences.isGoToHome()) {
                preferences.setGoToHome(false);
                Intent home = IntentFactory.createHomeIntent();
                startActivity(home);
                return;
            } else if (ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).isPlaying() || preferences.isAlarmActive()) {
                activateButtonsAndListeners();
                IntentFactory.startAlarmIntent(this);
            } else {
                activateButtonsAndListeners();
            }
        } catch (Throwable e) {
            String msg = String.format("Could not start Traffic Control app. %nError: %s%ntechnical: %s" +
                    "%nPlease contact help@alerts.example", e, SelectivePrintWriter.convertTo(e, "android"));
            DialogUtil.INSTANCE.alert(this, msg);
            Log.e(TAG, msg, e);
        }
        // Runs after the try so the flipper is still looked up when setup threw; it stays null if
        // the layout was never set.
        vf = (ViewFlipper) findViewById(R.id.view_flipper);
    }

    private void activateButtonsAndListeners() {
        Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);
        initButtonListeners();
        activateSchedule(schedule);
    }

    private void activateSchedule(Schedule schedule) {
        // Passing 0 excepts no toggle, because generated resource ids are nonzero, so every toggle
        // is cleared before the active type's toggle is checked again.
        deactivateToggleButtons(0);
        if (schedule != null) {
            ScheduleType type = schedule.getScheduleType();
            Resources res = getResources();
            boolean useEN = res.getBoolean(R.bool.use_en);
            switch (type) {
                case HINDI:
                    ((ToggleButton) findViewById(R.id.hindiOffOn)).setChecked(true);
                    break;
                case EN:
                    // The EN toggle is only checked when the English row is enabled.
                    if (useEN) {
                        ((ToggleButton) findViewById(R.id.englishOffOn)).setChecked(true);
                    }
                    break;
                case MUSIC:
                    ((ToggleButton) findViewById(R.id.musicOffOn)).setChecked(true);
                    break;
                case USER_DEF:
                    ((ToggleButton) findViewById(R.id.customOffOn)).setChecked(true);
                    break;
            }
        }
    }

    private void initButtonListeners() {
        setupClickListener(R.id.hindiOffOn, ScheduleType.HINDI);

        Resources res = getResources();
        boolean useEN = res.getBoolean(R.bool.use_en);
        if (useEN) {
            setupClickListener(R.id.englishOffOn, ScheduleType.EN);
        }

        setupClickListener(R.id.musicOffOn, ScheduleType.MUSIC);
        setupClickListener(R.id.customOffOn, ScheduleType.USER_DEF);

        Schedule userDefinedSchedule = new Schedule(ScheduleType.USER_DEF);
        userDefinedSchedule.setUserDefinedName("CUSTOM");

        setupEditListener(R.id.hindiSongsEditButton, R.id.hindiSongsLayout, ScheduleType.HINDI);
        setupEditListener(R.id.westernMusicEditButton, R.id.songsLayout, ScheduleType.EN);
        setupEditListener(R.id.musicOnlyEditButton, R.id.musicLayout, ScheduleType.MUSIC);
        setupCustomEditListener();
        initSettingsListener(this);
    }

    /**
     * Public and static so other activities can reuse it. One shared SettingsListener is attached
     * to the settings button, the settings text and the settings row, and any of these views
     * missing from the activity's layout is skipped.
     */
    public static void initSettingsListener(Activity activity) {
        Button settingsButton =(Button) activity.findViewById(R.id.settingsImageButton);
        OnClickListener clickListener = new SettingsListener();
        if (settingsButton != null) {
            settingsButton.setOnClickListener(clickListener);
        }
        LinearLayout settingsRow = null;
        // homeSettings is preferred and tcSettings is the fallback; when neither exists
        // settingsRow stays null.
        if (activity.findViewById(R.id.homeSettings) != null) {
            settingsRow = (LinearLayout) activity.findViewById(R.id.homeSettings);
        } else {
            settingsRow = (LinearLayout) activity.findViewById(R.id.tcSettings);
        }
        TextView settingsText = (TextView) activity.findViewById(R.id.settingsText);
        if (settingsText != null) {
            settingsText.setClickable(true);
            settingsText.setOnClickListener(clickListener);
        }
        if (settingsRow != null) {
            settingsRow.setClickable(true);
            settingsRow.setOnClickListener(clickListener);
        }
    }

    /**
     * The same listener goes on the button and on the surrounding row, so a tap anywhere in the
     * row opens the editor for that type; both views must exist or a NullPointerException follows.
     */
    private void setupEditListener(int buttonResId, int layoutResId, final ScheduleType scheduleType) {
        Button editButton = (Button)findViewById(buttonResId);
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent scheduleActivity =
                        IntentFactory.createScheduleEditIntent(scheduleType);
                startActivity(scheduleActivity);
            }
        };
        editButton.setOnClickListener(onClickListener);
        LinearLayout editLayout = (LinearLayout) findViewById(layoutResId);
        editLayout.setClickable(true);
        editLayout.setOnClickListener(onClickListener);
    }

    /**
     * Same wiring as setupEditListener, except the intent comes from createCustomScheduleIntent
     * with a null argument.
     */
    private void setupCustomEditListener() {
        Button customEditButton = (Button)findViewById(R.id.customEditButton);
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent scheduleActivity =
                        IntentFactory.createCustomScheduleIntent(null);
                startActivity(scheduleActivity);
            }
        };
        customEditButton.setOnClickListener(onClickListener);
        LinearLayout customLayout = (LinearLayout) findViewById(R.id.customLayout);
        customLayout.setClickable(true);
        customLayout.setOnClickListener(onClickListener);
    }

    /**
     * A ToggleButton flips its checked state before onClick runs, so isChecked gives the new
     * state: checked starts this type's schedule, unchecked stops the running one.
     */
    private void setupClickListener(final int id, final ScheduleType scheduleType) {
        final ToggleButton toggleButton = (ToggleButton)findViewById(id);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (toggleButton.isChecked()) {
                    ActivitySchedulerSingleton scheduler = ActivitySchedulerSingleton.getActivitySchedulerSingleton(TrafficcontrolActivity.this);
                    scheduler.startScheduleActivity(TrafficcontrolActivity.this, TrafficcontrolActivity.this,
                            scheduleType, true);
                    // After starting, every other toggle is cleared, leaving only this one
                    // checked.
                    deactivateToggleButtons(id);
                } else {
                    ActivitySchedulerSingleton singleton = ActivitySchedulerSingleton.getActivitySchedulerSingleton(TrafficcontrolActivity.this);
                    // This is the same stop call the menu's deactivate item makes; the exit item
                    // differs only in passing true as the last argument.
                    singleton.stop(TrafficcontrolActivity.this, true, false);
                }
            }
        });
    }

    /**
     * A toggle missing from the layout comes back null and is skipped.
     */
    private void deactivateToggleButtons(int exceptId) {
        List<View> buttons =
            Arrays.asList(
              findViewById(R.id.hindiOffOn),
              findViewById(R.id.musicOffOn),
              findViewById(R.id.englishOffOn),
              findViewById(R.id.customOffOn));
        for (View view : buttons) {
            // The difference is zero only when the ids are equal, even if the subtraction
            // overflows, so this matches every toggle except exceptId.
            if (view != null && exceptId - view.getId() != 0) {
                ToggleButton button = (ToggleButton)view;
                button.setChecked(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including an unknown item id, reports the item as handled.
        switch (item.getItemId()) {
        case R.id.scheduleInfo:
            displayScheduleInfo();
            break;
        case R.id.nextInfo:
            slideToStatus();
            break;
        case R.id.deactiveSchedule:
            // Toggles are cleared after stopping so the screen shows no active schedule.
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).stop(this, true, false);
            deactivateToggleButtons(0);
            break;
        case R.id.logInfo:
            Intent logIntent = IntentFactory.createLogActivityIntent();
            startActivity(logIntent);
            break;
        case R.id.moreInfo:
            // The address comes from the more_url string resource and is opened with ACTION_VIEW.
            String url = getBaseContext().getResources().getText(R.string.more_url).toString();
            final Intent moreIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
            startActivity(moreIntent);
            break;
        case R.id.exit:
            // Stops with true as the last argument, then sends the user to the home screen.
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).stop(this, true, true);
            Intent home = IntentFactory.createHomeIntent();
            startActivity(home);
            break;
        }
        return true;
    }

    /**
     * Opens the editor on the active schedule with the given flags, or shows the no-schedule
     * dialog when none is set.
     */
    public void displayScheduleInfo() {
        Schedule applicationSchedule = ActivitySchedulerSingleton.getSchedule(this);
        if (applicationSchedule != null) {
            ScheduleEditorHelper.createScheduleEditor(this, applicationSchedule, false, false, true, false, false);
        } else {
            DialogUtil.INSTANCE.displayNoScheduleDialogue(this);
        }
    }

    @Override
    public void onBackPressed() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // Single-element array serves as an out parameter that searchContentView sets.
        boolean[] result = {false};
        DialogUtil.INSTANCE.searchContentView(rootView, "homeLayout", result);
        // -1 stands for no flipper and never equals 0, so back then never launches home.
        int status = vf == null ? -1 : vf.getDisplayedChild();
        new BackClickListener().onClick(null);
        if(result[0] && status == 0){
        	startActivity(IntentFactory.createHomeIntent());
        }  
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent){
        if(vf==null){           
            return super.dispatchTouchEvent(touchevent);
        }
        switch(touchevent.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = touchevent.getX(); break;
            case MotionEvent.ACTION_UP:
                float currentX = touchevent.getX();
                if ((lastX < currentX - 50) && vf.getDisplayedChild() != 0) {
                      slideToMain();               
                      return false;      
                }
                break;
            default: break;
        }
        return super.dispatchTouchEvent(touchevent);
    }

    /**
     * Left-to-right animations paired with showNext move back to the main child.
     */
    private void slideToMain(){
        vf.setInAnimation(this, R.anim.in_from_left);
        vf.setOutAnimation(this, R.anim.out_to_right);
        vf.showNext();
    }  

    /**
     * Animations are set and the status text filled before showPrevious, so the incoming view
     * already shows the next entry.
     */
    private void slideToStatus(){
        vf.setInAnimation(this, R.anim.in_from_right);
        vf.setOutAnimation(this, R.anim.out_to_left);
       
        ActivitySchedulerSingleton schedulerSingleton = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this);
        ScheduleEntry nextActiveEntry = schedulerSingleton.getNextActiveEntry();

        setScheduledInfo(nextActiveEntry);
        vf.showPrevious();    
    }

    /**
     * A null entry shows placeholders in all four fields. Otherwise the active schedule type and
     * the song details are filled; a non-random entry leaves an empty label, so the "%s %s" text
     * ends in a space.
     */
    private void setScheduledInfo(ScheduleEntry entry) {
        TextView nextTrafficInfo = (TextView) findViewById(R.id.nextTrafficInfo);
        TextView nextTrafficTime = (TextView) findViewById(R.id.nextTrafficTime);
        TextView scheduleInfoView = (TextView) findViewById(R.id.scheduleInfoView);
        TextView comingWhenView = (TextView) findViewById(R.id.comingWhen);

        if (entry == null) {
            scheduleInfoView.setText(R.string.no_schedule);
            nextTrafficInfo.setText("-");
            nextTrafficTime.setText("--:--");
            comingWhenView.setText(R.string.empty_space);
        } else {
            Song song = entry.getSong();
            Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);
            if (schedule != null) {
                String infoText = getResources().getString(R.string.active_schedule);
                // The active_schedule string must hold a format specifier, which receives the
                // schedule type's enum name.
                String formatted = String.format(infoText, schedule.getScheduleType());
                if (scheduleInfoView != null) {
                    scheduleInfoView.setText(formatted);
                }
            } else {
                if (scheduleInfoView != null) {
                    scheduleInfoView.setText(R.string.empty_space);
                }
            }

            if (song != null) {
                String randomLabel = "";
                String songName = StringUtil.capitalize(song.getName());
                if (entry.isRandom()) {
                    randomLabel = "(" + getResources().getString(R.string.random_song) + ")";
                }
                if (nextTrafficInfo != null) {
                    nextTrafficInfo.setText(String.format("%s %s", songName, randomLabel));
                    nextTrafficTime.setText(PrettyTimeUtil.formattedTime(entry));
                    comingWhenView.setText(PrettyTimeUtil.createPrettyTimeMsg(entry, this));
                }
            }
        }
    }

    /**
     * Stops any preview in ScheduleEntryAdapter's player and rebuilds the main screen;
     * onBackPressed calls onClick directly with a null view.
     */
    public final class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ScheduleEntryAdapter.stopMediaPlayer();
            activateMain();
        }
    }


}
