/*
 * Shows songs as rows with a capitalized title and a radio button. Tapping the radio asks for
 * confirmation: OK starts the custom schedule screen for that song's resource id, and Cancel
 * unchecks the radio again.
 */
package org.pelmezo.alert.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.util.StringUtil;

public class SongAdapter extends ArrayAdapter<Song> {
    private final Activity activity;
    private final Song[] songs;

    public SongAdapter(Activity activity, Song[] songs) {
        super(activity, R.layout.song_choose_row_layout, songs);
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public View getView(final int position, final View recycledView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.song_choose_row_layout, parent, false);
        TextView titleTextView = (TextView) rowView.findViewById(R.id.songChooseTitle);
        final RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.songChooseRadio);
        String title = songs[position].getName();
        // The capitalized name is used both for the row title and inside the confirmation message.
        final String songName = StringUtil.capitalize(title);
        titleTextView.setText(songName);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Resources res = activity.getResources();
                Runnable doCreate = new Runnable() {
                    @Override
                    public void run() {
                        // The song is looked up by position when OK is pressed, and only its
                        // resource id goes into the intent.
                        Intent intent = IntentFactory.createCustomScheduleIntent(songs[position].getResId());
                        activity.startActivity(intent);
                    }
                };
                Runnable unselect = new Runnable() {
                    @Override
                    public void run() {
                        // Declining unchecks the radio so the row does not stay selected without a
                        // schedule being created.
                        radioButton.setChecked(false);
                    }
                };
                String confirmMessage = res.getString(R.string.sure_to_include_song_msg, songName);
                DialogUtil.INSTANCE.okCancel(activity, res.getString(R.string.are_you_sure),
                        confirmMessage, res.getString(R.string.ok),
                        res.getString(R.string.cancel), doCreate, unselect);
            }
        });
        return rowView;
    }
}
