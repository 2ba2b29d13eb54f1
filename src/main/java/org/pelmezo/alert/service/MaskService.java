/*
 * Declares bitwise operations on day masks: membership, removal, combining, and a check against
 * today.
 */
package org.pelmezo.alert.service;

/**
 * Manages bitwise activities.
 *
 */
public interface MaskService {

	public abstract boolean contains(int weekMask, int weekDay);

	public abstract int remove(int mask1, int mask2);

	public abstract boolean containsToday(int repeatMask);

	public abstract int combine(int... masks);

}
