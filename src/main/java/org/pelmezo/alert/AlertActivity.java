/*
 * Shows the full-screen alert while the activity scheduler is playing or the alarm flag in user
 * preferences is set, and otherwise hands the screen back to the main layout. onCreate, onStart
 * and onResume all rerun activateAlarmLayout, which refreshes the image list from the current
 * schedule and shows a random virtue string in a toast and in the top bar. Every touch goes to a
 * SimpleGestureFilter, whose swipes change the background image. The stop button and the back key
 * both go through StopListener. finish() runs the stop processing and unregisters the nested
 * FinishReceiver, which lets other code close this screen by broadcasting FINISH_MESSAGE.
 */
package org.pelmezo.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.pelmezo.alert.controller.SimpleGestureFilter;
import org.pelmezo.alert.controller.StopListener;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.UserPreferences;
import org.pelmezo.alert.view.ToastMaster;

public class AlertActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {

	private static final String TAG = "AlertActivity";

	/**
	 * 
	 * Background images to choose from.
	 * 
	 */
	private static int[] randomBackgroundImagesArray = { R.drawable.shivbaba };

	/**
	 * Receives every touch from dispatchTouchEvent and reports swipes back to onSwipe.
	 */
	private SimpleGestureFilter detector;
	/**
	 * Resource ID of the background picked last, so the next swipe can exclude it; it stays 0
	 * until the first pick.
	 */
	private int lastImageResource;
	/**
	 * Created once in onCreate and shared by the stop button and finish().
	 */
	private StopListener stopListener;
	static final String FINISH_MESSAGE = "AlertActivity.finish";
	/**
	 * Resolves to the nested FinishReceiver class at the end of this class, not the top-level
	 * class of the same name.
	 */
	private FinishReceiver finishReceiver = new FinishReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the detector and stopListener exist, so the chosen layout cannot rely on
		// them yet.
		activateAlarmLayout();
		// Detect touched area
		detector = new SimpleGestureFilter(this, this);

		stopListener = new StopListener(this);
		// Registered once per creation; the only unregister call is in finish().
		registerFinishReceiver();
	}

	private void registerFinishReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_MESSAGE);

		this.registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activateAlarmLayout();

	}

	@Override
	protected void onResume() {
		super.onResume();
		activateAlarmLayout();
		// The alarm flag is used up once the screen has first come up. Later onStart/onResume
		// calls keep the alert only while the scheduler is playing.
		UserPreferences userPreferences = UserPreferences.getUserPreferences(this);
		if (userPreferences.isAlarmActive()) {
			userPreferences.setAlarmActive(false);
		}
	}

	/**
	 * Ends the alert through stop processing and receiver cleanup; any exception is logged so that
	 * super.finish() is still reached.
	 */
	public void finish() {
		try {

			if (stopListener != null) {
				stopListener.processStop();
			}

			// The flag is set here after unregistering, and by onReceive before it calls finish(),
			// so a later finish() skips unregisterReceiver, which throws for a receiver that is no
			// longer registered.
			if (!finishReceiver.finished) {
				this.unregisterReceiver(finishReceiver);
				finishReceiver.finished = true;
			}

		} catch (Exception e) {
			Log.w(TAG, "Could not finish alert activity.", e);
		}

		super.finish();
	}

	/**
	 * Feeds the gesture detector before normal dispatch, so swipes are seen even when they start
	 * on a child view such as the stop button.
	 */
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);

	}

	protected void activateAlarmLayout() {

		UserPreferences userPreferences = UserPreferences
				.getUserPreferences(this);

		// Either condition keeps the alert; onResume clears the alarm flag, so afterwards only a
		// playing scheduler keeps it.
		if (ActivitySchedulerSingleton.getActivitySchedulerSingleton(this)
				.isPlaying() || userPreferences.isAlarmActive()) {
			activateImageAndText();
		} else {
			ActivitySchedulerSingleton.getActivitySchedulerSingleton(this)
					.activateMainLayout(this);
		}

	}

	protected void activateImageAndText() {

		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		refillImgArray();

		// The window flags are applied before setContentView, so the screen turns on and shows
		// over the lock screen along with the new layout.
		activateWindow();
		setContentView(R.layout.alarm_layout);

		Button btnStop = (Button) findViewById(R.id.alarmStopButton);
		// Alpha 45 out of 255 leaves the button background mostly transparent.
		btnStop.getBackground().setAlpha(45);
		addStopListener(btnStop);

		String[] virtuesArray = getResources().getStringArray(R.array.virtues);
		Random rand = new Random();
		// Draws one entry uniformly; an empty virtues array would make nextInt throw.
		String virtue = virtuesArray[rand.nextInt(virtuesArray.length)];
		ToastMaster.popAlarmSetToast(this, virtue);

		TextView topTextView = (TextView) findViewById(R.id.topAlarmBar);
		topTextView.setText(virtue);

	}

	protected void addStopListener(Button btnStop) {
		btnStop.setOnClickListener(stopListener);
	}

	/**
	 * Replaces the shared image array only when a schedule and its image array both exist,
	 * otherwise the previous array stays in use.
	 */
	private void refillImgArray() {
		Schedule schedule = ActivitySchedulerSingleton.getSchedule(this);

		if (schedule != null && schedule.getImageArray() != null) {
			AlertActivity.randomBackgroundImagesArray = schedule
					.getImageArray();
		}

	}

	/**
	 * Sets a random background image, optionally skipping the current one.
	 */
	@SuppressLint("NewApi")
	private void setRandomImage(boolean selectOtherImage) {

		// The fade-in is attached before any image is chosen, so it is applied even when no image
		// is set below.
		RelativeLayout alarmLayout = animateIn(R.anim.fade_in);

		final int[] images;
		// Builds a copy without the last shown ID; for example {A, B, C} with B last gives {A, C},
		// and {B} alone gives an empty array.
		if (selectOtherImage) {
			List<Integer> imageCollection = new ArrayList<Integer>();

			for (int image : randomBackgroundImagesArray) {
				if (image != lastImageResource) {
					imageCollection.add(image);
				}
			}

			images = new int[imageCollection.size()];

			int i = 0;
			for (int image : imageCollection) {
				images[i] = image;
				i++;
			}

		} else {
			images = randomBackgroundImagesArray;
		}

		// Leaves the background unchanged, because Random.nextInt(0) would throw.
		if (images.length < 1) {
			return;
		}

		try {
			Random r = new Random();
			lastImageResource = images[r.nextInt(images.length)];
			alarmLayout.setBackgroundDrawable(getResources().getDrawable(
					lastImageResource));
		} catch (Exception e) {
			Log.e(TAG, "Could not set image.", e);
		}

	}

	/**
	 * Sets the given animation on the alarm layout.
	 * 
	 * @param id
	 *            ID of the animation to be loaded and activated.
	 * @return The layout the animation was set on.
	 */
	private RelativeLayout animateIn(int id) {
		Animation animation = AnimationUtils.loadAnimation(this, id);
		RelativeLayout alarmLayout = (RelativeLayout) findViewById(R.id.alarmLayout);
		alarmLayout.setAnimation(animation);
		return alarmLayout;

	}

	/**
	 * Plays fade_out or hyperspace_out with equal chance, hides the layout at once, and only when
	 * the animation ends switches to the main layout and finishes this activity.
	 */
	public void animateOut() {

		Random r = new Random();

		Animation animation = AnimationUtils.loadAnimation(this, r.nextInt(2) % 2 == 0 ? R.anim.fade_out
				: R.anim.hyperspace_out);
		RelativeLayout alarmLayout = (RelativeLayout) findViewById(R.id.alarmLayout);
		alarmLayout.startAnimation(animation);
		alarmLayout.setVisibility(View.INVISIBLE);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				ActivitySchedulerSingleton.getActivitySchedulerSingleton(
						AlertActivity.this).activateMainLayout(
						AlertActivity.this);
				AlertActivity.this.finish();
			}
		});
	}

	private void activateWindow() {
		// Value and mask are the same three flags, so exactly these bits are turned on and no
		// other window flags change.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Override
	public void onSwipe(int direction) {
		// any of the four swipe directions
		switch (direction) {
		// All four directions pick a different background; any other direction value is ignored.
		case SimpleGestureFilter.SWIPE_UP:
		case SimpleGestureFilter.SWIPE_DOWN:
		case SimpleGestureFilter.SWIPE_LEFT:
		case SimpleGestureFilter.SWIPE_RIGHT:
			setRandomImage(true);
			break;

		}

	}

	@Override
	public void onDoubleTap() {

	}

	@Override
	public void onBackPressed() {
		// The back key behaves like tapping stop, using a new StopListener with a null view.
		StopListener stopListener = new StopListener(this);
		stopListener.onClick(null);
	}

	/**
	 * Lets a FINISH_MESSAGE broadcast close this activity; its finished flag is shared with
	 * finish().
	 */
	class FinishReceiver extends BroadcastReceiver {

		private boolean finished;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Set before finish() so that finish() skips unregistering this receiver.
			finished = true;
			AlertActivity.this.finish();
		}

	};

}
