/*
 * Adapts a Schedule to Iterator, with next delegating to getNextEntry without the active check.
 */
package org.pelmezo.alert.model;

import java.util.Iterator;

public class ScheduleIterator implements Iterator<ScheduleEntry> {

	private final Schedule schedule;

	public ScheduleIterator(final Schedule schedule) {
		this.schedule = schedule;
	}

	@Override
	public boolean hasNext() {
        // True while any entry exists, so a loop over it never ends by itself.
        return !schedule.isEmpty();
	}

	@Override
	public ScheduleEntry next() {
		return schedule.getNextEntry(false);
	}

	@Override
	public void remove() {
		//EMPTY
	}
	
	public Schedule getSchedule() {
		return schedule;
	}
}
