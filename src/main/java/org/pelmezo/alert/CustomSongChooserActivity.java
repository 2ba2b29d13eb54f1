/*
 * Shows a tabbed song chooser whose tabs each host an activity. The Hindi and English tabs appear
 * only when their boolean resources are true, and the instrumental tab is always added last;
 * createTab uses each label as both tab tag and indicator.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class CustomSongChooserActivity extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_song_choose);

		TabHost tabHost = getTabHost();
		Resources res = getResources();

		if (res.getBoolean(R.bool.use_hindi)) {
			tabHost.addTab(createTab(tabHost,
					res.getString(R.string.hindi),
					HindiSongActivity.class));
		}
		
		
		
		if (res.getBoolean(R.bool.use_en)) {
			tabHost.addTab(createTab(tabHost,
					res.getString(R.string.english),
					EnglishSongActivity.class));
		}

		tabHost.addTab(createTab(tabHost,
				res.getString(R.string.instrumental),
				MusicActivity.class));
	}

	private TabSpec createTab(TabHost tabHost, String label,
			Class<? extends Activity> activityClass) {
		// The label doubles as the tab tag.
		TabSpec spec = tabHost.newTabSpec(label);
		spec.setIndicator(label);

		Intent intent = new Intent(this, activityClass);
		spec.setContent(intent);
		return spec;
	}

}
