/*
 * Posts notifications on devices without channels and serves as the base for the Oreo version,
 * which only overrides createBuilder and createNotificationChannel. Each post goes through
 * createBuilder, so every notification picks up the subclass's channel. The service's foreground
 * notification uses SERVICE_NOTIFICATION_ID (2), while alarm and status notifications share
 * NOTIFICATION_ID (1), so each new post replaces the last one and deleteNotification removes it
 * without touching the foreground one.
 */
package org.pelmezo.alert.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.Icon;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.TCIntentType;

/**
 * Notifications for devices before Oreo, which have no channels.
 */
class DefaultNotificationProcessor implements NotificationProcessor {

    /**
     * Differs from SERVICE_NOTIFICATION_ID, so cancelling this one leaves the service in the
     * foreground.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public void createNotificationChannel(Context context) {
    }

    @Override
    public void createServiceNotification(Service service) {
        Notification notification = createBuilder(service)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(service.getString(R.string.app_name)).build();
        // startForeground posts the notification and makes the service foreground in a single
        // call.
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }

    @Override
    public Notification processNotification(Context context, TCIntentType tcIntentType,
            PendingIntent contentIntent, String title, NotificationAction... actions) {
        Notification.Builder builder = createBuilder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setCategory(tcIntentType == TCIntentType.PROCESS_ALARM
                        ? Notification.CATEGORY_ALARM : Notification.CATEGORY_STATUS);
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, action.getIcon()), action.getTitle(),
                    action.getPendingIntent()).build());
            // Set once per action, so the colour of the last action wins; with no actions the
            // default colour stays.
            builder.setColor(context.getColor(action.getColor()));
        }
        Notification notification = builder.build();
        getManager(context).notify(NOTIFICATION_ID, notification);
        return notification;
    }

    @Override
    public void deleteNotification(Context context) {
        getManager(context).cancel(NOTIFICATION_ID);
    }

    /**
     * The one-argument constructor is deprecated from Oreo on; the subclass overrides this method
     * to use the channel constructor.
     */
    @SuppressWarnings("deprecation")
    Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context);
    }

    /**
     * Static and package-private, so the Oreo subclass reaches the same manager.
     */
    static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
