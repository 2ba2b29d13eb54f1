/*
 * Gives the base song activity the instrumental songs from the raw resource container as the list
 * to show.
 */
package org.pelmezo.alert;

import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Song;

public class MusicActivity extends AbstractSongActivity {

    @Override
    protected Song[] extractList(RawResourceContainer rawResourceContainer) {
        return rawResourceContainer.getInstrumentalList();
    }
}
