/*
 * Builds one RawResourceContainer by reflecting over the int fields of R.raw and sorting each raw
 * resource by the prefix of its entry name. Song resources are wrapped through SongFactory with a
 * readable name made by normalize, and image resources are stored by their id. The container is
 * cached in a static field, and the synchronized createInstance fills it on its first call only.
 */
package org.pelmezo.alert.model.factory;

import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Song;

/**
 * Creates a RawResourceContainer.
 */
public class RawResourceContainerFactory {

    /**
     * Matches one lowercase letter and an underscore at the very start of a name, the song
     * prefixes handled below.
     */
    private static final Pattern REMOVE_START = Pattern.compile("^[a-z]\\_");

    private static final String TAG = "RawResourceContainerFa";

    private static final String ENGLISH_MUSIC_PREFIX = "e_";

    /**
     * Shared cache: null until the first createInstance call, after which every call returns this
     * same object.
     */
    private static RawResourceContainer resourceContainer = null;

    /**
     * Retrieves all the resources present in the R.raw.xxx class.
     */
    public synchronized static RawResourceContainer createInstance(Resources resources) {
        // Only the first call scans; later calls ignore their Resources argument and return the
        // cached container.
        if (resourceContainer == null) {
            Field[] fields = R.raw.class.getFields();
            resourceContainer = new RawResourceContainer();
            for (Field field : fields) {
                try {
                    // R.raw fields are static ints, so the null instance reads the resource id.
                    int raw = field.getInt(null);
                    String name = resources.getResourceEntryName(raw);
                    // The prefix of the resource name tells its kind
                    if (name.startsWith(ENGLISH_MUSIC_PREFIX)) {
                        Song e = SongFactory.createResourceSong(normalize(name), raw);
                        resourceContainer.addInstrumental(e);
                    } else if (name.startsWith("h_")) {
                        Song h = SongFactory.createResourceSong(normalize(name), raw);
                        resourceContainer.addHindi(h);
                    } else if (name.startsWith("s_")) {
                        Song s = SongFactory.createResourceSong(normalize(name), raw);
                        resourceContainer.addEnglish(s);
                    } else if (name.startsWith("ai_")) {
                        resourceContainer.addAlertImage(raw);
                    }
                } catch (Exception e) {
                    // A failure on one field is logged and the loop goes on with the next one, so
                    // the container may hold only part of the resources.
                    Log.e(TAG, "Could not get the list with the raw resources.", e);
                }
            }
        }
        return resourceContainer;
    }

    /**
     * Maps an name of a raw resource to a user friendly name.
     */
    public static String normalize(String name) {
        // Strips the leading letter prefix, then turns every underscore into a space, e.g.
        // "e_morning_song" becomes "morning song"; names without such a prefix only get their
        // underscores replaced.
        return REMOVE_START.matcher(name).replaceFirst("").replace("_", " ");
    }
    
}
