/*
 * Returns a new battery-optimization service per call: the Oreo implementation on Oreo or later,
 * otherwise the one that does nothing.
 */
package org.pelmezo.alert.service;

import com.ipaulpro.afilechooser.utils.VersionCheckUtils;

/**
 *
 * Creates the {@link PowerManagerService} depending on the OS version.
 *
 */

public class PowerManagerServiceFactory {

    public static PowerManagerService createInstance() {
        PowerManagerService result;
        if (VersionCheckUtils.isOreoOrLater()) {
            result = new OreoPowerManagerService();
        } else {
            result = new EmptyPowerManagerService();
        }
        return result;
    }
}
