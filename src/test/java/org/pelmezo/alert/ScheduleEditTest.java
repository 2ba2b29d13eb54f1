/*
 * Exercises ScheduleEditActivity by reaching it the way a user does. edit() builds the main
 * screen, clicks a row's edit button and builds the editor from the intent that click started, so
 * the editor gets whatever extras the main screen put there. Tests then change rows and read the
 * result back from the stored schedule through ScheduleType.getByType, from the active one through
 * ActivitySchedulerSingleton, or from preferences. The play-toggle test reads the adapter's static
 * mediaPlayer field by reflection; because the field is static, one player is shared across all
 * rows.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.Test;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.view.ScheduleEntryAdapter;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScheduleEditTest extends AppTestSupport {

    /**
     * Opens the editor from the main screen's edit button of a row.
     */
    private ScheduleEditActivity edit(int editButton) {
        TrafficcontrolActivity main = Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
        // Drops launches made during setup so the next started intent is the editor's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(editButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get();
    }

    private List<View> rows(ScheduleEditActivity edit) {
        return rows((ListView) edit.findViewById(R.id.tclist));
    }

    /**
     * Reads the schedule stored for a type, as opposed to the active one held by the singleton.
     */
    private Schedule saved(ScheduleType type) {
        return ScheduleType.getByType(app, type);
    }

    @Test
    public void hindiEntriesShowAsTextAndTheActiveToggleIsSaved() {
        ScheduleEditActivity edit = edit(R.id.hindiSongsEditButton);
        List<View> rows = rows(edit);
        assertEquals(5, rows.size());
        assertEquals("04:00", ((TextView) rows.get(0).findViewById(R.id.tcTime)).getText().toString());
        // Hindi rows show the song as plain text rather than a spinner; the first entry is 04:00,
        // Om Shanti.
        assertEquals("Om Shanti", ((TextView) rows.get(0).findViewById(R.id.songText)).getText().toString());

        // The active button saves at once: in storage, entry 1 becomes inactive while entry 0
        // stays active.
        rows.get(1).findViewById(R.id.activeButton).performClick();
        ScheduleEntry[] entries = saved(ScheduleType.HINDI).getScheduleEntries();
        assertFalse(entries[1].isActive());
        assertTrue(entries[0].isActive());
    }

    @Test
    public void aChangedSongIsSavedAsDefaultAndAsCurrentWhenActive() {
        TrafficcontrolActivity main = Robolectric.buildActivity(TrafficcontrolActivity.class).setup().get();
        ((ToggleButton) main.findViewById(R.id.englishOffOn)).performClick();
        ScheduleEditActivity edit = edit(R.id.westernMusicEditButton);
        Spinner spinner = rows(edit).get(0).findViewById(R.id.songSpinner);
        idle();
        assertEquals("Morning Light", ((Song) spinner.getSelectedItem()).getName());

        // Selects the song by name, so the test does not depend on the order of the spinner's
        // list.
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Evening Peace".equals(((Song) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        idle();
        // The new song is saved in the stored EN schedule and, because EN is active, in the
        // singleton's schedule too.
        assertEquals("Evening Peace", saved(ScheduleType.EN).getScheduleEntries()[0].getSong().getName());
        assertEquals("Evening Peace",
                ActivitySchedulerSingleton.getSchedule(app).getScheduleEntries()[0].getSong().getName());
    }

    @Test
    public void musicShuffleSwitchesToRandomEntriesAndBack() {
        ScheduleEditActivity edit = edit(R.id.musicOnlyEditButton);
        ToggleButton shuffle = edit.findViewById(R.id.shuffleButton);
        // Turning shuffle on replaces the five music entries with 22 RANDOM entries and also
        // stores a FULL_RANDOM_USER_CHANGED schedule.
        shuffle.performClick();
        Schedule shuffled = saved(ScheduleType.MUSIC);
        assertEquals(22, shuffled.getScheduleEntries().length);
        for (ScheduleEntry entry : shuffled.getScheduleEntries()) {
            assertEquals(ScheduleEntryType.RANDOM, entry.getType());
        }
        assertNotNull(saved(ScheduleType.FULL_RANDOM_USER_CHANGED));

        // Turning shuffle off clears the random flag in preferences and restores the five entries.
        shuffle.performClick();
        assertFalse(prefs().isEnRandomActive());
        assertEquals(5, saved(ScheduleType.MUSIC).getScheduleEntries().length);
    }

    @Test
    public void imageListShowsTheScheduleImagesByName() {
        ScheduleEditActivity edit = edit(R.id.hindiSongsEditButton);
        shadowOf(edit).clearNextStartedActivities();
        // The image list item opens ImageListActivity; its rows are plain TextViews naming the
        // Hindi schedule's images in order.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.image_list));
        Intent intent = shadowOf(edit).getNextStartedActivity();
        ImageListActivity images = Robolectric.buildActivity(ImageListActivity.class, intent).setup().get();
        List<View> rows = rows((ListView) images.findViewById(R.id.imagesListView));
        assertEquals("shivbaba", ((TextView) rows.get(0)).getText().toString());
        assertEquals("sunrise", ((TextView) rows.get(1)).getText().toString());
    }

    @Test
    public void aRowsPlayTogglePlaysItsSongAndStopsTheOthers() {
        ScheduleEditActivity edit = edit(R.id.westernMusicEditButton);
        List<View> rows = rows(edit);
        ToggleButton first = rows.get(0).findViewById(R.id.startStopMusicButton);
        ToggleButton second = rows.get(1).findViewById(R.id.startStopMusicButton);

        // Starting a row sets the static player, plays it and toasts the song name.
        first.performClick();
        assertEquals("Playing Morning Light", ShadowToast.getTextOfLatestToast());
        MediaPlayer firstPlayer = ReflectionHelpers.getStaticField(ScheduleEntryAdapter.class, "mediaPlayer");
        assertTrue(firstPlayer.isPlaying());

        // Starting another row unchecks the first toggle and puts a new player in the static
        // field.
        second.performClick();
        assertFalse(first.isChecked());
        assertEquals("Playing Evening Peace", ShadowToast.getTextOfLatestToast());
        MediaPlayer secondPlayer = ReflectionHelpers.getStaticField(ScheduleEntryAdapter.class, "mediaPlayer");
        assertTrue(secondPlayer.isPlaying());

        // Clicking the playing row again stops that player and toasts Stopped.
        second.performClick();
        assertFalse(secondPlayer.isPlaying());
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());

        // a song that has ended is released when another starts
        first.performClick();
        MediaPlayer ended = ReflectionHelpers.getStaticField(ScheduleEntryAdapter.class, "mediaPlayer");
        // Runs the player's completion callback as if the song had finished playing.
        shadowOf(ended).invokeCompletionListener();
        second.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
    }
}
