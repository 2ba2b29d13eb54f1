/*
 * Lists six intent kinds as plain constants with no fields or behavior.
 */
package org.pelmezo.alert.model;

public enum TCIntentType {
    TC_ALERT,
    PROCESS_ALARM,
    DISMISS_ALARM,
    START_NOTIFICATION,
    STOP_TC,
    EXIT_TC;
}
