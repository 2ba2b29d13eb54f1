/*
 * On Oreo or later, asks the user to exempt the app from battery optimizations when it is not yet
 * exempt. It can also briefly turn on a screen that is not interactive.
 */
package org.pelmezo.alert.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class OreoPowerManagerService implements PowerManagerService {

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void requestBatteryIgnoreOptimizations(Context context) {

        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        //First check to see if we are already ignoring optimizations
        if(powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)){
            //We are not ignoring optimizations. Thus request...
            Intent intent  = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The settings screen expects a package: URI naming the app to exempt.
            intent.setData(Uri.parse("package:"+packageName));

            context.startActivity(intent); //Start Intent
        }
    }

    public void wakeupPhone(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        // isInteractive exists from API 20 and older releases use isScreenOn; either way the flag
        // ends up true when the device is not interactive.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            //API level 20 and above: isInteractive replaces the deprecated isScreenOn
            isScreenOn = !powerManager.isInteractive();
        } else {
            //Below API level 20
            isScreenOn = !powerManager.isScreenOn();
        }
        if(isScreenOn) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, and the 10000 ms
            // timeout releases it after ten seconds without an explicit release.
            PowerManager.WakeLock wl = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "beezone:OreoPowerManagerService");
                    wl.acquire(10000L);
        }
    }
}
