/*
 * Implements day masks as bit flags, one bit per weekday from Sunday at bit 0 to Saturday at bit
 * 6. Masks are combined with OR, tested with AND and cleared with AND NOT.
 */
package org.pelmezo.alert.service;

import java.util.Calendar;

/**
 * Manages bitwise activities.
 *
 */
public class MaskServiceImpl implements MaskService {

    /**
     * Sets the low eight bits, which cover all seven day flags.
     */
    public static final int DEFAULT_WEEK_MASK = 0xFF;

    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 4;
    public static final int WEDNESDAY = 8;
    public static final int THURSDAY = 0x10;
    public static final int FRIDAY = 0x20;
    public static final int SATURDAY = 0x40;

    @Override
    public boolean containsToday(final int weekMask) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Wednesday (4) gives 1 << 3 = 8,
        // the WEDNESDAY flag.
        final int weekDay = SUNDAY << (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        return contains(weekMask, weekDay);
    }

    public boolean containsMonday(final int weekMask) {
        return contains(weekMask, MONDAY);
    }

    public boolean containsTuesday(final int weekMask) {
        return contains(weekMask, TUESDAY);
    }

    public boolean containsWednesday(final int weekMask) {
        return contains(weekMask, WEDNESDAY);
    }

    public boolean containsThursday(final int weekMask) {
        return contains(weekMask, THURSDAY);
    }

    public boolean containsFriday(final int weekMask) {
        return contains(weekMask, FRIDAY);
    }

    public boolean containsSaturday(final int weekMask) {
        return contains(weekMask, SATURDAY);
    }

    public boolean containsSunday(final int weekMask) {
        return contains(weekMask, SUNDAY);
    }

    @Override
    public final int combine(final int... masks) {
        int result = 0;
        // A null or empty argument list yields 0, the mask with no days.
        if (masks != null) {
            for (int i = 0; i < masks.length; i++) {
                result |= masks[i];
            }
        }
        return result;
    }

    @Override
    public final boolean contains(final int weekMask, final int weekDay) {
        // True only when every bit of weekDay is set, so a multi-day weekDay needs all its days,
        // and a weekDay of 0 always matches.
        return (weekMask & weekDay) == weekDay;
    }

    @Override
    public final int remove(final int mask1, final int mask2) {
        // Clears mask2's bits from mask1, e.g. remove(0x7F, SUNDAY) gives 0x7E.
        return mask1 & ~mask2;
    }
}
