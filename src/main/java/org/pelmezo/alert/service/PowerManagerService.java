package org.pelmezo.alert.service;

import android.content.Context;

/**
 * Interface for doing all the PowerManager services for different devices.
 *
 */
public interface PowerManagerService {

    /**
     * Implementations may do nothing where the OS has no such setting.
     */
    void requestBatteryIgnoreOptimizations(Context context);
}
