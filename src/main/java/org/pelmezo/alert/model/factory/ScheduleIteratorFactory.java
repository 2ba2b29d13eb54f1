/*
 * Builds ScheduleIterator objects that wrap a Schedule of timed ScheduleEntry items. Most
 * schedules come from properties files in the raw resources, read through
 * PropertiesScheduleDeserializer in createScheduleIterator. Other schedules are assembled in code
 * from fixed tables of ScheduleTime slots, where each slot gets either one fixed song or an entry
 * holding a whole song pool. On a failed load, getBkTcInstance returns an empty schedule of the
 * requested type, while the other loaders throw a RuntimeException.
 */
package org.pelmezo.alert.model.factory;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleIterator;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.serializer.PropertiesScheduleDeserializer;

/**
 * Creates a schedule iterator for the default days and times.
 * 
 */
public class ScheduleIteratorFactory {

    private static final String TAG = "ScheduleIteratorFactory";


    /**
     * A time slot of a TC schema, optionally played with a random song.
     */
    private static class ScheduleTime {
        /**
         * Hour of the slot on a 24-hour clock, paired with the minute below.
         */
        private final int hour;
        private final int min;
        /**
         * When true, createStandardTc gives the slot an entry holding the whole song pool instead
         * of the next fixed song.
         */
        private final boolean random;

        private ScheduleTime(int hour, int min, boolean random) {
            super();
            this.hour = hour;
            this.min = min;
            this.random = random;
        }
    }

    
    /**
     * Creates a user defined schedule iterator from the given entries.
     */
    public static ScheduleIterator getInstance(Collection<ScheduleEntry> entries) {
        // A null or empty collection yields an empty USER_DEF schedule; otherwise the entries are
        // added in the collection's iteration order.
        Schedule standardSchedule = new Schedule(ScheduleType.USER_DEF);

        if (null != entries && !entries.isEmpty()) {
            for (ScheduleEntry e : entries) {
                standardSchedule.add(e);
            }
        }
        return new ScheduleIterator(standardSchedule);
    }

    /**
     * Twenty-two daily slots from 3:30 to 21:00; getFullyRandomEnglishInstance reads only the hour
     * and minute of each slot.
     */
    private static final ScheduleTime[] NORMAL_TC_TIMES = {
            new ScheduleTime(3, 30, false), new ScheduleTime(4, 0, false), 
            new ScheduleTime(4, 45, true), new ScheduleTime(5, 45, false), 
            new ScheduleTime(7, 0, false), new ScheduleTime(8, 0, true), 
            new ScheduleTime(9, 0, true), new ScheduleTime(10, 0, true), 
            new ScheduleTime(10, 30, false), 
            new ScheduleTime(11, 0, true), new ScheduleTime(12, 0, false), 
            new ScheduleTime(13, 0, true), new ScheduleTime(14, 0, true), 
            new ScheduleTime(15, 0, true), new ScheduleTime(16, 0, false), 
            new ScheduleTime(17, 0, true), new ScheduleTime(17, 30, false), 
            new ScheduleTime(18, 0, true), new ScheduleTime(19, 0, false), 
            new ScheduleTime(19, 30, true), new ScheduleTime(20, 0, true),
            new ScheduleTime(21, 0, false)};

    /**
     * The same 22 times as NORMAL_TC_TIMES, with every slot fixed except 4:45.
     */
    private static final ScheduleTime[] MIXED_TC_TIMES = {
            new ScheduleTime(3, 30, false), new ScheduleTime(4, 0, false), 
            new ScheduleTime(4, 45, true), new ScheduleTime(5, 45, false), 
            new ScheduleTime(7, 0, false), new ScheduleTime(8, 0, false), 
            new ScheduleTime(9, 0, false), new ScheduleTime(10, 0, false), 
            new ScheduleTime(10, 30, false), 
            new ScheduleTime(11, 0, false), new ScheduleTime(12, 0, false), 
            new ScheduleTime(13, 0, false), new ScheduleTime(14, 0, false), 
            new ScheduleTime(15, 0, false), new ScheduleTime(16, 0, false), 
            new ScheduleTime(17, 0, false), new ScheduleTime(17, 30, false), 
            new ScheduleTime(18, 0, false), new ScheduleTime(19, 0, false), 
            new ScheduleTime(19, 30, false), new ScheduleTime(20, 0, false),
            new ScheduleTime(21, 0, false)};
    
    /**
     * Twenty-one slots, the normal times without 5:45; ten of them are fixed and eleven take the
     * random pool.
     */
    private static final ScheduleTime[] EN_TC_TIMES = {
            new ScheduleTime(3, 30, false), new ScheduleTime(4, 0, false), 
            new ScheduleTime(4, 45, true), new ScheduleTime(7, 0, false), 
            new ScheduleTime(8, 0, true), new ScheduleTime(9, 0, true), 
            new ScheduleTime(10, 0, true), new ScheduleTime(10, 30, false), 
            new ScheduleTime(11, 0, true), new ScheduleTime(12, 0, false), 
            new ScheduleTime(13, 0, true), new ScheduleTime(14, 0, true), 
            new ScheduleTime(15, 0, true), new ScheduleTime(16, 0, false), 
            new ScheduleTime(17, 0, true), new ScheduleTime(17, 30, false), 
            new ScheduleTime(18, 0, true), new ScheduleTime(19, 0, false), 
            new ScheduleTime(19, 30, false), new ScheduleTime(20, 0, true),
            new ScheduleTime(21, 0, false)};

    
    /**
     * Deserializes a standard BK TC that's located in the raw package.
     */
    public static ScheduleIterator getBkTcInstance(ScheduleType scheduleType, Context context) {
        try {
            // On success the schedule type comes from the deserialized file, so scheduleType is
            // only used in the fallback below.
            return createScheduleIterator(R.raw.madhuban_schema, context);
        } catch (Exception e) {
            Log.e(TAG, "Could not deserialize madhuban scheme.", e);
            // Any failure gives an empty schedule of the requested type, so callers still get an
            // iterator, just one with no entries.
            Schedule scheme = new Schedule(scheduleType);
            scheme.setScheduleType(scheduleType);
            return new ScheduleIterator(scheme);
        }
    }

    public static ScheduleIterator getGchInstance(Context context) {
        try {
            return createScheduleIterator(R.raw.gch_schema, context);
        } catch (Exception e) {
            // Unlike getBkTcInstance, a failure here surfaces to the caller as an unchecked
            // exception.
            throw new RuntimeException("Cannot create TC scheme.", e);
        }
    }
    
    private static ScheduleIterator createAlternateScheme(ScheduleType scheduleType,
            Exception e, String schemeName, LinkedHashMap<Integer, String> resources) {
        Log.e(TAG, String.format("Could not deserialize %s scheme.", schemeName), e);
        Schedule scheme = new Schedule(scheduleType);
        scheme.setScheduleType(scheduleType);
        // The map's entries are turned into an array in insertion order, since it is a
        // LinkedHashMap, and the same map is passed again as the random pool.
        return createStandardTc(scheme, resources.entrySet().toArray(new Entry[0]), EN_TC_TIMES, resources);
    }

    private static ScheduleIterator createScheduleIterator(int rawResource, Context context) {
        
        Resources resources = context.getResources();
        // A missing resource id throws from openRawResource before the try block, so that error
        // escapes unchanged rather than through the IOException path.
        InputStream is = resources.openRawResource(rawResource);
        PropertiesScheduleDeserializer deserializer = new PropertiesScheduleDeserializer();

        Schedule scheme;
        try {
            scheme = deserializer.deserialize(is, context);
            return new ScheduleIterator(scheme);
        } catch (IOException e) {
            String message = "Could not deserialize scheme: " + rawResource;
            Log.e(TAG, message, e);
            // The checked IOException is logged and rethrown unchecked with the resource id in the
            // message.
            throw new RuntimeException(message, e);
        }
    }
    
    public static ScheduleIterator getEngBkTcInstance(ScheduleType type,
            Context context) {
        try {
            // gch_schema is the default; only ScheduleType.EN selects english_songs_schema, and
            // every other type, MUSIC included, loads gch_schema.
            int resource = R.raw.gch_schema;
            if (type == ScheduleType.EN) {
                resource = R.raw.english_songs_schema;
            } else if (type == ScheduleType.MUSIC) {

            }
            return createScheduleIterator(resource, context);

        } catch (Exception e) {
            throw new RuntimeException("English BK TC instance could not be instantiated", e);
        }
    }

    /**
     * Walks the slots in order and hands out the fixed songs one per non-random slot; once they
     * run out, every remaining slot becomes a random entry. With EN_TC_TIMES and three fixed
     * songs, 3:30 and 4:00 take the first two, 4:45 is random, 7:00 takes the third, and all later
     * slots are random, since engCount is then 3.
     */
    private static ScheduleIterator createStandardTc(Schedule schedule, Entry<Integer, String>[] english, ScheduleTime[] times, LinkedHashMap<Integer, String> randomEntries) {
        int engCount = 0;
        Song[] songs = createSongsArray(randomEntries);
        
        for (ScheduleTime s : times) {
            if (s.random || engCount >= english.length) {
                addRandomEntry(schedule, songs, s);
            } else {
                Entry<Integer, String> entry = english[engCount];
                ScheduleEntry e = createDefaultScheduleEntry(entry.getValue(), entry.getKey(), s.hour, s.min);
                schedule.add(e);
                engCount++;
            }
        }
        return new ScheduleIterator(schedule);
    }
    
    
    /**
     * Keeps the map's iteration order: each value becomes the song name and its key the song id,
     * and an empty map yields an empty array.
     */
    public static Song[] createSongsArray(LinkedHashMap<Integer, String> songs) {
        Song[] songsArray = new Song[songs.size()];
        int index = 0;
        for (Entry<Integer, String> entry : songs.entrySet()) {
            songsArray[index] = new Song(entry.getValue(), entry.getKey());
            index++;
        }
        return songsArray;
    }


    private static void addRandomEntry(Schedule schedule, Song[] songs, ScheduleTime s) {
        // The entry gets the whole song array rather than a single song.
        ScheduleEntry newEntry = new ScheduleEntry(songs, s.hour, s.min);
        schedule.add(newEntry);
    }
    
    
    /**
     * Returns a schedule iterator that returns a random song based on the normal TC timings.
     */
    public static ScheduleIterator getFullyRandomEnglishInstance(ScheduleType scheduleType, Context context) {
        Schedule schedule = new Schedule(scheduleType);
        // The gch schema is loaded only for its songs; any load failure propagates from
        // createScheduleIterator unwrapped.
        ScheduleIterator gch = createScheduleIterator(R.raw.gch_schema, context);
        Song[] songs = gch.getSchedule().getSongs();
        for (ScheduleTime t : NORMAL_TC_TIMES) {
            // A new slot with random forced to true is built, so each of the 22 normal times gets
            // the full gch song pool whatever its flag in the table.
            addRandomEntry(schedule, songs, new ScheduleTime(t.hour, t.min, true));
        }

        // reAlign runs once, after every entry has been added.
        schedule.reAlign();
        return new ScheduleIterator(schedule);
    }

    @SuppressWarnings("unused")
    private static ScheduleIterator createTestInstance(LinkedHashMap<Integer, String> resources,
            ScheduleType scheduleType) {
        Schedule schedule = new Schedule(scheduleType);
        // For each hour from 0 to 23, resources are placed five minutes apart from minute 0; after
        // the entry at 55 the minute becomes 60 and the loop stops, so an hour holds at most 12
        // entries.
        for (int h = 0; h < 24; h++) {
            int min = 0;
            for (Entry<Integer, String> e : resources.entrySet()) {
                ScheduleEntry entry = createDefaultScheduleEntry(e.getValue(), e.getKey(), h, min);
                schedule.add(entry);
                min += 5;
                if (min > 55) {
                    break;
                }
            }
        }
        return new ScheduleIterator(schedule);
    }

    public static ScheduleEntry createDefaultScheduleEntry(String name, int songId, int hour, int min) {
        // The entry holds one fixed song rather than a random pool.
        return new ScheduleEntry(new Song(name, songId), hour, min);
    }

}
