/*
 * Tests the three ways a schedule entry can play something other than a bundled track: an audio
 * file chosen through a content picker, a folder on external storage, and a media store playlist.
 * chooseInFirstRow opens the English schedule editor, picks an option in the first row's song
 * spinner and returns the intent that row starts; the tests build the matching chooser from it,
 * answer it, and read the stored EN schedule to see what was saved. MediaStoreProvider answers
 * playlist queries once it is registered under the "media" authority, while the no-playlist test
 * runs without it.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ExternalSongTest extends AppTestSupport {

    /**
     * Opens the English editor and chooses the option named in the first row's song spinner;
     * returns the screen the row opens.
     */
    private Intent chooseInFirstRow(String option) {
        // The editor is opened for the English schema, so everything a chooser saves lands in the
        // EN schedule.
        Intent edit = IntentFactory.createScheduleEditIntent(ScheduleType.EN);
        ScheduleEditActivity editor = Robolectric.buildActivity(ScheduleEditActivity.class, edit).setup().get();
        Spinner spinner = rows((ListView) editor.findViewById(R.id.tclist)).get(0).findViewById(R.id.songSpinner);
        // The first idle lets the spinner's initial selection settle before the loop changes it;
        // the second lets the selection listener run and start the chooser returned here.
        idle();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (option.equals(((Song) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
            }
        }
        idle();
        return shadowOf(editor).getNextStartedActivity();
    }

    private ScheduleEntry firstSavedEntry() {
        // Reads the stored EN schedule; before any chooser answers it is null, as the folder test
        // asserts.
        return ScheduleType.getByType(app, ScheduleType.EN).getScheduleEntries()[0];
    }

    @Test
    public void aPickedAudioFileBecomesTheEntrysSongAndCancelCloses() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "river.mp3");
        // createNewFile returns true only for a new file, so this also checks that external
        // storage starts empty.
        assertTrue(song.createNewFile());
        Intent intent = chooseInFirstRow("External Song");
        SongChooserActivity chooser = Robolectric.buildActivity(SongChooserActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        // The chooser starts a wrapping intent whose EXTRA_INTENT holds the real GET_CONTENT
        // request for audio/mpeg.
        Intent asked = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("audio/mpeg", asked.getType());

        // A RESULT_OK answer with the file URI saves the entry as EXTERNAL with the file's
        // absolute path, toasts its name and closes the chooser.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        ScheduleEntry entry = firstSavedEntry();
        assertEquals(ScheduleEntryType.EXTERNAL, entry.getType());
        assertEquals(song.getAbsolutePath(), entry.getSong().getPath());
        assertEquals("External song set: river.mp3", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());

        chooser = Robolectric.buildActivity(SongChooserActivity.class, intent).setup().get();
        picker = shadowOf(chooser).getNextStartedActivityForResult();
        // A cancelled pick also closes the chooser.
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());

        // without a type the picker asks for the default one
        intent.removeExtra(AbstractMusicChooserActivity.MIME_TYPE);
        chooser = Robolectric.buildActivity(SongChooserActivity.class, intent).setup().get();
        // With the MIME_TYPE extra removed, the request still asks for audio/mpeg.
        asked = shadowOf(chooser).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", asked.getType());
    }

    @Test
    public void aFolderWithMusicCanBeChosenAnEmptyOneCannot() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "music");
        // One folder holds a single audio file and the other holds nothing, so the chooser can be
        // tried both ways.
        assertTrue(music.mkdirs());
        assertTrue(new File(music, "a.ogg").createNewFile());
        assertTrue(new File(root, "empty").mkdirs());
        Intent intent = chooseInFirstRow("External Folder");
        // nothing is saved until the chooser answers
        assertNull(ScheduleType.getByType(app, ScheduleType.EN));

        DirectoryChooserActivity empty = open(intent, "empty/");
        // An empty folder shows the empty label and disables Select.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyDirectory).getVisibility());
        assertFalse(empty.findViewById(R.id.directorySelectButton).isEnabled());

        DirectoryChooserActivity chooser = open(intent, "music/");
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.emptyDirectory).getVisibility());
        View select = chooser.findViewById(R.id.directorySelectButton);
        assertTrue(select.isEnabled());
        // Selecting the music folder saves the entry as EXTERNAL_FOLDER with the folder's absolute
        // path.
        select.performClick();

        ScheduleEntry entry = firstSavedEntry();
        assertEquals(ScheduleEntryType.EXTERNAL_FOLDER, entry.getType());
        assertEquals(music.getAbsolutePath(), entry.getSong().getPath());
        assertEquals("Folder music selected", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the folder chooser and taps the row with the given name.
     */
    private DirectoryChooserActivity open(Intent intent, String name) {
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(android.R.id.list);
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Each row is a TextView holding the entry's name, folders with a trailing slash; the
            // row's position is passed as both position and id.
            if (name.equals(((TextView) rows.get(i)).getText().toString())) {
                list.performItemClick(rows.get(i), i, i);
            }
        }
        return chooser;
    }

    /**
     * The device's media store: one playlist whose single member is a file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Playlist member queries end in "/members"; any other query is answered as the
            // playlist list.
            if (uri.getPath().endsWith("/members")) {
                // MatrixCursor takes the caller's projection, and addRow throws unless the row has
                // as many values as that projection has columns, so these five values must match
                // what the app asks for.
                MatrixCursor members = new MatrixCursor(projection);
                members.addRow(new Object[] {1, "/music/a.ogg", "a.ogg", 1, "/music/a.ogg"});
                return members;
            }
            MatrixCursor playlists = new MatrixCursor(new String[] {"_id", "name"});
            // Playlist id 7 is the value the tap test later expects on the saved entry.
            playlists.addRow(new Object[] {7, "Morning mix"});
            return playlists;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private PlaylistSelectActivity selectPlaylist() {
        // Uses the EN schema's default schedule and puts its fourth entry into the intent, which
        // is the entry the tap test checks afterwards.
        Schedule schedule = ScheduleType.EN.createIterator(app).getSchedule();
        Intent intent = IntentFactory.createPlaylistSelectIntent();
        IntentFactory.addExtraScheduleParams(schedule, schedule.getScheduleEntries()[3], intent, true);
        return Robolectric.buildActivity(PlaylistSelectActivity.class, intent).setup().get();
    }

    @Test
    public void withoutPlaylistsTheTitleSaysSoAndManageFailureShowsADialog() {
        PlaylistSelectActivity select = selectPlaylist();
        assertEquals("No playlist available",
                ((TextView) select.findViewById(R.id.playlistTitle)).getText().toString());
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // manage button's start fails and the app shows its error dialog.
        shadowOf(app).checkActivities(true);
        select.findViewById(R.id.managePlaylists).performClick();
        assertEquals("The playlist app could not be started",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aTappedPlaylistIsSetAndPlaysWhenTheAlarmFires() throws Exception {
        // Registers the provider under the media authority so the app's playlist queries reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Activating English sets its alarm, which the end of the test fires.
        activate(R.id.englishOffOn);
        PlaylistSelectActivity select = selectPlaylist();
        ListView list = select.getListView();
        List<View> rows = rows(list);
        // Rows show the playlist name with " (Playlist)" appended.
        assertEquals("Morning mix (Playlist)", ((TextView) rows.get(0)).getText().toString());
        list.performItemClick(rows.get(0), 0, 0);

        ScheduleEntry entry = ScheduleType.getByType(app, ScheduleType.EN).getScheduleEntries()[3];
        assertEquals(ScheduleEntryType.PLAYLIST, entry.getType());
        assertEquals(7, entry.getSong().getPlaylistId());
        assertEquals("Playlist set: Morning mix (Playlist)", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        // A fresh editor shows the playlist as the fourth row's chosen song, so the choice was
        // saved, not just displayed.
        ScheduleEditActivity editor = Robolectric.buildActivity(ScheduleEditActivity.class,
                IntentFactory.createScheduleEditIntent(ScheduleType.EN)).setup().get();
        Spinner spinner = rows((ListView) editor.findViewById(R.id.tclist)).get(3).findViewById(R.id.songSpinner);
        assertEquals("Morning mix (Playlist)", ((Song) spinner.getSelectedItem()).getName());

        // Moving about four hours on from noon reaches the next alarm; the test expects the entry
        // fired there to start PlaylistActivity.
        fireAlarmAfter(4);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), intent.getComponent().getClassName());
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        assertTrue(playlist.getMp().isPlaying());
        // Stopping the alarm leaves the player in the END state, which MediaPlayer reaches once it
        // is released.
        playlist.findViewById(R.id.alarmStopButton).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playlist.getMp()).getState());
    }
}
