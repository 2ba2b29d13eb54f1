/*
 * Mutable holder for the keys that locate one schedule entry, filled by
 * ScheduleEntryFinderParamsFactory.extractScheduleFinderParams and read by its findSchedule and
 * findScheduleEntry.
 */
package org.pelmezo.alert.model;

public class ScheduleEntryFinderParams {

	/**
	 * Default 0 when never set, so an unset time matches a 00:00 entry.
	 */
	private int hourInSchedule;
	private int minuteInSchedule;
	private ScheduleType chosenScheduleType;
	/**
	 * Must be non-null before findScheduleEntry, since Schedule.findByUuid throws
	 * IllegalArgumentException on null.
	 */
	private String uuid;
	private boolean defaultSchedule;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getHourInSchedule() {
		return hourInSchedule;
	}

	public void setHourInSchedule(int hourInSchedule) {
		this.hourInSchedule = hourInSchedule;
	}

	public int getMinuteInSchedule() {
		return minuteInSchedule;
	}

	public void setMinuteInSchedule(int minuteInSchedule) {
		this.minuteInSchedule = minuteInSchedule;
	}

	public boolean isDefaultSchedule() {
		return defaultSchedule;
	}

	public void setDefaultSchedule(boolean defaultSchedule) {
		this.defaultSchedule = defaultSchedule;
	}

	public ScheduleType getChosenScheduleType() {
		return chosenScheduleType;
	}

	public void setChosenScheduleType(ScheduleType chosenScheduleType) {
		this.chosenScheduleType = chosenScheduleType;
	}
}
