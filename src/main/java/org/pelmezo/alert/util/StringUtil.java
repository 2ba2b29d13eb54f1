package org.pelmezo.alert.util;

import java.util.Locale;

/**
 * Small string helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Upper-cases the first character, e.g. "om shanti" gives "Om shanti". Null or empty is
     * returned as it is.
     */
    public static String capitalize(String value) {
        if (isEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
    }

    /**
     * Two digits, e.g. 7 gives "07".
     */
    public static String timePadLeft(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }
}
