/*
 * Shows the scheduler's runtime state: the previous song and its time, the next song with its type
 * and time, and the build time. activateLayout reads a RuntimeInfo from ActivitySchedulerSingleton
 * and fills the song views, using getTimeString for the times; displayBuildInfo then fills the
 * build time view. If no RuntimeInfo is available, only the build time is set.
 */
package org.pelmezo.alert;

import android.widget.TextView;

import java.util.Calendar;

import org.pelmezo.alert.model.RuntimeInfo;
import org.pelmezo.alert.model.Song;

public class LogActivity extends AbstractTcSecondaryActivity {

    /**
     * Takes one Calendar argument and prints its hour of day (0-23) and minute, each as two
     * digits, for example 07:05.
     */
    private static final String MIN_FORMAT = "%1$tH:%1$tM";

    @Override
    protected void activateLayout() {
        setContentView(R.layout.tc_log_info);

        RuntimeInfo runtimeInfo = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this).getRuntimeInfo();
        // With no runtime info, the four song and time views are left as the layout defines them.
        if (runtimeInfo != null) {
            Song song = runtimeInfo.getPreviousSong();
            String songName = song != null ? song.getName() : "";
            ((TextView) findViewById(R.id.previousSong)).setText(songName);
            String previousTime = getTimeString(runtimeInfo.getPreviousSongTime());
            ((TextView) findViewById(R.id.previousTime)).setText(previousTime);

            Song nextSong = runtimeInfo.getNextSong();
            String nextSongName = "";
            if (nextSong != null) {
                nextSongName = String.format("%s (%s)", nextSong.getName(), runtimeInfo.getNextType());
            }
            ((TextView) findViewById(R.id.nextSong)).setText(nextSongName);

            String nextTime = getTimeString(runtimeInfo.getNextSongTime());
            ((TextView) findViewById(R.id.nextTime)).setText(nextTime);
        }
        displayBuildInfo();
    }

    private String getTimeString(Calendar c) {
        // A null calendar gives an empty string, so the view shows nothing rather than failing.
        return c != null ? String.format(MIN_FORMAT, c) : "";
    }

    private void displayBuildInfo() {
        ActivitySchedulerSingleton scheduler = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this);
        String buildTime = scheduler.getBuildTime();

        TextView buildTimeView = (TextView) findViewById(R.id.buildTimeText);
        buildTimeView.setText(buildTime);
    }

}
