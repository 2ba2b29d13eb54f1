/*
 * Bundle extras keys for schedule type, hour, minute, entry uuid and the default-schedule flag,
 * read by ScheduleEntryFinderParamsFactory.
 */
package org.pelmezo.alert.model;

public class ActivityParameters {

    public static final String SCHEDULE_TYPE = "scheduleType";
    public static final String HOUR_IN_SCHEDULE = "hour";
    public static final String MINUTE_IN_SCHEDULE = "minute";
    public static final String SCHEDULE_UUID = "scheduleUuid";
    public static final String DEFAULT_SCHEDULE = "defaultSchedule";

    private ActivityParameters() {
    }

}
