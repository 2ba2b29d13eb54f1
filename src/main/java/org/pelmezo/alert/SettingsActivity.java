/*
 * Binds the settings widgets to UserPreferences and to the system music volume. activateLayout
 * loads the layout and then calls each init method. Each one shows the stored value and installs a
 * listener that writes any change straight back, so there is no separate save step. The two
 * numeric spinners are backed by createRange arrays, and a position maps to a value by indexing
 * the same array. The fade-out toggle also shows or hides the fading-time table.
 */
package org.pelmezo.alert;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.pelmezo.alert.model.AlarmType;
import org.pelmezo.alert.model.UserPreferences;

public class SettingsActivity extends AbstractTcSecondaryActivity {

    private static final String TAG = SettingsActivity.class.getName();
    /**
     * Bounds of the fade-out spinner, 10 to 180 inclusive. A stored value minus FADE_OUT_MINIMUM
     * gives its spinner position.
     */
    public static final int FADE_OUT_MINIMUM = 10;
    public static final int FADE_OUT_LIMIT = 3 * 60;
    /**
     * Set in activateLayout before any init method runs; every listener writes through this
     * instance.
     */
    private UserPreferences userPreferences;

    @Override
    protected void activateLayout() {
        setContentView(R.layout.settings_layout);
        userPreferences = UserPreferences.getUserPreferences(this);

        initFadeoutSpinner();
        initFadeoutTimeTable();
        initSpinnerToggleButton();
        initStartOnBootToggleButton();
        initSeekbar();
        initAlarmTypeSpinner();
    }

    private void initFadeoutTimeTable() {
        setFadingTableVisibility(userPreferences.isFadeoutFlag());

        // Twenty entries, 1 to 20, so position is the value minus 1; a stored 5 selects position
        // 4.
        Integer[] range = createRange(1, 20);
        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item, range);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = findViewByIdTyped(R.id.spinner_fading_time);
        spinner.setAdapter(spinnerAdapter);

        int fadeoutTime = userPreferences.getFadeoutEffectTime();
        spinner.setSelection(fadeoutTime-1);

        addFadeoutTimeSpinnerListener(spinner, range);

    }

    private void addFadeoutTimeSpinnerListener(Spinner spinner, final Integer[] range) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the position back to the value; position 4 stores 5.
                int seconds = range[i];
                userPreferences.setFadeoutEffectTime(seconds);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setFadingTableVisibility(boolean fadeOutFlag) {
        // GONE also removes the table's space from the layout, not just its contents.
        findViewById(R.id.table_fading).setVisibility(fadeOutFlag ? View.VISIBLE : View.GONE);
    }

    private void initStartOnBootToggleButton() {
        final ToggleButton startOnBootToggleButton = findViewByIdTyped(R.id.startOnBootToggleButton);
        startOnBootToggleButton.setChecked(userPreferences.isActivateOnReboot());
        startOnBootToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userPreferences.setActivateOnReboot(startOnBootToggleButton.isChecked());
            }
        });
    }

    private void initSeekbar() {
        final SeekBar volumeSeekBar = findViewByIdTyped(R.id.volumeSeekBar);
        // The seek bar runs from 0 to the music stream's maximum index, so progress is the volume
        // index itself.
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i(TAG, String.format("current volume: %d", currentVolume));

        volumeSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                volumeSeekBar.setProgress(i);
                // Flags 0 change the volume without showing the system volume UI.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initSpinnerToggleButton() {
        final ToggleButton spinnerToggleButton = findViewByIdTyped(R.id.spinnerToggleButton);
        spinnerToggleButton.setChecked(userPreferences.isFadeoutFlag());
        spinnerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference and the table visibility change together, so the table always
                // matches the toggle.
                boolean checked = spinnerToggleButton.isChecked();
                userPreferences.setFadeoutFlag(checked);
                setFadingTableVisibility(checked);
            }
        });
    }

    private void initAlarmTypeSpinner() {
        final Spinner alarmTypeSpinner = findViewByIdTyped(R.id.alarmTypeSpinner);
        Resources resources = getResources();
        alarmTypeSpinner.setPrompt(String.format("%s %s", resources.getString(R.string.choose),
                resources.getString(R.string.alarm_type)));

        // An adapter over AlarmType.values(); both the closed view and the drop-down rows replace
        // the default toString text with getType().
        ArrayAdapter<AlarmType> adapter = new ArrayAdapter<AlarmType>(this,
                android.R.layout.simple_spinner_item, AlarmType.values()) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                changeTextDisplay(position, view);
                return view;
            }

            private void changeTextDisplay(int position, View view) {
                AlarmType alarmType = getItem(position);
                // The platform spinner item layout is normally a bare TextView; otherwise the text
                // view is looked up by id.
                TextView item = view instanceof TextView ? (TextView) view : ((TextView) view.findViewById(R.id.simple_spinner_item));
                item.setText(alarmType.getType());
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                changeTextDisplay(position, view);
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmTypeSpinner.setAdapter(adapter);

        AlarmType currentAlarmType = userPreferences.getAlarmType();
        // The position is the index of the stored type in values() declaration order; for example,
        // the third constant gives 2.
        int selectedPosition = 0;
        for(AlarmType at : AlarmType.values()) {
            if (at == currentAlarmType) break;
            selectedPosition++;
        }
        alarmTypeSpinner.setSelection(selectedPosition, true);
        alarmTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                alarmTypeSpinner.setSelection(position);
                // Positions map back through values(), the same array the adapter was built from.
                AlarmType alarmType = AlarmType.values()[position];
                userPreferences.setAlarmType(alarmType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initFadeoutSpinner() {
        // 171 entries, from 10 to 180.
        final Integer[] array = createRange(FADE_OUT_MINIMUM, FADE_OUT_LIMIT);

        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item, array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner fadeoutSpinner = findViewByIdTyped(R.id.clipSpinner);

        Resources resources = getResources();
        fadeoutSpinner.setPrompt(String.format("%s %s", resources.getString(R.string.choose),
                resources.getString(R.string.seconds)));
        fadeoutSpinner.setAdapter(spinnerAdapter);
        // A stored 30 gives position 20.
        int fadeoutTime = userPreferences.getFadeoutTime() - FADE_OUT_MINIMUM;
        Log.i(TAG, String.format("fadeoutTime: %s", fadeoutTime));
        fadeoutSpinner.setSelection(fadeoutTime, true);

        fadeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fadeoutSpinner.setSelection(i);
                // Reverse of the mapping above: position 20 stores 30.
                int fadeoutTime = array[i];
                userPreferences.setFadeoutTime(fadeoutTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @NonNull
    private Integer[] createRange(int start, int end) {
        // Both ends are included; if start is greater than end, the result is an empty array.
        List<Integer> range = new ArrayList<>();
        for (int i = start; i <= end; ++i) {
            range.add(i);
        }
        return range.toArray(new Integer[range.size()]);
    }

    /**
     * Overridden with an empty body, so the setting-button step does nothing on this screen.
     */
    @Override
    protected void activateSettingButton() {}
}
