/*
 * Builds file filters that accept regular, non-hidden files whose whole name matches a given
 * regex.
 */
package org.pelmezo.alert.service;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Creates file filters.
 *
 */
public class FileFilterFactory {

    public static final String HIDDEN_PREFIX = ".";

    /**
     * Case-insensitive: matches song.MP3, a.ogg and a.wav, while a bare .m extension fails because
     * m needs at least one more character.
     */
    public static final Pattern MUSIC_FILE_FILTER = Pattern.compile("(?i).+\\.(m.+|ogg|wa.+)");

    public static FileFilter createFileFilter(final Pattern pattern) {
        return new FileFilter() {
            @Override
            public boolean accept(final File file) {
                final String name = file.getName();
                return file.isFile() && !name.startsWith(HIDDEN_PREFIX)
                        && pattern.matcher(name).matches();
            }
        };
    }
}
