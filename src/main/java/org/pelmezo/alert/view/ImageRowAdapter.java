/*
 * List adapter that shows one row per image of a schedule, with each row labelled by the resource
 * entry name of its image id. With no schedule it shows only the first default image. Rows are
 * inflated fresh on each call.
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;

public class ImageRowAdapter extends ArrayAdapter<Integer> {

    private final Activity activity;
    private final Schedule schedule;
    private final Integer[] images;

    public ImageRowAdapter(final Activity activity, Schedule schedule) {
        // The base adapter gets the item list that sets the row count; the same ids are kept in
        // images for the labels.
        super(activity,
            R.layout.image_row_layout, schedule == null ? new Integer[]{Schedule.DEFAULT_IMG_LIST[0]} : schedule.getImageObjArray());
        this.schedule = schedule;
        this.activity = activity;

        // getView reads images, not the base adapter's items, so this array must have the same
        // length as the list passed to super.
        final int[] imageArray = schedule == null ? new int[]{Schedule.DEFAULT_IMG_LIST[0]} : schedule.getImageArray();
        images = new Integer[imageArray.length];

        // Converts int to Integer
        for (int i = 0, count = imageArray.length; i < count; i++)
            images[i] = imageArray[i];
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater inflater =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so a new row is inflated for every position.
        final View rowView = inflater.inflate(R.layout.image_row_layout, parent, false);
        final TextView textView = (TextView) rowView.findViewById(R.id.imageNameRow);
        // getResourceEntryName returns only the name part of the resource id and throws
        // Resources.NotFoundException if the id is not a valid resource.
        textView.setText(activity.getResources().getResourceEntryName(images[position]));
        return rowView;
    }
}
