/*
 * Hands every caller one shared folder-based song player, created once when the class loads.
 */
package org.pelmezo.alert.service;

/**
 * Creates the {@link SongPlayService}
 *
 */
public class SongPlayServiceFactory {

    private static final MusicFolderSongPlayService MUSIC_FOLDER_SONG_PLAYSERVICE =
            new MusicFolderSongPlayService();

    public static SongPlayService createMusicFolderSongPlayService() {
        return MUSIC_FOLDER_SONG_PLAYSERVICE;
    }
}
