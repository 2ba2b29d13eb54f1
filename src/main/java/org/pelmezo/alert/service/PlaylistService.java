package org.pelmezo.alert.service;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Manages plays a Playlist RANDOM
 *
 */
public interface PlaylistService {

    /**
     * pid is a MediaStore playlist id. mp must still accept a data source, so it must be new or
     * reset.
     */
    public void playRandomList(int pid, Activity activity, MediaPlayer mp);
}
