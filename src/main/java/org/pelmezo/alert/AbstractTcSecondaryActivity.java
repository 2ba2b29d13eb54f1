/*
 * Base for secondary screens with the same gesture and back handling as the edit activities.
 * Touches feed a gesture filter, a left swipe acts as back, and back delegates to
 * AbstractEditActivity.defaultBackHandler. Each create and resume first rebuilds the subclass
 * layout, then rewires the settings control through TrafficcontrolActivity.initSettingsListener.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.pelmezo.alert.controller.SimpleGestureFilter;

/**
 * Common class for all TC edit dialgues like schedule or song choose.
 */
public abstract class AbstractTcSecondaryActivity extends Activity implements
        SimpleGestureFilter.SimpleGestureListener {

    private SimpleGestureFilter detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateLayout();
        activateSettingButton();
        detector = new SimpleGestureFilter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activateLayout();
        activateSettingButton();
    }

    /**
     * Called on each create and resume, always after activateLayout; subclasses may override it to
     * change the settings wiring.
     */
    protected void activateSettingButton() {
        TrafficcontrolActivity.initSettingsListener(this);
    }

    protected abstract void activateLayout();

    @Override
    public void onBackPressed() {
        AbstractEditActivity.defaultBackHandler(this);
    }

    /**
     * Unchecked cast inferred from the caller's assignment type. A wrong type fails with
     * ClassCastException at that assignment, and an unknown id yields null.
     */
    protected <T extends View> T findViewByIdTyped(int id) {
        return (T) findViewById(id);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // Gesture detection never consumes the event; normal dispatch still decides the result.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Only SWIPE_LEFT is handled; other swipes are ignored.
        switch (direction) {
            // swipe direction that navigates back
            case SimpleGestureFilter.SWIPE_LEFT:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDoubleTap() {
        // Do nothing
    }

}
