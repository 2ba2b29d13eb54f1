/*
 * Checks that SettingsActivity saves each control as soon as it changes. The fade toggle shows its
 * table and sets the flag, and the clip, fading and alarm-type spinners write times and type to
 * preferences. The boot toggle clears its flag, and the volume bar sets the music stream volume.
 * The Before and After methods switch Robolectric's real spinner selection on for every test and
 * clear that system property afterwards, so other test classes keep the default behaviour.
 */
package org.pelmezo.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelmezo.alert.model.AlarmType;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestSupport {

    /**
     * Robolectric's spinner calls the selection listener inside setSelection, which recurses when
     * the listener selects again; as on a device, the listener is to hear of a changed selection
     * after the next layout.
     */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void eachSettingIsSaved() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View table = settings.findViewById(R.id.table_fading);
        // The fade table starts hidden, and clicking the toggle shows it.
        assertEquals(View.GONE, table.getVisibility());
        settings.findViewById(R.id.spinnerToggleButton).performClick();
        assertEquals(View.VISIBLE, table.getVisibility());
        assertTrue(prefs().isFadeoutFlag());

        Spinner clip = settings.findViewById(R.id.clipSpinner);
        // Clip choices run from 10 at the top to 180 at the end; position 20 is expected to be
        // saved as a fade-out time of 30.
        assertEquals(10, clip.getItemAtPosition(0));
        assertEquals(180, clip.getItemAtPosition(clip.getCount() - 1));
        clip.setSelection(20);
        Spinner fading = settings.findViewById(R.id.spinner_fading_time);
        // The fading spinner has 20 choices, and position 4 is saved as 5.
        assertEquals(20, fading.getCount());
        fading.setSelection(4);
        ((Spinner) settings.findViewById(R.id.alarmTypeSpinner)).setSelection(1);
        // With real spinner selection, listeners only hear of the new choices after this point, so
        // preferences are read after it.
        idle();
        assertEquals(30, prefs().getFadeoutTime());
        assertEquals(5, prefs().getFadeoutEffectTime());
        // Position 1 of the alarm-type spinner maps to VIBRATION.
        assertEquals(AlarmType.VIBRATION, prefs().getAlarmType());

        settings.findViewById(R.id.startOnBootToggleButton).performClick();
        // One click turns boot activation off, so it starts on.
        assertFalse(prefs().isActivateOnReboot());

        ((SeekBar) settings.findViewById(R.id.volumeSeekBar)).setProgress(3);
        // The seek bar's progress is applied straight to the music stream volume.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
