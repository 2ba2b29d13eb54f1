/*
 * Declares one operation that produces a MediaPlayer for a Song, given app resources and a
 * context.
 */
package org.pelmezo.alert.service;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import org.pelmezo.alert.model.Song;

/**
 * Manages playing of a song.
 *
 */
public interface SongPlayService {

    MediaPlayer processSong(Song song, Resources resources, Context context);

}
