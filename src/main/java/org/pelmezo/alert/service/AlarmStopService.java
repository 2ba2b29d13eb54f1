package org.pelmezo.alert.service;

/**
 * Handles post alarm processing, AlarmType specific
 *
 */
public interface AlarmStopService {

    /**
     * Called after an alarm ends, to undo its playback or vibration.
     */
    void processStop();

}
