/*
 * Stops a ringing alarm when the bound view is clicked. It runs the base stop sequence, asks the
 * receiver service to post a dismiss notification naming the next entry, and animates the alert
 * screen out. cancelVibration and stopPlayer act on the shared scheduler singleton, and subclasses
 * may substitute their own player.
 */
package org.pelmezo.alert.controller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.AlertActivity;
import org.pelmezo.alert.TcReceiverService;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.service.AbstractAlarmStopService;
import org.pelmezo.alert.service.AlarmStopService;
import org.pelmezo.alert.util.MediaPlayerUtil;

public class StopListener extends AbstractAlarmStopService implements View.OnClickListener,
		AlarmStopService {
	final AlertActivity alertActivity;
	private boolean stopped;

	public StopListener(AlertActivity alertActivity) {
		super(alertActivity);
		this.alertActivity = alertActivity;
	}

	public void onClick(View v) {
		processStop();
	}

	public void processStop() {
		// The stopped flag makes repeat clicks no-ops, so the service is started and the animation
		// run only once.
		if (!stopped) {
			super.processStop();
			startDismissIntent();
			alertActivity.animateOut();
			stopped = true;
		}
	}

	private void startDismissIntent() {
		final Schedule s = ActivitySchedulerSingleton.getSchedule(alertActivity);
		// Without an active schedule, no dismiss intent is sent.
		if (s != null) {
			final ScheduleEntry nextEntry = s.getNextEntry(true);
			final String msg = TcReceiverService.createNotificationMessage(nextEntry,
					alertActivity.getResources());
			final Intent intent = TcReceiverService.createDismissIntent(msg, alertActivity);
			alertActivity.startService(intent);
		}

	}

	@Override
	public void cancelVibration() {
		ActivitySchedulerSingleton.getActivitySchedulerSingleton(alertActivity)
				.setVibrating(false);
	}

	@Override
	public void stopPlayer() {
		MediaPlayer mp = ActivitySchedulerSingleton.getActivitySchedulerSingleton(alertActivity)
				.getPlayer();
		MediaPlayerUtil.stop(mp);
	}
}
