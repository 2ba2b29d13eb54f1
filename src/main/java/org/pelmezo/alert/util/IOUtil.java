package org.pelmezo.alert.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    private static final String TAG = "IOUtil";

    private IOUtil() {
    }

    /**
     * Closes quietly; null is ignored and a failure is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "Could not close " + closeable, e);
        }
    }
}
