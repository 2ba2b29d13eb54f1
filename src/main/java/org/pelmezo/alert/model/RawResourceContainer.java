/*
 * Sorts songs into Hindi, English and instrumental lists and keeps alert image resource ids,
 * filled through the add methods.
 */
package org.pelmezo.alert.model;

import java.util.ArrayList;
import java.util.List;

public class RawResourceContainer {

    private final List<Song> hindiList = new ArrayList<Song>();

    private final List<Song> englishList = new ArrayList<Song>();

    private final List<Song> instrumentalList = new ArrayList<Song>();

    private final List<Integer> alertImages = new ArrayList<Integer>();

    /**
     * Each song getter returns a new array, so callers cannot alter the stored list through it.
     */
    public Song[] getHindiList() {
        return hindiList.toArray(new Song[0]);
    }

    public Song[] getEnglishList() {
        return englishList.toArray(new Song[0]);
    }

    public Song[] getInstrumentalList() {
        return instrumentalList.toArray(new Song[0]);
    }

    /**
     * Returns the live list; changes by callers alter the container.
     */
    public List<Integer> getAlertImages() {
        return alertImages;
    }

    /**
     * New list in English, instrumental, Hindi order.
     */
    public List<Song> getAllSongList() {
        final List<Song> all = new ArrayList<Song>(englishList);
        all.addAll(instrumentalList);
        all.addAll(hindiList);
        return all;
    }

    public void addHindi(final Song song) {
        hindiList.add(song);
    }

    public void addEnglish(final Song song) {
        englishList.add(song);
    }

    public void addInstrumental(final Song song) {
        instrumentalList.add(song);
    }

    public boolean addAlertImage(Integer resId) {
        return alertImages.add(resId);
    }

    /**
     * Alert images stay; only the three song lists are emptied.
     */
    public void clear() {
        englishList.clear();
        hindiList.clear();
        instrumentalList.clear();
    }

}
