/*
 * Base for editing screens, built around the abstract activateLayout, which runs on both create
 * and resume so the view is rebuilt whenever the screen returns. Every touch goes to a gesture
 * filter before normal dispatch. A left swipe takes the same back path as the back key. That path
 * calls IntentFactory.createTcMainIntent and stops ScheduleEntryAdapter's media player.
 * displayCustomSchedule loads the stored custom schedule into userDefSchedule and builds its list
 * view when one exists.
 */
package org.pelmezo.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import org.pelmezo.alert.controller.SimpleGestureFilter;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.util.ScheduleSerializerUtil;
import org.pelmezo.alert.view.ScheduleEditorHelper;
import org.pelmezo.alert.view.ScheduleEntryAdapter;

public abstract class AbstractEditActivity extends Activity implements
        SimpleGestureFilter.SimpleGestureListener {

    private SimpleGestureFilter detector;

    /**
     * Null until displayCustomSchedule runs, and set back to null there when no custom schedule
     * can be loaded.
     */
    protected Schedule userDefSchedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activateLayout();
        // The activity is both context and listener, so onSwipe and onDoubleTap below receive the
        // recognised gestures.
        detector = new SimpleGestureFilter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activateLayout();
    }

    protected abstract void activateLayout();

    @Override
    public void onBackPressed() {
        AbstractEditActivity.defaultBackHandler(this);
    }

    /**
     * Lets subclasses reach the platform back behaviour, which finishes the activity, because
     * onBackPressed is overridden to use defaultBackHandler instead.
     */
    public void normalBackBehaviour() {
        super.onBackPressed();
    }

    /**
     * Static so activities that do not extend this class, such as AbstractTcSecondaryActivity, can
     * share the same back handling.
     */
    public static void defaultBackHandler(Activity activity) {
        IntentFactory.createTcMainIntent(activity);
        ScheduleEntryAdapter.stopMediaPlayer();
    }

    public void displayCustomSchedule(boolean checkboxLayout) {
        userDefSchedule = ActivitySchedulerSingleton.getActivitySchedulerSingleton(this)
                .loadCustomSchedule(this,
                        ScheduleSerializerUtil.INSTANCE.getCurrentScheduleSerializer());
        // The result is null when no CUSTOM text is stored or reading it failed; then no list view
        // is built and the current content stays.
        if (userDefSchedule != null) {
            ScheduleEditorHelper.createScheduleListView(this, userDefSchedule, true,
                    true, checkboxLayout, false, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // The filter only observes the event, so the result still comes from normal dispatch and
        // child views keep receiving touches.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Only SWIPE_LEFT is handled; every other direction is ignored.
        switch (direction) {
            // swipe direction that navigates back
            case SimpleGestureFilter.SWIPE_LEFT:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDoubleTap() {
        // Do not use on AbstractEditActivity at all.
    }

}
