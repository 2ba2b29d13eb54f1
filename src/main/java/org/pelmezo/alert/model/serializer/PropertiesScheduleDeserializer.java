/*
 * Builds a Schedule from a java.util.Properties file. Keys of the form hour_minute map to a song
 * or to a random song list, while the scheduleType and images keys carry schedule-wide settings.
 * Song and image names are resolved to raw and drawable resource ids in the app package through
 * the Context's Resources. Entries collect in a set sorted by time, so the schedule receives them
 * earliest first whatever the file order.
 */
package org.pelmezo.alert.model.serializer;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.pelmezo.alert.ActivitySchedulerSingleton;
import org.pelmezo.alert.model.Schedule;
import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.ScheduleType;
import org.pelmezo.alert.model.Song;
import org.pelmezo.alert.model.factory.ScheduleIteratorFactory;

/**
 * Deserializes Schedule objects using the java properties format.
 *
 */
public class PropertiesScheduleDeserializer implements ScheduleSerializer {

    private static final String RANDOM_PREFIX = "random:";

    private static final String PACKAGE = ActivitySchedulerSingleton.class.getPackage().getName();

    private static final String IMAGES = "images";

    private static final String SCHEDULE_TYPE = "scheduleType";

    /**
     * Orders entries by hour, then minute, e.g. 7:05 before 7:30 since 5 - 30 is negative; the
     * TreeSet also treats a zero result as equal, so a second entry at the same time is dropped.
     */
    private static final Comparator<ScheduleEntry> ENTRY_COMPARATOR = new Comparator<ScheduleEntry>() {
        @Override
        public int compare(final ScheduleEntry lhs, final ScheduleEntry rhs) {
            final int firstHourDifference = lhs.getHour() - rhs.getHour();

            return (firstHourDifference == 0) ? (lhs.getMinute() - rhs.getMinute())
                                              : firstHourDifference;
        }
    };

    @Override
    public void serialize(final Writer out, final Schedule schedule) throws IOException {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public Schedule deserialize(final InputStream in, final Context context) throws IOException {
        final Properties properties = new Properties();
        properties.load(in);

        final Set<ScheduleEntry> scheduleEntries = new TreeSet<ScheduleEntry>(ENTRY_COMPARATOR);

        Resources res = null;
        try {
        	res = context.getResources();
        } catch (final Throwable t) {
        	throw new RuntimeException("Resources not available.", t);
        }

        //NOTE: .properties format does not guarantee order, so these 3 items can arrive in any order.
        String scheduleTypeStr = "";
        int[] images = null;
        LinkedHashMap<Integer, String> songs = null;

        for (final Map.Entry<Object, Object> entry : properties.entrySet()) {
            final String key = (String) entry.getKey();
            final String value = (String) entry.getValue();
            // Time keys are two digit runs joined by an underscore, e.g. 7_30 gives hour 7 and
            // minute 30.
            if (key.matches("\\d+\\_\\d+")) {
                final String[] keySplit = key.split("_", 2);
                final int hour = Integer.parseInt(keySplit[0]);
                final int minute = Integer.parseInt(keySplit[1]);

                // A random value lists comma-separated name - title pairs; each resource id maps
                // to its title in listed order, and a repeated id keeps one slot with the last
                // title.
                if (value.startsWith(RANDOM_PREFIX)) {
                	//create array of random songs
                	final String val = value.substring(RANDOM_PREFIX.length());
                	final String[] randSplit = val.split(",");
                    
                    songs = new LinkedHashMap<Integer, String>();
                    for (final String randomValue : randSplit) {
                    	final String[] titleSplit = extractSongAndTitle(randomValue.trim());
                    	if (res != null) {
                    		songs.put(res.getIdentifier(titleSplit[0], "raw", PACKAGE), titleSplit[1]);
                    	}
                    }
                    final Song[] songArr = ScheduleIteratorFactory.createSongsArray(songs);
                    scheduleEntries.add(new ScheduleEntry(songArr, hour, minute));
                } else {
                    // A plain value is one name - title pair; it must contain a hyphen, since
                    // index 1 of the split is read for the title.
                    final String[] titleSplit = extractSongAndTitle(value);

                    if (res != null) {
                        addScheduleEntry(scheduleEntries, res, hour, minute, titleSplit);
                    }
                }
            } else if (SCHEDULE_TYPE.equals(key)) {
            	scheduleTypeStr = value;
            }
            else if (IMAGES.equals(key)) {
            	// The images value is a comma-separated list of drawable names, kept in the listed
            	// order.
            	images = extractImages(res, images, value);
            }
        }

        // The scheduleType value must exactly name a ScheduleType constant, since valueOf throws
        // IllegalArgumentException for any other text.
        final ScheduleType scheduleType = ScheduleType.valueOf(scheduleTypeStr);
        Schedule schedule = new Schedule(scheduleType);

        for (ScheduleEntry scheduleEntry : scheduleEntries) {
            schedule.add(scheduleEntry);
        }
       
        // Without a non-empty images list, setImageArray is not called and the schedule keeps
        // whatever array it starts with.
        if (images != null && images.length > 0) {
        	schedule.setImageArray(images);
        }
        
        return schedule;
    }

	/**
	 * Returns one drawable id per trimmed name, in order, with getIdentifier yielding 0 for a name
	 * it cannot find. If the split yields no names, the passed-in array comes back unchanged.
	 */
	private int[] extractImages(Resources res, int[] images, final String value) {
		final String[] imageTypes = value.split(",");
		if (imageTypes.length > 0) {
			images = new int[imageTypes.length];
			int idx = 0;
			for (String type : imageTypes) {
				images[idx++] = res.getIdentifier(type.trim(), "drawable", PACKAGE);
		    }			
		}
		return images;
	}

	/**
	 * titleSplit holds the raw resource name at index 0 and the display title at index 1.
	 */
	private void addScheduleEntry(final Set<ScheduleEntry> scheduleEntries, final Resources res,
			final int hour, final int minute, final String[] titleSplit) {
		final String title = titleSplit[0];
		final ScheduleEntry scheduleEntry = ScheduleIteratorFactory.createDefaultScheduleEntry(titleSplit[1], 
				res.getIdentifier(title, "raw", PACKAGE), hour, minute);
		scheduleEntries.add(scheduleEntry);
	}

    /**
     * Splits at the first hyphen only and trims both parts, e.g. 'alarm1 - Wake Up - Loud' gives
     * 'alarm1' and 'Wake Up - Loud'.
     */
    private String[] extractSongAndTitle(final String value) {
        final String[] titleSplit = value.split("-", 2);

        for (int i = 0; i < titleSplit.length; i++) {
            titleSplit[i] = titleSplit[i].trim();
        }
        return titleSplit;
    }

    @Override
    public Schedule deserialize(final Reader reader) throws IOException {
        return null;
    }
}
