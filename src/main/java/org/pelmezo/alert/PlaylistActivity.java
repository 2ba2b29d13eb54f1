/*
 * Plays a random list for the playlist id passed in the launching intent, and keeps the alarm
 * screen up while it plays. onCreate starts playback on the activity's own MediaPlayer through
 * PlaylistService. When playback completes, the listener clears the alarm-active preference,
 * switches to the main layout and stops the player. activateAlarmLayout checks the same player and
 * preference to choose between the alarm view and the main layout. The stop button is handled by
 * PlaylistStopListener, which can reach the player through getMp.
 */
package org.pelmezo.alert;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;

import org.pelmezo.alert.controller.PlaylistStopListener;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.service.PlaylistService;
import org.pelmezo.alert.service.PlaylistServiceImpl;
import org.pelmezo.alert.util.MediaPlayerUtil;

public class PlaylistActivity extends AlertActivity {

    public static final String TAG = PlaylistActivity.class.getName();
    public static final String PLAYLIST_ID_PARAM = "playlistId";

    /**
     * One player per activity instance, shared by the service, the completion listener, isPlaying
     * and getMp.
     */
    private final MediaPlayer mp = new MediaPlayer();
    private final PlaylistService playlistService = new PlaylistServiceImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // If the extras lack this key, getInt returns 0.
        int playlistId = bundle.getInt(PLAYLIST_ID_PARAM);
        playlistService.playRandomList(playlistId, this, mp);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finishMp(mediaPlayer);
            }

            private void finishMp(MediaPlayer mediaPlayer) {
                UserPreferences userPreferences = UserPreferences.getUserPreferences(PlaylistActivity.this);
                userPreferences.setAlarmActive(false);

                ActivitySchedulerSingleton.getActivitySchedulerSingleton(PlaylistActivity.this)
                                          .activateMainLayout(PlaylistActivity.this);
                MediaPlayerUtil.stop(mediaPlayer);
            }
        });
    }

    @Override
    protected void activateAlarmLayout() {
        UserPreferences userPreferences = UserPreferences.getUserPreferences(this);
        // The main layout is restored only when nothing plays and the alarm is not flagged active.
        // Otherwise the alarm image and text are shown and the flag is set, so a later call still
        // keeps the alarm view even after the player stops.
        if (!isPlaying(mp) && !userPreferences.isAlarmActive()) {
            ActivitySchedulerSingleton.getActivitySchedulerSingleton(PlaylistActivity.this).activateMainLayout(this);
            userPreferences.setAlarmActive(false);
        }
        else {
            activateImageAndText();
            userPreferences.setAlarmActive(true);
        }
    }

    private boolean isPlaying(MediaPlayer mp) {
        try {
            return mp.isPlaying();

        } catch(IllegalStateException e) {
            return false;
        }
    }

    @Override
    protected void addStopListener(Button stopButton) {
        stopButton.setOnClickListener(new PlaylistStopListener(this));
    }

    public MediaPlayer getMp() {
        return mp;
    }
}
