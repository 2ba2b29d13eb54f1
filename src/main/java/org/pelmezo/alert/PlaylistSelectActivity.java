/*
 * Lets the user pick a device playlist and assigns it to a schedule entry. onCreate queries
 * MediaStore playlists and a Google Music content provider and merges both into playListMap
 * through addtoPlaylistMap. It then reads which schedule entry to change from the intent extras
 * into scheduleFinderParams. The map's values feed a single-choice list.
 * SelectPlaylistClickListener maps the clicked position back to a map entry, stores a playlist
 * song in the matching schedule entry, writes the schedule and closes the activity. A footer
 * button opens an external playlist manager.
 */
package org.pelmezo.alert;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.pelmezo.alert.model.PlaylistMap;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryFinderParams;
import org.pelmezo.alert.model.ScheduleEntryFinderParamsFactory;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.SongFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.view.ToastMaster;

public class PlaylistSelectActivity extends ListActivity {

    private static final String TAG = PlaylistSelectActivity.class.getName();

    /**
     * Filled from the intent extras in onCreate; the click listener uses it to find the schedule
     * and entry, and to decide whether the schedule is written as the default.
     */
    private final ScheduleEntryFinderParams scheduleFinderParams =
            new ScheduleEntryFinderParams();

    /**
     * The list shows values() in iteration order, and the click listener walks entrySet() to the
     * clicked position. The two orders must agree for a click to select the right playlist.
     */
    private PlaylistMap playListMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.selectPlaylist);
        setContentView(R.layout.playlist_select_layout);
        playListMap = new PlaylistMap();
        // Local playlists are added first, then Google Music ones; each call closes the cursor it
        // is given.
        addtoPlaylistMap(extractPlaylists(), getResources().getString(R.string.playlist));
        addtoPlaylistMap(extractPlaylistsGoogleMusic(), "Google Music");

        ListView target = getListView();
        addFooter();
        ScheduleEntryFinderParamsFactory.extractScheduleFinderParams(getIntent().getExtras(),
                                            scheduleFinderParams);

        // With an empty map, the title shows the no-playlist message and no adapter or click
        // listener is installed.
        if (playListMap.size() == 0) {
            ((TextView) findViewById(R.id.playlistTitle))
                    .setText(getResources().getString(R.string.noPlaylistAvailable));

        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_single_choice,
                    playListMap.values().toArray(new String[] {}));

            setListAdapter(adapter);
            target.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            target.setOnItemClickListener(new SelectPlaylistClickListener(this));
        }
    }

    public Cursor extractPlaylists() {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns; addtoPlaylistMap finds the name and id columns by
        // name.
        return getContentResolver().query(uri, null, null, null, null);
    }

    public Cursor extractPlaylistsGoogleMusic() {
        // Any failure, for example when this provider is absent or refuses access, is logged and
        // null is returned. addtoPlaylistMap treats null as no playlists.
        try {
            Uri uri = Uri.parse("content://com.google.android.music.MusicContent/playlists");
            // This provider's name column is called playlist_name rather than MediaStore's NAME,
            // which is why addtoPlaylistMap falls back to searching for it.
            String[] projection = { MediaStore.Audio.Playlists._ID,
                    "playlist_name" };
            return getContentResolver().query(uri, projection, null, null, null);
        }
        catch(Exception e) {
            Log.e(TAG, "Could not retrieve playlist from internal storage.", e);
        }
        return null;
    }

    /**
     * Adds one map entry per cursor row, tagged with the given prefix, and always closes the
     * cursor in finally, so a caller must not use it afterwards.
     */
    public void addtoPlaylistMap(Cursor playlistListCursor, String playlistNamePrefix) {
        try {
            if (playlistListCursor != null && playlistListCursor.moveToFirst()) {
                int nameColumnIndex = playlistListCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                int idColumnIndex = playlistListCursor.getColumnIndex(MediaStore.Audio.Playlists._ID);

                // If NAME is absent, the columns are scanned for playlist_name, ignoring case. If
                // neither is present, the index stays -1.
                if (nameColumnIndex == -1) {
                    for (int i = 0, max = playlistListCursor.getColumnCount(); i < max; i++) {
                        if ("playlist_name".equalsIgnoreCase(playlistListCursor.getColumnName(i))) {
                            nameColumnIndex = i;
                            break;
                        }
                    }
                }

                do {
                    String name = playlistListCursor.getString(nameColumnIndex);
                    int id = playlistListCursor.getInt(idColumnIndex);
                    playListMap.put(id, name, "", String.format("%s", playlistNamePrefix));
                } while (playlistListCursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not add to playlist map.", e);
        } finally {
            if (playlistListCursor != null) {
                playlistListCursor.close();
            }
        }
    }

    private void addFooter() {
        Button managePlaylist = (Button) findViewById(R.id.managePlaylists);
        managePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlaylistActivity();
            }
        });
    }

    private void startPlaylistActivity() {
        try {
            // Asks any installed app that views playlists by this MIME type to open.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/playlist");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("oneshot", false);

            startActivityForResult(intent, 6384);

        } catch(Exception e) {
            // If no app can handle the intent, the error is logged and a message dialog is shown
            // instead.
            Log.e(TAG, "Could not start playlist activity.", e);
            DialogUtil.INSTANCE.displayMessageDialogue(this, R.string.externalPlaylistAppStartFail);
        }
    }

    /**
     * A static nested class holding an explicit activity reference, so it can read the activity's
     * private map and finder params.
     */
    private static final class SelectPlaylistClickListener implements
            AdapterView.OnItemClickListener {

        private final PlaylistSelectActivity activity;

        private SelectPlaylistClickListener(PlaylistSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Counts entries until the counter equals the clicked position; for example, position
            // 2 matches the third entry. Only one entry can match because i only increases.
            int i = 0;
            for (Map.Entry<Integer, String> entry : activity.playListMap.entrySet()) {
                if (position == i++) {
                    Schedule schedule = ScheduleEntryFinderParamsFactory.findSchedule(activity.scheduleFinderParams, activity);
                    if (schedule != null) {
                        ScheduleEntry scheduleEntry =
                                ScheduleEntryFinderParamsFactory.findScheduleEntry(schedule,
                                        activity.scheduleFinderParams);

                        // The entry becomes a PLAYLIST entry with a song built from the playlist
                        // name and id before the whole schedule is saved.
                        scheduleEntry.setType(ScheduleEntryType.PLAYLIST);

                        Song song = SongFactory.createExternalPlaylist(entry.getValue(), entry.getKey(), activity);
                        scheduleEntry.setSong(song);
                        // The isDefaultSchedule flag from the intent extras decides how the
                        // schedule is stored.
                        ActivitySchedulerSingleton.writeCurrentSchedule(schedule, activity.scheduleFinderParams.isDefaultSchedule(), activity);
                        ToastMaster.popAlarmSetToast(activity, activity.getResources().getString(R.string.external_playlist_set) + song.getName());
                        activity.finish();

                    } else {
                        // Without a schedule, a dialog is shown and the activity stays open so the
                        // user can choose again.
                        Log.e(TAG, "Opps, there is no schedule available.");
                        DialogUtil.INSTANCE.displayNoScheduleDialogue(activity);
                    }
                }
            }
        }
    }
}
