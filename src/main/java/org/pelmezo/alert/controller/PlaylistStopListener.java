/*
 * Stop handling for the playlist screen: it reuses StopListener's stop sequence, but marks the
 * alarm inactive in user preferences and stops the player owned by the playlist activity instead
 * of the shared one.
 */
package org.pelmezo.alert.controller;

import android.media.MediaPlayer;

import org.pelmezo.alert.PlaylistActivity;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.util.MediaPlayerUtil;

public class PlaylistStopListener extends StopListener{
	private final UserPreferences userPrefs;

	public PlaylistStopListener(PlaylistActivity alertActivity) {
		super(alertActivity);
		userPrefs  = UserPreferences.getUserPreferences(alertActivity);
	}

	@Override
	public void stopPlayer() {
		final MediaPlayer mp = ((PlaylistActivity)alertActivity).getMp();
		userPrefs.setAlarmActive(false);

		MediaPlayerUtil.stop(mp);
	}
}
