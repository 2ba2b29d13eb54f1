/*
 * Adds a notification channel on Oreo and later while keeping the parent's posting logic. Oreo
 * shows nothing for a channel that has not been created, so createNotificationChannel has to run
 * before anything is posted.
 */
package org.pelmezo.alert.service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.pelmezo.alert.R;

/**
 * Oreo and later show a notification only on a channel.
 */
@TargetApi(Build.VERSION_CODES.O)
class OreoNotificationProcessor extends DefaultNotificationProcessor {

    /**
     * Creating a channel again with the same id changes nothing but its name, so repeated calls
     * are harmless.
     */
    private static final String CHANNEL_ID = "alert";

    @Override
    public void createNotificationChannel(Context context) {
        // The user sees the app name as the channel's name in the system settings.
        getManager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    @Override
    Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
