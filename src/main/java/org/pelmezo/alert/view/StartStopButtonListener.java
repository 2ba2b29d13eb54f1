/*
 * Handles taps on a row's play toggle. It first unchecks every other play toggle, then stops the
 * shared player and starts a new one for the selected song kind if this toggle is now on, or stops
 * playback with a toast if it is off. The player and the song list live in ScheduleEntryAdapter
 * (its static mediaPlayer and its songs array), so all rows share one player and playing one row
 * stops another.
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.service.PlaylistService;
import org.pelmezo.alert.service.PlaylistServiceImpl;
import org.pelmezo.alert.service.SongPlayService;
import org.pelmezo.alert.service.SongPlayServiceFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.MediaPlayerUtil;
import org.pelmezo.alert.util.StringUtil;

public final class StartStopButtonListener implements View.OnClickListener {

    private final PlaylistService playlistService = new PlaylistServiceImpl();

    /**
     * One folder play service per listener, used only when the chosen song is the folder kind.
     */
    private final SongPlayService musicFolderPlayService =
            SongPlayServiceFactory.createMusicFolderSongPlayService();

    private final ToggleButton startStopMusicButton;

    private final ScheduleEntry scheduleEntry;

    private final Spinner songSpinner;

    private final Activity tcActivity;

    private final ScheduleEntryAdapter scheduleEntryAdapter;

    public StartStopButtonListener(
            final ToggleButton startStopMusicButton,
            final ScheduleEntry scheduleEntry, final Spinner songSpinner,
            final Activity tcActivity, ScheduleEntryAdapter scheduleEntryAdapter) {
        this.startStopMusicButton = startStopMusicButton;
        this.scheduleEntry = scheduleEntry;
        this.songSpinner = songSpinner;
        this.tcActivity = tcActivity;
        this.scheduleEntryAdapter = scheduleEntryAdapter;
    }

    @Override
    public void onClick(View v) {
        // Runs before the state check, so other toggles are unchecked whether this one was turned
        // on or off.
        deactivateToggleButtons(startStopMusicButton);
        Resources res = tcActivity.getResources();
        // By the time onClick runs the click has already flipped the toggle, so checked means the
        // user asked to play.
        if (startStopMusicButton.isChecked()) {
            try {
                // Both branches stop before starting, so a finished player is released the same
                // way as a playing one.
                if (scheduleEntryAdapter.mediaPlayer != null
                        && scheduleEntryAdapter.mediaPlayer.isPlaying()) {
                    stopPlayer();
                    startSong(songSpinner, scheduleEntry, res);
                } else {
                    // One that has ended is released all the same.
                    stopPlayer();
                    startSong(songSpinner, scheduleEntry, res);
                }
            } catch (IllegalStateException illegalStateEx) {
                Log.w(ScheduleEntryAdapter.TAG, "Could not play song.", illegalStateEx);
                MediaPlayerUtil.resetRelease(scheduleEntryAdapter.mediaPlayer);
                startSong(songSpinner, scheduleEntry, res);
            } catch (Exception ex) {
                Log.e(ScheduleEntryAdapter.TAG, "Could not play song.", ex);
                DialogUtil.INSTANCE.alert(
                        tcActivity,
                        res.getString(R.string.song_play_fail));
                scheduleEntryAdapter.mediaPlayer.release();
            }
        } else {
            // stop mediaPlayer
            ToastMaster.popAlarmSetToast(
                    scheduleEntryAdapter.getContext(),
                    res.getText(R.string.stopped_player).toString());
            stopPlayer();
        }
    }

    private void deactivateToggleButtons(ToggleButton active) {
        for (ToggleButton disable : scheduleEntryAdapter.toggleButtonSet) {
            if (!active.equals(disable)) {
                disable.setChecked(false);
            }
        }
    }

    private void startSong(final Spinner songSpinner, final ScheduleEntry entry,
                           final Resources res) {
        try {
            Song song = entry.getSong();
            // The spinner's selection wins when present. Otherwise, for display rows with a null
            // spinner, the entry's own song is used.
            Song selectedItem = (songSpinner != null && songSpinner.getSelectedItem() != null)
                    ? (Song) songSpinner.getSelectedItem()
                    : song;
            int resourceId = selectedItem.getResId();
            switch (resourceId) {
                case Song.RANDOM_SONG:
                    handleRandomPlay();
                    ToastMaster.popAlarmSetToast(scheduleEntryAdapter.getContext(),
                            res.getText(R.string.playing_random).toString());
                    break;
                case Song.EXTERNAL_SONG_ID:
                    // The external kinds use the entry's song, which carries the path, rather than
                    // the spinner item.
                    processExternalSong(song);
                    break;
                case Song.EXTERNAL_FOLDER_ID:
                    scheduleEntryAdapter.mediaPlayer =
                            musicFolderPlayService.processSong(song, res, tcActivity);
                    break;
                case Song.EXTERNAL_PLAY_LIST_ID:
                    processExternalPlaylist(res, song);
                    // Returns before the start() below; the playlist service is given the player
                    // and drives it itself.
                    return;
                default:
                    processNormalActivity(res, selectedItem, resourceId);
                    break;
            }
            // MediaPlayer.create returns null when it cannot create a player, so start is skipped
            // then.
            if (scheduleEntryAdapter.mediaPlayer != null) {
                scheduleEntryAdapter.mediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Could not start media player.", e);
        }
    }

    private void processNormalActivity(
            final Resources res, final Song song, int songResourceId) {
        // create builds and prepares a player from the bundled raw resource whose id is the song's
        // resource id.
        scheduleEntryAdapter.mediaPlayer = MediaPlayer.create(this.tcActivity, songResourceId);
        String msg = res.getText(R.string.started_player).toString() + " " + song.getName();
        ToastMaster.popAlarmSetToast(scheduleEntryAdapter.getContext(), msg);
    }

    private void processExternalPlaylist(final Resources res, final Song song) {
        // A new, unprepared player is handed to the playlist service together with the playlist
        // id.
        scheduleEntryAdapter.mediaPlayer = new MediaPlayer();
        playlistService.playRandomList(
                song.getPlaylistId(), this.tcActivity, scheduleEntryAdapter.mediaPlayer);
        ToastMaster.popAlarmSetToast(
                scheduleEntryAdapter.getContext(),
                res.getText(R.string.playing_random).toString());
    }

    private void processExternalSong(Song song) {
        // A null song gives a null path. The player is requested either way, and an empty path
        // also shows an unavailable toast.
        String songPath = song == null ? null : song.getPath();
        scheduleEntryAdapter.mediaPlayer = MediaPlayerUtil.INSTANCE.createExternalMediaPlayer(
                songPath, this.tcActivity);
        if (StringUtil.isEmpty(songPath)) {
            ToastMaster.popAlarmSetToast(
                    tcActivity,
                    tcActivity.getResources()
                            .getString(R.string.external_song_unavailable));
        }

    }

    private void handleRandomPlay() {
        List<Song> songList = new ArrayList<>();
        // Placeholder entries -102, -101, -100 and the random option are skipped. An empty result
        // makes nextInt throw, which startSong catches and logs.
        for (Song s : scheduleEntryAdapter.songs) {
            switch (s.getResId()) {
                case Song.EXTERNAL_FOLDER_ID:
                case Song.EXTERNAL_PLAY_LIST_ID:
                case Song.RANDOM_SONG:
                case Song.EXTERNAL_SONG_ID:
                    break;
                default:
                    songList.add(s);
            }
        }
        Random r = new Random();
        // With three usable songs, nextInt(3) picks index 0, 1 or 2, each equally likely.
        int i1 = r.nextInt(songList.size());
        scheduleEntryAdapter.mediaPlayer = MediaPlayer.create(tcActivity, songList.get(i1).getResId());
    }

    private void stopPlayer() {
        // The field is not cleared after stopping; a failed stop is logged so the following start
        // still runs.
        if (scheduleEntryAdapter.mediaPlayer != null) {
            try {
                MediaPlayerUtil.stop(scheduleEntryAdapter.mediaPlayer);
            } catch (Exception e) {
                Log.e(ScheduleEntryAdapter.TAG, "Could not stop player.", e);
            }
        }
    }

}
