/*
 * Shows a fixed list of built-in songs: onCreate sets the song choice layout and builds a raw
 * resource container from the app resources. It then hands the array chosen by extractList to a
 * SongAdapter on the list view.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.RawResourceContainerFactory;
import org.pelmezo.alert.view.SongAdapter;

/** Generic superclass for activities that choose standard songs. */

public class AbstractSongActivity extends Activity {

    @SuppressWarnings("unused")
    private static final String TAG = "org.pelmezo.tc.customsong.AbstractSongActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_choose_layout);
        RawResourceContainer rawResourceContainer = RawResourceContainerFactory
                .createInstance(getResources());
        ListView songList = (ListView) findViewById(R.id.songChooseList);
        songList.setAdapter(new SongAdapter(this, extractList(rawResourceContainer)));
    }

    /**
     * Subclasses override this to show a different list; by default the container's English list
     * is used.
     */
    protected Song[] extractList(RawResourceContainer container) {
        return container.getEnglishList();
    }

}
