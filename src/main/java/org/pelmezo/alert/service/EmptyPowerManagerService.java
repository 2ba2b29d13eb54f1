/*
 * Does nothing on request; the factory returns it below Oreo.
 */
package org.pelmezo.alert.service;

import android.content.Context;

class EmptyPowerManagerService implements PowerManagerService {
    @Override
    public void requestBatteryIgnoreOptimizations(Context context) {

    }
}
