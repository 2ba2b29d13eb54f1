/*
 * Mutable record of the previous and next song, their times, the previous and current schedule
 * names and the next entry's type; setNextEntry fills the next-song side from one ScheduleEntry.
 */
package org.pelmezo.alert.model;

import java.util.Calendar;

public class RuntimeInfo {
    private Song previousSong;
    private Song nextSong;
    private String previousScheduleName;
    private String currentScheduleName;
	private Calendar previousSongTime;
	private Calendar nextSongTime;
    private ScheduleEntryType nextType;

    public Song getPreviousSong() {
        return previousSong;
    }

    public void setPreviousSong(Song previousSong) {
        this.previousSong = previousSong;
    }

    public Song getNextSong() {
        return nextSong;
    }

    /**
     * A null song also clears the stored time; setNextEntry sets a time right after.
     */
    public void setNextSong(Song nextSong) {
        this.nextSong = nextSong;
		if (nextSong == null) {
			nextSongTime = null;
		}
    }
    
    /**
     * The time follows calculateTime, so it depends on the entry's useNextDay flag at call time;
     * for a random entry the stored song is a single random draw from getSong.
     */
    public void setNextEntry (ScheduleEntry scheduleEntry) {
    	setNextSong(scheduleEntry.getSong());
    	setNextSongTime(scheduleEntry.calculateTime());
        nextType = scheduleEntry.getType();
    }

    public String getPreviousScheduleName() {
        return previousScheduleName;
    }

    public void setPreviousScheduleName(String previousScheduleName) {
        this.previousScheduleName = previousScheduleName;
    }

    public String getCurrentScheduleName() {
        return currentScheduleName;
    }

    public void setCurrentScheduleName(String currentScheduleName) {
        this.currentScheduleName = currentScheduleName;
    }

	public Calendar getPreviousSongTime() {
		return previousSongTime;
	}

	public void setPreviousSongTime(Calendar previousSongTime) {
		this.previousSongTime = previousSongTime;
	}

	public Calendar getNextSongTime() {
		return nextSongTime;
	}

	public void setNextSongTime(Calendar nextSongTime) {
		this.nextSongTime = nextSongTime;
	}

    public ScheduleEntryType getNextType() {
        return nextType;
    }
}
