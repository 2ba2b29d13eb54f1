package org.pelmezo.alert.model;

/**
 * How an alarm alerts. getType is the label the settings show; the name is what is stored.
 */
public enum AlarmType {
    MUSIC("Music"),
    VIBRATION("Vibration");

    private final String type;

    AlarmType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
