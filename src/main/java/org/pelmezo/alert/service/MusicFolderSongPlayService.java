/*
 * Picks one random music file from the folder named by a song's path and returns a MediaPlayer for
 * it. When the folder is missing or holds no accepted file, it shows a toast and returns null
 * instead.
 */
package org.pelmezo.alert.service;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileFilter;
import java.util.Random;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.util.MediaPlayerUtil;
import org.pelmezo.alert.view.ToastMaster;

/**
 * Plays songs from the external file system.
 *
 */
public class MusicFolderSongPlayService implements SongPlayService {

    /**
     * Accepts only regular, non-hidden files with a music extension, so subfolders are not
     * searched.
     */
    private final FileFilter musicFileFilter = FileFilterFactory.createFileFilter(FileFilterFactory.MUSIC_FILE_FILTER);

    @Override
    public MediaPlayer processSong(final Song song, final Resources resources, final Context context) {

        MediaPlayer mp = null;

        final String path = song.getPath();
        final File musicDir = new File(path);
        if (!musicDir.exists()) {
            ToastMaster.popAlarmSetToast(
                    context,
                    String.format(resources.getText(R.string.external_folder_missing).toString(),
                            path));
        } else {
            final Random randomGenerator = new Random();
            // listFiles returns null when the path is not a directory or cannot be read, and that
            // case is handled like an empty folder.
            final File[] listFiles = musicDir.listFiles(musicFileFilter);

            if (listFiles != null && listFiles.length > 0) {
                // nextInt(length) gives an index from 0 to length - 1, e.g. 0 to 2 for three
                // files.
                final File musicFile = listFiles[randomGenerator.nextInt(listFiles.length)];
                mp = MediaPlayerUtil.INSTANCE.createExternalMediaPlayer(musicFile.getAbsolutePath(), context);
            } else {
                ToastMaster.popAlarmSetToast(context,
                        resources.getString(R.string.external_song_unavailable));
            }

        }

        return mp;
    }
}
