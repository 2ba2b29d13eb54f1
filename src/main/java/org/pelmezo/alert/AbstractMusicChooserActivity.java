/*
 * Stores an audio file picked in the inherited chooser on one schedule entry.
 * fillScheduleFinderParametersAndMimeType reads the launching intent's extras into mimeType and
 * the shared scheduleFinderParams. When a file is chosen, onFileSelect uses those params to find
 * the schedule and its entry. It stores on that entry the Song built by the subclass and
 * scheduleEntryType, writes the schedule back and shows a toast with successMessage. The activity
 * finishes after every selection, whether or not anything was saved.
 */
package org.pelmezo.alert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleEntryFinderParams;
import org.pelmezo.alert.model.ScheduleEntryFinderParamsFactory;
import org.pelmezo.alert.model.ScheduleEntryType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.service.FileFilterFactory;
import org.pelmezo.alert.util.DialogUtil;
import org.pelmezo.alert.view.ToastMaster;

/**
 * Base activity for choosing a music file for a schedule entry.
 */
public abstract class AbstractMusicChooserActivity extends SimpleFileChooserActivity {
    private static final String TAG = "MusicChooserActivity";
    public static final String DEFAULT_MIME_TYPE = "audio/mpeg";
    public static final String MIME_TYPE = "mimeType";
    /**
     * Final and filled in place by the factory, so it keeps whatever the last intent supplied.
     */
    protected final ScheduleEntryFinderParams scheduleFinderParams = new ScheduleEntryFinderParams();
    String mimeType = DEFAULT_MIME_TYPE;
    protected ScheduleEntryType scheduleEntryType;
    protected String successMessage;

    /**
     * Applies FileFilterFactory's music filter to the inherited chooser.
     */
    void setMusicFilter() {
        setFileFilter(FileFilterFactory.MUSIC_FILE_FILTER);
    }

    void fillScheduleFinderParametersAndMimeType(Intent pIntent) {
        Bundle bundle = pIntent.getExtras();
        // Reset first so an intent without extras does not keep an earlier MIME type.
        mimeType = DEFAULT_MIME_TYPE;
        if (bundle != null) {
            // A missing mimeType extra falls back to audio/mpeg.
            mimeType = bundle.getString(MIME_TYPE, DEFAULT_MIME_TYPE);
            ScheduleEntryFinderParamsFactory.extractScheduleFinderParams(bundle, scheduleFinderParams);
        }
    }

    @Override
    protected void onFileSelect(File file) {
        Log.d(TAG, "File path: " + file);
        // A null or missing file saves nothing but still reaches finish below.
        if (file != null && file.exists()) {
            Schedule schedule = ScheduleEntryFinderParamsFactory.findSchedule(scheduleFinderParams, this);
            if (schedule != null) {
                ScheduleEntry scheduleEntry = ScheduleEntryFinderParamsFactory.findScheduleEntry(schedule, scheduleFinderParams);
                Song song = createSong(file);
                scheduleEntry.setSong(song);
                scheduleEntry.setType(scheduleEntryType);

                // The params' isDefaultSchedule value becomes the userDef flag that
                // writeCurrentSchedule passes to the serializer with the user preferences.
                ActivitySchedulerSingleton.writeCurrentSchedule(schedule, scheduleFinderParams.isDefaultSchedule(), this);
                toastSelectedFile(song);
            } else {
                Log.e(TAG, "Opps, there is no schedule available.");
                DialogUtil.INSTANCE.displayNoScheduleDialogue(this);
            }
        }
        // Runs on every path, including no file or no schedule, so the chooser closes after one
        // selection.
        finish();
    }

    protected abstract Song createSong(File file);

    protected void toastSelectedFile(Song song) {
        // The song name is appended directly to successMessage, so any separator must be part of
        // that message. If successMessage was never set, the text starts with "null".
        ToastMaster.popAlarmSetToast(this, this.successMessage + song.getName());
    }
}
