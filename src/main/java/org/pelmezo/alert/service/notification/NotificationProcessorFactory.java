/*
 * Picks the Oreo processor, which builds every notification on a channel, on Oreo and later, and
 * the channel-less one before that. Each call returns a new instance.
 */
package org.pelmezo.alert.service.notification;

import com.ipaulpro.afilechooser.utils.VersionCheckUtils;

/**
 * Creates the {@link NotificationProcessor} depending on the OS version.
 */
public class NotificationProcessorFactory {

    public static NotificationProcessor createInstance() {
        NotificationProcessor result;
        if (VersionCheckUtils.isOreoOrLater()) {
            result = new OreoNotificationProcessor();
        } else {
            result = new DefaultNotificationProcessor();
        }
        return result;
    }
}
