/*
 * Keeps a list of schedule entries and chooses the next one due against the current clock. add
 * puts each entry in entryList and a copy in entryListClone, sorting both by hour and minute only
 * for USER_DEF schedules. getNextEntry resets and sets each entry's useNextDay flag before calling
 * calculateTime, and leaves a position that later calls advance from. getSongs builds song choices
 * from the copies plus three extra options.
 */
package org.pelmezo.alert.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.pelmezo.alert.R;
import org.pelmezo.alert.model.factory.SongFactory;

public class Schedule {

    private static final String TAG = "Schedule";

    /**
     * Hour first, then minute: 07:30 vs 08:05 gives -1; 08:05 vs 08:20 gives -15.
     */
    private static final Comparator<ScheduleEntry> ENTRY_COMP = new Comparator<ScheduleEntry>() {

        @Override
        public int compare(ScheduleEntry object1, ScheduleEntry object2) {
            int result;
            if (object1.getHour()- object2.getHour()==0) {
                result = object1.getMinute() - object2.getMinute();
            } else {
                result = object1.getHour() - object2.getHour();
            }
            return result;
        }

    };

 
    public static final int[] DEFAULT_IMG_LIST = { R.drawable.shivbaba };
    private final List<ScheduleEntry> entryList = new ArrayList<ScheduleEntry>();
    /**
     * Copies made in add, so useNextDay or song changes on entryList entries do not reach them;
     * getSongs reads only this list.
     */
    private final transient List<ScheduleEntry> entryListClone = new ArrayList<ScheduleEntry>();
    private int position;
    private ScheduleType scheduleType;
    private String userDefinedName;
    private int[] imageArray = DEFAULT_IMG_LIST;

    public Schedule() {
    }

    /**
     * Entries are shared with the other schedule, so getNextEntry's useNextDay changes on one show
     * in the other; only the image array is copied.
     */
    public Schedule(Schedule otherSchedule) {
        entryList.addAll(otherSchedule.entryList);
        entryListClone.addAll(otherSchedule.entryListClone);
        this.position = otherSchedule.position;
        this.scheduleType = otherSchedule.scheduleType;
        this.userDefinedName = otherSchedule.userDefinedName;
        this.imageArray = Arrays.copyOf(otherSchedule.imageArray, otherSchedule.imageArray.length);
    }

    /**
     * A USER_DEF schedule registers itself with the USER_DEF constant.
     */
    public Schedule(ScheduleType type) {
		this.scheduleType = type;
		switch (type) {
		case USER_DEF:
			ScheduleType.USER_DEF.setUserDefschedule(this);
			break;
		default:
			break;
		}
	}

    /**
     * Sorting after every add keeps USER_DEF lists in time order as entries arrive.
     */
    public boolean add(ScheduleEntry arg0) {
        entryListClone.add(new ScheduleEntry(arg0));
        boolean result = entryList.add(arg0);
        sortSchedule();
        return result;
    }
    
    public void sortSchedule() {
    	if (scheduleType == ScheduleType.USER_DEF) {
            Collections.sort(entryList, ENTRY_COMP);
            Collections.sort(entryListClone, ENTRY_COMP);
		}
	}

    public void remove(ScheduleEntry key) {
        removeFromList(key, entryList);
        removeFromList(key, entryListClone);
    }

    /**
     * Matches on song resId, hour and minute, not uuid, and only the first match is removed. Two
     * random entries match on their time alone, as getSong picks a song on each call.
     */
    private void removeFromList(ScheduleEntry key, List<ScheduleEntry> list) {
        Iterator<ScheduleEntry> iterator = list.iterator();

        while (iterator.hasNext()) {
            ScheduleEntry entry = iterator.next();
            if ((entry.isRandom() && key.isRandom() || entry.getSong().getResId() == key.getSong().getResId())
                    && (entry.getHour() == key.getHour())
                    && (entry.getMinute() == key.getMinute())) {
                iterator.remove();
                Log.i(TAG, "Removed entry " + key);
                break;
            }
        }
    }

    public void clear() {
        entryListClone.clear();
        entryList.clear();
    }

    /**
     * Appends entryList's entries as shared references without clearing, so entries already in the
     * clone stay.
     */
    public void reAlign() {
        entryListClone.addAll(entryList);
    }

    public boolean isEmpty() {
        return entryList.isEmpty();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int newPosition) {
        // Any index past the last wraps to 0: with three entries, 3 becomes 0. On an empty list
        // any non-negative value becomes 0.
        position = newPosition > entryList.size() - 1 ? 0 : newPosition;
    }

    /**
     * Takes the first entry in list order whose time is later than now, which is the earliest only
     * when the list is sorted. Returns null when empty.
     */
    public ScheduleEntry getNextEntry(boolean checkActiveFlag) {
        if (entryList.size() == 0 ) {
            Log.w(TAG, "Empty schedule being used.");
            return null;
        }

        // Reset so calculateTime gives today's times; a flag left true from an earlier call would
        // push an entry to tomorrow.
        for (ScheduleEntry scheduleEntry : entryList) {
            scheduleEntry.setUseNextDay(false);
        }

        ScheduleEntry result = null;
        int i = 0;
        for (final ScheduleEntry entry : entryList) {            
            if (entry.calculateTime().after(Calendar.getInstance())) {
                if (checkActiveFlag) {
                    if (entry.isActive()) {
                        // One before the match, because setPosition(getPosition() + 1) below lands
                        // on i. E.g. 07:00, 12:00, 18:00 at 10:00 give i = 1, position 0, result
                        // 12:00.
                        this.position = i - 1;
                        break;
                    }
                } else {
                    this.position = i - 1;
                    break;
                }

            }
            i++;
        }
        if (i == entryList.size()) {
            if (checkActiveFlag) {
                // Flags entries for tomorrow up to and including the first active one and returns
                // it, leaving position unchanged.
                for (ScheduleEntry scheduleEntry : entryList) {
                    scheduleEntry.setUseNextDay(true);
                    if (scheduleEntry.isActive()) {
                        return scheduleEntry;
                    }
                }
            } else {
                // E.g. at 19:00 the 07:00 entry is returned for tomorrow; position is unchanged.
                result = entryList.get(0);
                result.setUseNextDay(true);
                return result;
            }
        }
        // no active entry tomorrow either: advance from the current position
        setPosition(getPosition() + 1);
        // After a break this is entry i; when no entry is active, every entry was just flagged for
        // tomorrow and the one after the position an earlier call left is returned, wrapping to 0.
        result = entryList.get(position);
        return result;

    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(ScheduleType typeSelection) {
        this.scheduleType = typeSelection;
    }

    public ScheduleEntry[] getScheduleEntries() {
        return entryList.toArray(new ScheduleEntry[entryList.size()]);
    }

    public Song[] getSongs() {
        if (entryListClone != null) {

            Set<Song> fullSet = new TreeSet<Song>(new Comparator<Song>() {

                @Override
                public int compare(Song object1, Song object2) {
                    // Songs compare by name, so same-named songs keep only the first added; when
                    // the first song's resId is Integer.MAX_VALUE the result is positive
                    // regardless of name.
                    return (object1.getResId() - Integer.MAX_VALUE) != 0 ? object1.getName().compareTo(object2.getName())
                            : Integer.MAX_VALUE;
                }
            });

            for (ScheduleEntry entry : entryListClone) {
                if (!entry.isRandom()) {
                    fullSet.add(entry.getSong());
                } else {
                    // A random entry adds its candidate songs, not its marker song.
                    Collections.addAll(fullSet, entry.getSongs());
                }
            }

            addExtraOptions(fullSet);

            return fullSet.toArray(new Song[fullSet.size()]);
        }
        return new Song[0];
    }

    /**
     * Added through the same comparator, so a name already present keeps the earlier song.
     */
    private void addExtraOptions(Set<Song> fullSet) {
        fullSet.add(SongFactory.createExternalFolder());
        fullSet.add(SongFactory.createRandomSong());
        fullSet.add(SongFactory.createExternalSong());
    }

    /**
     * Null throws IllegalArgumentException; otherwise the first uuid match, or null.
     */
    public ScheduleEntry findByUuid(String parameterString) {
        if (parameterString == null) {
            throw new IllegalArgumentException("Uuid should not be null in findEntryByUuid");
        }
        ScheduleEntry result = null;
        for (final ScheduleEntry entry : entryList) {
            if (parameterString.equals(entry.getUuid())) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * Seconds are not compared; first match or null.
     */
    public ScheduleEntry findByTime(int hour, int minute) {
        ScheduleEntry result = null;
        for (final ScheduleEntry entry : entryList) {
            if ((entry.getHour()== hour) && (entry.getMinute()==minute)) {
                result = entry;
                break;
            }
        }
        return result;
    }

    public String getUserDefinedName() {
        return userDefinedName;
    }

    public void setUserDefinedName(String userDefinedName) {
        this.userDefinedName = userDefinedName;
    }

    public int[] getImageArray() {
        return imageArray;
    }

    public Integer[] getImageObjArray() {
        int[] stringIds = getImageArray();
        Integer[] stringIdObjs = new Integer[stringIds.length];
        for (int i = 0, n = stringIds.length; i < n; i++) {
            stringIdObjs[i] = stringIds[i];
        }
        return stringIdObjs;
    }

    /**
     * Stored without copying; getImageArray hands out the same array.
     */
    public void setImageArray(int[] imageArray) {
        this.imageArray = imageArray;
    }

    @Override
    public String toString() {
        String newLine = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
     
        for (ScheduleEntry entry: entryList) {
            sb.append(entry).append(newLine);
        }
 
        return sb.toString();
    }
}
