package org.pelmezo.alert.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Creates and ends media players.
 */
public enum MediaPlayerUtil {

    INSTANCE;

    private static final String TAG = "MediaPlayerUtil";

    /**
     * Stops and releases; null is ignored, and an already released player does not throw.
     */
    public static void stop(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Player already released.", e);
        }
    }

    public static void resetRelease(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Player already released.", e);
        }
    }

    /**
     * A prepared player on the file at path. An empty path, or a file that cannot be read, still
     * gives a player, one without a data source.
     */
    public MediaPlayer createExternalMediaPlayer(String path, Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (!StringUtil.isEmpty(path)) {
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e(TAG, "Could not open " + path, e);
            }
        }
        return mediaPlayer;
    }
}
