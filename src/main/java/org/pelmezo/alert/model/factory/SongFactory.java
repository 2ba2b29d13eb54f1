package org.pelmezo.alert.model.factory;

import android.content.Context;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Song;

/**
 * Creates specific type of songs, for example a random song.
 * 
 * @see Song
 */
public class SongFactory {

    private static final String RANDOMLABEL = "Random";

    private static final String EXTERNAL_SONG_LABEL = "External Song";

    private static final String EXTERNAL_FOLDER_LABEL = "External Folder";
    
    /**
     * Creates a random TC song.
     */
    public static Song createRandomSong() {
        // Label and id are constant, so every random song has the same label and id.
        // getRandomLabel returns this same label.
        return new Song(RANDOMLABEL, Song.RANDOM_SONG);
    }

    /**
     * Creates a song to select external files.
     */
    public static Song createExternalSong() {
        return new Song(EXTERNAL_SONG_LABEL, "");
    }

    /**
     * Creates a song to select external directories.
     */
    public static Song createExternalFolder() {
        return new Song(EXTERNAL_FOLDER_LABEL, Song.EXTERNAL_FOLDER_ID);
    }

    public static Song createExternalPlaylist(String name, int id, Context context) {
        // Every external playlist gets the same description from the string resources, and only
        // the name and id vary.
        String externalPlaylistDesc = context.getResources().getString(R.string.externalPlaylistDesc);
        return new Song(name, externalPlaylistDesc, id);
    }
    
    /**
     * Creates an external song for a certain path.
     */
    public static Song createExternalSong(String label, String path) {
        return new Song(label, path);
    }
    
    /**
     * Creates a resource song, could be somewhere in the R.raw.xx class.
     */
    public static Song createResourceSong(String label, int resourceId) {
        // Resource songs store the raw resource id. RawResourceContainerFactory passes normalized
        // entry names as labels.
        return new Song(label, resourceId);
    }

    /**
     * @return the random label for this object
     */
    public static String getRandomLabel() {
        return RANDOMLABEL;
    }
    
}
