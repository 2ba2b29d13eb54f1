/*
 * Answers whether the running device's API level, read from Build.VERSION.SDK_INT, is at or above
 * a fixed threshold; each method is a single stateless comparison.
 */
package com.ipaulpro.afilechooser.utils;

import android.os.Build;

public class VersionCheckUtils {

    /**
     * Package-visible, unlike the other two thresholds, which are private.
     */
    static final int KITKAT = 19;
    private static final int LOLLIPOP = 21;
    private static final int OREO = 26;

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= LOLLIPOP;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= OREO;
    }

}
