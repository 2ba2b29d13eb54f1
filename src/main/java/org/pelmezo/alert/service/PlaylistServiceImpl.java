/*
 * Plays one randomly chosen track from a playlist into a caller-supplied MediaPlayer. It first
 * queries the MediaStore playlist members and, if rows come back, plays the chosen file path. If
 * none come back, it falls back to a second content provider keyed by the same playlist id and
 * plays the track whose source id it finds. Failures are logged, not thrown, so the player may be
 * left unstarted.
 */
package org.pelmezo.alert.service;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Random;

import org.pelmezo.alert.PlaylistActivity;

/**
 * Manages plays a Playlist RANDOM
 *
 */
public class PlaylistServiceImpl implements PlaylistService {

    private static final String TAG = PlaylistServiceImpl.class.getName();

    @Override
    @SuppressWarnings("deprecation") //Use Loader not activityquery
    public void playRandomList(final int pid, final Activity activity, final MediaPlayer mp) {
        Log.e(TAG, "playlist id: " + pid);

        String[] projection = new String[] { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA
                                           };

        // A managed query's cursor is tied to the activity's lifecycle, so it is not closed here.
        Cursor c = activity.managedQuery(MediaStore.Audio.Playlists.Members.getContentUri("external", pid), 
                projection, null, null, null);
        String songTitle = null;
        if (c != null) {
            int songCount = c.getCount();

            if (songCount > 0) {
                Log.e(TAG, "count : " + songCount);
                c.moveToPosition(selectRandomSongIndex(songCount));
                // Column 4 is MediaStore DATA, the file path, which playMusic hands to
                // setDataSource.
                songTitle = c.getString(4);
                playMusic(songTitle, mp);
            } else {
            	playFromGoogleMusic(pid, activity, mp);
            }
        } else {
            Log.e(PlaylistActivity.TAG, "Could not find songs from Playlist.");
        }
    }

    /**
     * uses the SourceId of a Playlist row to find the corresponding media in Google Music.
     * @param pid playlist id
     * @param activity in question
     * @param mp player to be used
     */
	private void playFromGoogleMusic(final int pid, final Activity activity, final MediaPlayer mp) {
		String[] playlistScope = { "SourceId", "title", "_id" };

		// here is the URI needed
		Uri playlistItemUri = Uri.parse("content://com.google.android.music.MusicContent/playlists/"
		        + pid + "/members");
		
		// This cursor is not managed, so each path out of the method closes it.
		Cursor cursor = activity.getContentResolver().query(playlistItemUri, playlistScope, null, null, null);

		if (cursor == null || cursor.getCount() == 0) {
		    // empty list!
		    Log.e(TAG, "Sorry, no music in Google playlist.");
		    if (cursor != null) {
		        cursor.close();
		    }
		    return;
		}
		int songCount = cursor.getCount();

		cursor.moveToPosition(selectRandomSongIndex(songCount));
		int idColumnIndex = cursor.getColumnIndex("SourceId");
		// The other overload reads the SourceId value as a media id in the external audio store.
		long sourceId = cursor.getLong(idColumnIndex);
		cursor.close();
		playFromGoogleMusic(activity, mp, sourceId);
	}

	//The source_ID is the parameter needed for playback
	public void playFromGoogleMusic(final Activity activity, final MediaPlayer mp, long sourceId) {
		try {
			// A source id of 0 or less is skipped without touching the player.
			if (sourceId > 0) {
				Uri fileUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sourceId);
				// The player must be idle for setDataSource to succeed; otherwise the exception is
				// caught and logged.
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(activity, fileUri);
				mp.prepare();
				mp.start();					
			}
		} catch (Exception ex) {
		    Log.e(PlaylistActivity.TAG, "Could not play music from play list. Google Music.", ex);
		}
	}

    public int selectRandomSongIndex(final int songCount) {
    	// Returns 0 to songCount - 1; songCount must be positive, which both callers check first.
    	return new Random().nextInt(songCount);
    }

	public void playMusic(final String theSong, final MediaPlayer mp) {
		if (theSong == null) {
			return;
		}
		try {

		    mp.setDataSource(theSong);
		    mp.prepare();
		    mp.start();
		} catch (Exception ex) {
		    Log.e(PlaylistActivity.TAG, "Could not play music from play list", ex);
		}
	}
}
