/*
 * Lets the user pick an external audio file and stores it as an external-type song. onCreate sets
 * the entry type, success message and music filter before the parent's onCreate runs. The chooser
 * opens only for the accepted action. Errors, cancels and storage disconnects just log and close
 * the activity.
 */
package org.pelmezo.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.SongFactory;

/**
 * Handle external song selection
 * 
 */
public class SongChooserActivity extends AbstractMusicChooserActivity {
    private static final String TAG = "SongChooserActivity";
    public static final String ACCEPTED_INTENT_ACTION = "songChooseAction";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        scheduleEntryType = ScheduleEntryType.EXTERNAL;
        successMessage = getResources().getString(R.string.external_song_set);

        setMusicFilter();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With any other action, no chooser opens and the activity stays open.
        if (SongChooserActivity.ACCEPTED_INTENT_ACTION.equals(intent.getAction())) {
            fillScheduleFinderParametersAndMimeType(intent);

            showFileChooser(getResources().getString(R.string.external_song_select), mimeType);
        }

    }

    @Override
    protected void onFileError(Exception e) {
        Log.e(TAG, "File select error", e);
        finish();
    }

    @Override
    protected void onFileSelectCancel() {
        Log.d(TAG, "File selections canceled");
        finish();
    }

    @Override
    protected void onFileDisconnect() {
        Log.d(TAG, "External storage disconneted");
        finish();
    }

    @NonNull
    @Override
    protected Song createSong(File file) {
        // The song takes the file's bare name as its title and the absolute path as its location.
        return SongFactory.createExternalSong(file.getName(), file.getAbsolutePath());
    }

}
