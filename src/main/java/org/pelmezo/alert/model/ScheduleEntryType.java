/*
 * Kinds of schedule entry; new entries default to NORMAL.
 */
package org.pelmezo.alert.model;

public enum ScheduleEntryType {
	NORMAL,
	RANDOM,
	EXTERNAL,
	PLAYLIST,
	EXTERNAL_FOLDER;
}
