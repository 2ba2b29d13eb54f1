/*
 * Turns an alarm broadcast with the TC_ALERT action into a PROCESS_ALARM request for
 * TcReceiverService. It rebuilds a schedule entry from the hour, minute and UUID extras and copies
 * that entry's properties into the new intent. The intent then goes to a consumer from
 * BroadcastServiceIntentConsumerFactory. Broadcasts with any other action are logged and ignored.
 */
package org.pelmezo.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import org.pelmezo.alert.model.ScheduleEntry;
import org.pelmezo.alert.model.TCIntentType;
import org.pelmezo.alert.model.factory.IntentFactory;
import org.pelmezo.alert.service.BroadcastServiceIntentConsumer;
import org.pelmezo.alert.service.BroadcastServiceIntentConsumerFactory;

public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Compared with the incoming intent's action to pick which broadcasts are handled.
     */
    public static final String TC_ALERT_STR = TCIntentType.TC_ALERT.toString();

    private static final String TAG = "bk.AlarmBroadcastReceiv";
    private BroadcastServiceIntentConsumer broadcastServiceIntentConsumer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w(TAG, String.format("Received intent %s", intent));

        if (TC_ALERT_STR.equals(action)) {
            Intent copyIntent = IntentFactory.createTcReceiverIntent(context, TCIntentType.PROCESS_ALARM, TcReceiverService.class);

            // Only hour, minute and UUID reach the new intent, because the entry is rebuilt from
            // just those three extras.
            IntentFactory.putExtraProperties(extractScheduleEntry(intent), copyIntent);
            Log.w(TAG, String.format("UUID from bundle %s",
                    copyIntent.getStringExtra(ScheduleEntry.SCHEDULED_ENTRY)));
            // Created on the first alert and kept on this receiver instance for later broadcasts
            // it handles.
            if (broadcastServiceIntentConsumer == null) {
                broadcastServiceIntentConsumer = BroadcastServiceIntentConsumerFactory
                        .createConsumer();
            }
            broadcastServiceIntentConsumer.process(context, copyIntent);
        }
    }

    private ScheduleEntry extractScheduleEntry(Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing hour or minute extras default to 0, giving a 00:00 entry. The extras bundle
        // itself must be present, and a missing UUID stays null.
        int startHour = extras.getInt(ScheduleEntry.SCHEDULED_HOUR, 0);
        int startMin = extras.getInt(ScheduleEntry.SCHEDULED_MIN, 0);
        ScheduleEntry entry = new ScheduleEntry(startHour, startMin);
        entry.setUuid(extras.getString(ScheduleEntry.SCHEDULED_ENTRY));
        return entry;
    }

}
