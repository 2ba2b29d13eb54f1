/*
 * Turns a throwable's stack trace into a string and drops frame lines that start with a given
 * prefix. One flag holds the filter state: a frame line matching the prefix turns output off for
 * it and all later frame lines, until a line that is not a frame, such as a cause header, turns
 * output back on.
 */
package org.pelmezo.alert.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This class is a {@link PrintWriter} that is selective about the stack trace elements it prints.
 */
public class SelectivePrintWriter extends PrintWriter {
    private static final String AT = "\tat";
    private String internal;
    private boolean on = true;

    public SelectivePrintWriter(Writer out, String internal) {
        super(out);
        // Example: with internal "org.pelmezo", any line starting with "\tat org.pelmezo" switches
        // printing off.
        this.internal = AT + ' ' + internal;
    }

    @Override
    public void println(Object object) {
        // Objects that are not Strings, such as a throwable passed in directly, are always printed
        // and leave the flag unchanged.
        if (object instanceof String) {
            String string = (String) object;

            // Frames before the first matching one are printed. After a match, later frames stay
            // hidden even if they do not match, because only a line that is not a frame resets the
            // flag.
            if (!string.startsWith(AT)) {
                on = true;
            } else if (string.startsWith(internal)) {
                on = false;
            }

            if (on) {
                super.println(string);
            }
        } else {
            super.println(object);
        }
    }

    public static String convertTo(Throwable error, String internal) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new SelectivePrintWriter(writer, internal));
        return writer.toString();
    }

}
