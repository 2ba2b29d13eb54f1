/*
 * Builds one list row per schedule entry, with a time label, a song spinner or a fixed song label,
 * a play toggle, an active toggle and, in the delete layout, a checkbox. Choosing a song in the
 * spinner updates the entry and writes the schedule through ActivitySchedulerSingleton. External
 * choices (file, playlist, folder) instead open chooser activities, passing the schedule
 * parameters. Playback is delegated to StartStopButtonListener, which reads and writes this
 * class's static mediaPlayer, toggleButtonSet and songs. Changes to the checked-box count are
 * published to registered PropertyChangeListeners under the name "selectedCheckboxes".
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.R;
import org.pelmezo.alert.controller.TimeClickListener;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryAdapterParameter;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.model.factory.SongFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.MediaPlayerUtil;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.util.StringUtil;

public class ScheduleEntryAdapter extends ArrayAdapter<ScheduleEntry> {

    static final String TAG = "bk." + ScheduleEntryAdapter.class.getSimpleName();
    /**
     * Rows are indexed here by position, but the row count comes from the config values given to
     * super, so every position the list asks for must also be valid in this array.
     */
    private final ScheduleEntry[] values;
    /**
     * A single player shared by all adapter instances and every row; StartStopButtonListener
     * assigns it each time a song starts, so starting one row replaces the player of another.
     */
    static MediaPlayer mediaPlayer;

    /**
     * Holds every play toggle wired by initAudioController, so a click can uncheck all the others.
     * Rows are inflated fresh on each getView, so buttons from rebuilt rows stay in the set too.
     */
    final Set<ToggleButton> toggleButtonSet = new HashSet<>();

    private final boolean defaultSchedule;

    private final boolean allowDelete;

    private final boolean checkboxLayout;

    private final Activity tcActivity;

    /**
     * Reassigned from schedule.getSongs() whenever a spinner row is built. setSelectedExternal
     * writes into it, and random play in StartStopButtonListener reads it.
     */
    Song[] songs;

    /**
     * Running count of checked delete boxes, moved by +1 or -1 on each checkbox change; nothing
     * here resets it when rows are rebuilt.
     */
    private int selectedCheckboxes;

    private final Schedule schedule;

    private final ScheduleEntryAdapterParameter scheduleEntryConfig;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * The layout is picked in priority order: checkbox, then deactivated spinner, then edit-time,
     * then plain. For example, checkbox and deactivateSpinner both set gives the delete layout.
     * getView repeats the same choice, so the two must stay in step.
     */
    ScheduleEntryAdapter(
            ScheduleEntryAdapterParameter scheduleEntryConfig) {
        super(
                scheduleEntryConfig.getTcActivity(),
                scheduleEntryConfig.isCheckboxLayout()
                        ? R.layout.tc_row_delete_layout
                        : scheduleEntryConfig.isDeactivateSpinner()
                                ? R.layout.tc_row_display_layout
                                : scheduleEntryConfig.isEditTimeButton()
                                        ? R.layout.tc_row_edit_layout
                                        : R.layout.tc_row_layout,
                scheduleEntryConfig.getValues());
        this.tcActivity = scheduleEntryConfig.getTcActivity();
        // values and schedule come from the same Schedule, so deletes through schedule.remove
        // affect what this adapter indexes.
        this.values = scheduleEntryConfig.getSchedule().getScheduleEntries();
        this.schedule = scheduleEntryConfig.getSchedule();
        this.defaultSchedule = scheduleEntryConfig.isDefaultSchedule();
        this.allowDelete = scheduleEntryConfig.isAllowDelete();
        this.checkboxLayout = scheduleEntryConfig.isCheckboxLayout();
        this.scheduleEntryConfig = scheduleEntryConfig;
    }

    @Override
    public View getView(final int position, final View recycledView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) tcActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(
                checkboxLayout
                        ? R.layout.tc_row_delete_layout
                        : scheduleEntryConfig.isDeactivateSpinner()
                                ? R.layout.tc_row_display_layout
                                : scheduleEntryConfig.isEditTimeButton()
                                        ? R.layout.tc_row_edit_layout
                                        : R.layout.tc_row_layout,
                parent,
                false);

        final ScheduleEntry scheduleEntry = values[position];

        final TextView timeView = (TextView) rowView.findViewById(R.id.tcTime);
        // Only when the inflated time view really is a Button does it open the time editor; a
        // plain TextView in the other layouts gets no listener.
        if (scheduleEntryConfig.isEditTimeButton() && timeView instanceof Button) {
            addTimeChangeListener((Button) timeView, scheduleEntry, schedule);
        }
        final Spinner songSpinner;
        if (scheduleEntryConfig.isDeactivateSpinner()) {
            // Show the song as a simple TextView element that cannot be
            // tapped
            createSongView(scheduleEntry, rowView, position);
            // A null spinner makes StartStopButtonListener fall back to the entry's own song when
            // playing.
            songSpinner = null;
            // Allow tapping on layout to play music.
            initAudioController(rowView, songSpinner, scheduleEntry);
        } else {
            songSpinner = (Spinner) rowView.findViewById(R.id.songSpinner);
            // SRC_ATOP tints only the drawn parts of the background, so the spinner's outline and
            // arrow turn white.
            songSpinner.getBackground().setColorFilter(
                    tcActivity.getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            if (!checkboxLayout) {
                initAudioController(rowView, songSpinner, scheduleEntry);
            } else {
                CheckBox deleteCheckBox =
                        (CheckBox) rowView.findViewById(R.id.deleteCheckBox);
                deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setSelectedCheckboxes(getSelectedCheckboxes() + (isChecked ? 1 : -1));
                    }
                });
                // The entry is stored as the checkbox tag, linking each box to the entry it stands
                // for.
                deleteCheckBox.setTag(scheduleEntry);
            }
            if (allowDelete) {
                // addDeleteListener itself further limits this to user-defined schedules.
                addDeleteListener(position, songSpinner);
            }
            // refreshSpinnerData sets the adapter and selection before the item listener is
            // attached; the listener skips its first callback, which that initial selection
            // triggers.
            createSpinner(songSpinner, scheduleEntry);
        }

        ScheduleEntry nextEntry = ActivitySchedulerSingleton.getNextEntry(tcActivity);
        // When the next alarm falls on the next day, the first row's entry is marked as such; this
        // changes the model entry while the row is drawn.
        if (position == 0 && nextEntry != null && nextEntry.isUseNextDay()) {
            scheduleEntry.setUseNextDay(true);
        }
        // A row is highlighted when this adapter shows the active schedule type and the entry
        // equals the next entry or has the same hour and minute. For example, next entry 07:30 and
        // a different 07:30 entry both match.
        if (checkScheduleActive()
                && (scheduleEntry.equals(nextEntry)
                        || (nextEntry != null
                        && nextEntry.getHour() == scheduleEntry.getHour()
                        && nextEntry.getMinute() == scheduleEntry.getMinute()))) {
            setSpecialColor(timeView);
        }
        ToggleButton toggleButton = rowView.findViewById(R.id.activeButton);
        toggleButton.setChecked(scheduleEntry.isActive());
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped from the entry's own value, not read from the button, and
                // the whole schedule is written at once.
                scheduleEntry.setActive(!scheduleEntry.isActive());
                ActivitySchedulerSingleton.writeCurrentSchedule(
                        schedule, defaultSchedule, tcActivity);
            }
        });
        // Locale.ENGLISH keeps ASCII digits; hour 7 and minute 5 show as "07:05".
        timeView.setText(String.format(
                Locale.ENGLISH, "%02d:%02d", scheduleEntry.getHour(), scheduleEntry.getMinute()));
        return rowView;
    }

    /**
     * True only when both schedules and the activity are present and the two schedule types match;
     * identity of the schedules is not compared.
     */
    private boolean checkScheduleActive() {
        Schedule activeSchedule = ActivitySchedulerSingleton.getSchedule(tcActivity);
        return schedule != null
                && tcActivity != null
                && activeSchedule != null
                && schedule.getScheduleType() == activeSchedule.getScheduleType();
    }

    private void addTimeChangeListener(
            final Button timeView, final ScheduleEntry scheduleEntry, final Schedule schedule) {
        timeView.setOnClickListener(new TimeClickListener(
                tcActivity, scheduleEntry, schedule));
    }

    /**
     * Random entries show the factory's random label; every other type shows the entry's song
     * name, so a non-random entry must carry a song.
     */
    private void createSongView(ScheduleEntry scheduleEntry, View rowView, final int position) {
        TextView songTextView = (TextView) rowView.findViewById(R.id.songText);
        switch (scheduleEntry.getType()) {
            case RANDOM:
                songTextView.setText(SongFactory.getRandomLabel());
                break;
            default:
                Song song = scheduleEntry.getSong();
                String songName = song.getName();
                songTextView.setText(songName);
                break;
        }
    }

    /**
     * Long press on the spinner asks for confirmation, then removes the entry, writes the schedule
     * with the default flag set to true and reloads if it is the current schedule. It returns
     * false, so the long click is reported as not handled.
     */
    private void addDeleteListener(final int position, final Spinner songSpinner) {
        if (schedule.getScheduleType() == ScheduleType.USER_DEF) {
            songSpinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Resources res = v.getResources();
                    // The entry is looked up when pressed, not when the row was built.
                    final ScheduleEntry scheduleEntry = values[position];
                    String deleteQuestion = res.getString(R.string.delete_entry_question,
                            scheduleEntry == null ? "?" : scheduleEntry.toString());
                    String areYouSure = res.getString(R.string.are_you_sure);
                    Runnable doDelete = new Runnable() {
                        @Override
                        public void run() {
                            // Remove first so the written and reloaded schedule no longer holds
                            // the entry.
                            schedule.remove(scheduleEntry);

                            ActivitySchedulerSingleton.writeCurrentSchedule(
                                    schedule, true, songSpinner.getContext());
                            ScheduleSerializerUtil.reloadIfCurrent(schedule, tcActivity);
                        }
                    };
                    DialogUtil.INSTANCE.okCancel(v.getContext(), areYouSure, deleteQuestion, doDelete);
                    return false;
                }
            });
        }
    }

    private void initAudioController(View rowView, Spinner songSpinner,
                                     final ScheduleEntry scheduleEntry) {
        final ToggleButton startStopMusicButton =
                rowView.findViewById(R.id.startStopMusicButton);
        // The button joins the shared set before it gets its listener, so other rows' clicks can
        // uncheck it.
        toggleButtonSet.add(startStopMusicButton);
        startStopMusicButton.setOnClickListener(new StartStopButtonListener(
                startStopMusicButton, scheduleEntry, songSpinner, tcActivity,
                ScheduleEntryAdapter.this));
    }

    private void createSpinner(final Spinner songSpinner, final ScheduleEntry scheduleEntry) {
        refreshSpinnerData(songSpinner, scheduleEntry);
        songSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean firstEvent = true;

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // onItemSelected is called when spinner value is set during init.
                // ignore first call.
                if (firstEvent) {
                    firstEvent = false;
                    return;
                }
                // Reads the spinner's selected item instead of using the position argument.
                Song song = (Song) songSpinner.getSelectedItem();
                if (song == null) {
                    Log.e(TAG, "No song available.");
                    return;
                }
                int songResourceId = song.getResId();
                switch (songResourceId) {
                    // RANDOM_SONG marks the random option. The whole list is stored and
                    // persisted, and the entry's song is left unchanged.
                    case Song.RANDOM_SONG:
                        // Random stores the whole current song list on the entry.
                        scheduleEntry.setSongs(songs);
                        scheduleEntry.setType(ScheduleEntryType.RANDOM);
                        ActivitySchedulerSingleton.writeCurrentSchedule(
                                schedule, defaultSchedule, tcActivity);
                        return;
                    // -100 (external file), -101 (playlist) and -102 (folder) leave the song to the
                    // chooser screen and return without setSong.
                    case Song.EXTERNAL_SONG_ID:
                        // fall through
                    case Song.EXTERNAL_PLAY_LIST_ID:
                        Intent intent = IntentFactory.createFileChooserIntent();
                        intent.setAction("songChooseAction");
                        IntentFactory.addExtraScheduleParams(
                                schedule, scheduleEntry, intent, defaultSchedule);
                        // The song file case adds an audio/mpeg filter and starts the chooser
                        // built above. The playlist case starts its own playlist intent through
                        // startPlaylistActivity.
                        switch (songResourceId) {
                            case Song.EXTERNAL_SONG_ID:
                                intent.putExtra("mimeType", "audio/mpeg");
                                tcActivity.startActivity(intent);
                                break;
                            case Song.EXTERNAL_PLAY_LIST_ID:
                                startPlaylistActivity(scheduleEntry);
                                break;
                            default:
                        }
                        return;
                    case Song.EXTERNAL_FOLDER_ID:
                        intent = IntentFactory.createDirectoryChooserIntent();
                        IntentFactory.addExtraScheduleParams(
                                schedule, scheduleEntry, intent, defaultSchedule);
                        tcActivity.startActivity(intent);
                        return;
                    default:
                        // Any other id is a bundled song: the type becomes NORMAL and the song is
                        // set and written below.
                        scheduleEntry.setType(ScheduleEntryType.NORMAL);
                }
                // A failure in setSong or the write is only logged with the spinner position; the
                // selection stays as chosen.
                try {
                    scheduleEntry.setSong(song);
                    ActivitySchedulerSingleton.writeCurrentSchedule(
                            schedule, defaultSchedule, tcActivity);
                    Log.d(TAG, "Songs length: " + songs.length);
                    Log.d(TAG,
                            "songSpinner.getAdapter().getCount(): "
                                    + songSpinner.getAdapter().getCount());
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Could not change song for position: "
                            + position, e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Opens playlist selection carrying the schedule, the entry and the default flag, as the other
     * chooser paths do.
     */
    private void startPlaylistActivity(final ScheduleEntry scheduleEntry) {
        Intent intent = IntentFactory.createPlaylistSelectIntent();
        IntentFactory.addExtraScheduleParams(
                schedule, scheduleEntry, intent, defaultSchedule);
        tcActivity.startActivity(intent);
    }

    private void refreshSpinnerData(
            final Spinner songSpinner, final ScheduleEntry scheduleEntry) {
        // Each row replaces the shared array, so the last row built decides what random play draws
        // from.
        songs = schedule.getSongs();

        ArrayAdapter<Song> dataAdapter = new ArrayAdapter<>(
                tcActivity,
                R.layout.spinner_item,
                songs);
        // Closed spinner rows use the app's spinner_item layout; the open list uses the platform's
        // dropdown item layout.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        songSpinner.setAdapter(dataAdapter);
        setSelectionBasedOnType(songSpinner, scheduleEntry);
    }

    private void setSelectionBasedOnType(
            final Spinner songSpinner, final ScheduleEntry scheduleEntry) {
        // RANDOM and the fallback both select the last item, so the random option is expected at
        // the end of songs; an empty array would give -1.
        switch (scheduleEntry.getType()) {
            case RANDOM:
                songSpinner.setSelection(songs.length - 1);
                break;
            case NORMAL:
                int songListLength = songs.length;
                for (int i = 0; i < songListLength; i++) {
                    // NORMAL matches by resource id rather than by object. With no match the
                    // spinner keeps its default selection.
                    if (songs[i].getResId() == scheduleEntry.getSong().getResId()) {
                        songSpinner.setSelection(i);
                        break;
                    }
                }
                break;
            case EXTERNAL:
                handleSelectedExternal(
                        songSpinner, scheduleEntry.getSong(), Song.EXTERNAL_SONG_ID);
                break;
            case PLAYLIST:
                // PLAYLIST goes straight to setSelectedExternal without the empty-path check the
                // other external types get.
                setSelectedExternal(
                        songSpinner, scheduleEntry.getSong(), Song.EXTERNAL_PLAY_LIST_ID);
                break;
            case EXTERNAL_FOLDER:
                handleSelectedExternal(
                        songSpinner, scheduleEntry.getSong(), Song.EXTERNAL_FOLDER_ID);
                break;
            default:
                break;
        }
    }

    private void handleSelectedExternal(
            final Spinner songSpinner, Song incomingSong, int id) {
        // Only an exactly empty path falls back; a null path goes on to setSelectedExternal.
        if ("".equals(incomingSong.getPath())) {
            fallbackToRandomSong(songSpinner);
        } else {
            setSelectedExternal(songSpinner, incomingSong, id);
        }
    }

    /**
     * Only the spinner shows random; the entry's stored type and song stay unchanged.
     */
    private void fallbackToRandomSong(final Spinner songSpinner) {
        songSpinner.setSelection(songs.length - 1);
        Log.w(TAG, "External song has no path");
    }

    private void setSelectedExternal(
            final Spinner songSpinner, Song incomingSong, int id) {
        int songLength = songs.length;
        for (int arrayIndex = 0; arrayIndex < songLength; arrayIndex++) {
            Song currentSong = songs[arrayIndex];
            // Only a placeholder with this id and no path is replaced. The copy of the entry's
            // song goes into the shared array so the spinner shows it. With no such placeholder,
            // nothing is selected.
            if (currentSong.getResId() == id
                    && StringUtil.isEmpty(currentSong.getPath())) {
                songs[arrayIndex] = new Song(incomingSong);
                songSpinner.setSelection(arrayIndex);
                // Only the first matching placeholder is replaced, and once replaced it has a
                // path, so later rows cannot match it again.
                break;
            }
        }
    }

    /**
     * The next alarm's time is shown inverted, black on white.
     */
    private void setSpecialColor(final TextView timeView) {
        timeView.setBackgroundResource(R.color.white);
        timeView.setTextColor(android.graphics.Color.BLACK);
    }

    /**
     * Stops the shared static player for callers that have no row or listener at hand.
     */
    public static void stopMediaPlayer() {
        MediaPlayerUtil.stop(mediaPlayer);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    private int getSelectedCheckboxes() {
        return selectedCheckboxes;
    }

    private void setSelectedCheckboxes(int selectedCheckboxes) {
        int oldValue = this.selectedCheckboxes;
        this.selectedCheckboxes = selectedCheckboxes;
        // PropertyChangeSupport fires only when old and new differ; here the count always moves by
        // one, so every checkbox change fires.
        pcs.firePropertyChange("selectedCheckboxes", oldValue, selectedCheckboxes);
    }
}
