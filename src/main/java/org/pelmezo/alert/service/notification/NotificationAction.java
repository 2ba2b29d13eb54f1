/*
 * An immutable value for one notification button. DefaultNotificationProcessor turns it into an
 * action and also uses its colour for the whole notification.
 */
package org.pelmezo.alert.service.notification;

import android.app.PendingIntent;

/**
 * A button on a notification: icon and colour resources, its text and what it starts.
 */
public class NotificationAction {

    /**
     * A drawable resource id, resolved through the context only when the notification is built.
     */
    private final int icon;
    private final String title;
    private final PendingIntent pendingIntent;
    /**
     * A colour resource id, not a colour value; it is resolved with Context.getColor.
     */
    private final int color;

    public NotificationAction(int icon, String title, PendingIntent pendingIntent, int color) {
        this.icon = icon;
        this.title = title;
        this.pendingIntent = pendingIntent;
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public int getColor() {
        return color;
    }
}
