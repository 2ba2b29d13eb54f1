/*
 * Tab activity whose song list is the container's Hindi list.
 */
package org.pelmezo.alert;

import org.pelmezo.alert.model.RawResourceContainer;
import org.pelmezo.alert.model.Song;

public class HindiSongActivity extends AbstractSongActivity {
	
	@Override
	protected Song[] extractList(RawResourceContainer resContainer) {
		return resContainer.getHindiList();
	}

}
