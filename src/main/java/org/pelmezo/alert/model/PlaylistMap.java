/*
 * Insertion-ordered map from resource id to a display label.
 */
package org.pelmezo.alert.model;

import java.util.LinkedHashMap;

public class PlaylistMap extends LinkedHashMap<Integer, String> {

    private static final long serialVersionUID = 1L;

    public String put(Integer resId, String songName, String prefix, String postfix) {
        // Trim drops the space a blank prefix leaves at the start.
        String value = String.format("%s %s (%s)", prefix, songName, postfix);
        return super.put(resId, value.trim());
    }
}
