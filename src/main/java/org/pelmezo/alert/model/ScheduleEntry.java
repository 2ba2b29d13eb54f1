/*
 * One alarm slot: a time of day, a fixed song or, for random entries, an array of candidates from
 * which getSong draws on every call. calculateTime turns hour, minute and second into a Calendar
 * for today, or for tomorrow when useNextDay is set. Each entry carries a uuid, an active flag and
 * a weekday mask; equals and hashCode compare all stored fields except the Random.
 */
package org.pelmezo.alert.model;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.pelmezo.alert.model.factory.SongFactory;
import org.pelmezo.alert.service.MaskServiceImpl;

public class ScheduleEntry {

    public static final String SCHEDULED_HOUR = "SCHEDULED_HOUR";
    public static final String SCHEDULED_MIN = "SCHEDULED_MIN";
	public static final String SCHEDULED_ENTRY = "SCHEDULED_ENTRY";

    /**
     * A new uuid per construction; the copy constructor carries the source's uuid over, so copies
     * compare equal.
     */
    private String uuid = UUID.randomUUID().toString();
    protected Song[] songs;
    private Song song;
    protected int hour;
    protected int minute;
    private int second;
    private boolean useNextDay;
    private boolean active = true;
    protected ScheduleEntryType type = ScheduleEntryType.NORMAL;
    
    protected final transient Random random = new Random();

    private int weekDayMask = MaskServiceImpl.DEFAULT_WEEK_MASK;

    protected ScheduleEntry() {
        //for derived classes only
    }
    

    public ScheduleEntry(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
    
    /**
     * A null source leaves the defaults, including a fresh uuid. Song and songs are shared by
     * reference; the Random is not copied.
     */
    public ScheduleEntry(final ScheduleEntry existingEntry) {
        if (existingEntry == null) {
            return;
        }
        this.type = existingEntry.type ;
        this.songs = existingEntry.songs ;
        this.song = existingEntry.song ;
        this.hour = existingEntry.hour ;
        this.minute = existingEntry.minute ;
        this.second = existingEntry.second ;
        this.useNextDay = existingEntry.useNextDay;
        this.active = existingEntry.active;
        this.uuid = existingEntry.uuid;
        this.weekDayMask = existingEntry.weekDayMask;
    }

    public ScheduleEntry(Song song, int hour, int minute) {
        this.song = song;
        this.hour = hour;
        this.minute = minute;
    }
    
    /**
     * The song field holds the random marker, which is what isRandom tests; type RANDOM is set as
     * well.
     */
    public ScheduleEntry(Song[] songs, int hour, int minute) {
        this.songs = songs;
        this.song = SongFactory.createRandomSong();
        this.hour = hour;
        this.minute = minute;
        this.type = ScheduleEntryType.RANDOM;
    }

    public Song getSong() {
        if (isRandom()) {
            // Uniform pick per call, so two calls may differ; an empty songs array makes nextInt
            // throw IllegalArgumentException.
            int currentIndex = random.nextInt(songs.length);
            return songs[currentIndex];
        }
        return song;
    }

    public boolean isRandom() {
        // Decided by the song's resId, not by type, so setSong or setType can make the two
        // disagree; song must be non-null.
        return song.getResId()== Song.RANDOM_SONG ;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Uses the current date, moved one day on when useNextDay is set, with milliseconds zeroed.
     * E.g. at 23:10 an entry for 07:00 gives 07:00 today, already past, unless useNextDay is set.
     */
    public Calendar calculateTime() {
        final Calendar today = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));

        if (useNextDay) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        
        return calendar;
    }

    public boolean isUseNextDay() {
        return useNextDay;
    }

    public void setUseNextDay(boolean useNextDay) {
        this.useNextDay = useNextDay;
    }

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String toString() {
	    // Song text left-aligned in 23 characters, then a zero-padded time: hour 7, minute 5 give
	    // 07:05.
	    return String.format(Locale.UK, "%-23s - %02d:%02d", song, hour, minute);
	}

	public Song[] getSongs() {
		return songs;
	}

	public void setSongs ( Song[] songs) {
		this.songs = songs;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mutable fields, useNextDay among them, feed the hash, so an entry's hash changes when
		// getNextEntry flips that flag.
		result = prime * result + (active ? 1231 : 1237);
		result = prime * result + hour;
		result = prime * result + minute;
		result = prime * result + second;
		result = prime * result + ((song == null) ? 0 : song.hashCode());
		result = prime * result + Arrays.hashCode(songs);
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + (useNextDay ? 1231 : 1237);
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        result = prime * result + weekDayMask;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance never equals a plain
		// ScheduleEntry.
		if (getClass() != obj.getClass())
			return false;
		ScheduleEntry other = (ScheduleEntry) obj;
		if (active != other.active)
			return false;
		if (hour != other.hour)
			return false;
		if (minute != other.minute)
			return false;
		if (second != other.second)
			return false;
		if (song == null) {
			if (other.song != null)
				return false;
		} else if (!song.equals(other.song))
			return false;
		if (!Arrays.equals(songs, other.songs))
			return false;
		if (type != other.type)
			return false;
		if (useNextDay != other.useNextDay)
			return false;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
        if (weekDayMask != other.weekDayMask)
            return false;
		return true;
	}

	public ScheduleEntryType getType() {
		return type;
	}

	public void setType(ScheduleEntryType type) {
		this.type = type;
	}


	public String getUuid() {
		return uuid;
	}


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getWeekDayMask( ) {
        // The getter writes the default back into the field, so later equals and hashCode see it
        // instead of zero.
        if (weekDayMask == 0x00) {
            // an empty mask means every day
            weekDayMask = MaskServiceImpl.DEFAULT_WEEK_MASK;
        }

        return weekDayMask ;
    }

    public void setWeekDayMask( int weekDayMask ) {
        this.weekDayMask = weekDayMask;
    }

}
