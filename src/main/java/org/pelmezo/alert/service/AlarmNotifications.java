/*
 * Declares an empty class with no fields or methods.
 */
package org.pelmezo.alert.service;

public class AlarmNotifications {
}
