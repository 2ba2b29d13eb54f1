package org.pelmezo.alert.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;

import org.pelmezo.alert.model.TCIntentType;

/**
 * Posts and removes the app's one notification.
 */
public interface NotificationProcessor {

    /**
     * The id under which the service runs in the foreground.
     */
    int SERVICE_NOTIFICATION_ID = 2;

    void createNotificationChannel(Context context);

    /**
     * Posts the service's own notification and makes the service foreground.
     */
    void createServiceNotification(Service service);

    /**
     * Builds the notification, posts it and returns it.
     */
    Notification processNotification(Context context, TCIntentType tcIntentType,
            PendingIntent contentIntent, String title, NotificationAction... actions);

    void deleteNotification(Context context);
}
