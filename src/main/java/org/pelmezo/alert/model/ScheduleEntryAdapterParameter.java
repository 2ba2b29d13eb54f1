/*
 * Immutable bundle of an activity, an entry array, a schedule and five boolean flags, passed as
 * one argument instead of eight.
 */
package org.pelmezo.alert.model;

import android.app.Activity;

public class ScheduleEntryAdapterParameter {

    private final Activity tcActivity;

    /**
     * Stored by reference, so later changes to the caller's array show through getValues.
     */
    private final ScheduleEntry[] values;

    private final Schedule schedule;

    private final boolean defaultSchedule;

    private final boolean allowDelete;

    private final boolean checkboxLayout;

    private final boolean deactivateSpinner;

    private final boolean editTimeButton;


    /**
     * Five booleans follow in a fixed order with no names at call sites, so swapping two still
     * compiles; keep callers in step with this order.
     */
    public ScheduleEntryAdapterParameter(Activity tcActivity, ScheduleEntry[] values, Schedule schedule,
                                         boolean defaultSchedule, boolean allowDelete, boolean checkboxLayout,
                                         boolean deactivateSpinner, boolean editTimeButton) {
        this.tcActivity = tcActivity;
        this.values = values;
        this.schedule = schedule;
        this.defaultSchedule = defaultSchedule;
        this.allowDelete = allowDelete;
        this.checkboxLayout = checkboxLayout;
        this.deactivateSpinner = deactivateSpinner;
        this.editTimeButton = editTimeButton;
    }

    public Activity getTcActivity() {
        return tcActivity;
    }

    public ScheduleEntry[] getValues() {
        return values;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public boolean isDefaultSchedule() {
        return defaultSchedule;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public boolean isCheckboxLayout() {
        return checkboxLayout;
    }

    public boolean isDeactivateSpinner() {
        return deactivateSpinner;
    }

    public boolean isEditTimeButton() {
        return editTimeButton;
    }

}
