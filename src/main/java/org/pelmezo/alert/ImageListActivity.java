/*
 * Reads a schedule type from the launching intent and, when one is found, lists that type's
 * schedule images through ImageRowAdapter; with a null type no layout is set at all.
 */
package org.pelmezo.alert;

import android.widget.ListView;

import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.view.ImageRowAdapter;

public class ImageListActivity extends AbstractEditActivity {

	private ScheduleType scheduleType;

	@Override
	protected void activateLayout() {
		
		ScheduleType type = ScheduleType.valueOf(getIntent());

		if (type != null) {

			setContentView(R.layout.images_list_layout);


			final ListView listView = (ListView) findViewById(R.id.imagesListView);


			// The schedule comes from an iterator the type creates for this activity.
			Schedule schedule = type.createIterator(this).getSchedule();

			listView.setAdapter(new ImageRowAdapter(this, schedule));
		}


	}

}
