package org.pelmezo.alert.util;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * Helpers for the dialogs' widgets.
 */
public enum ComponentUtil {

    INSTANCE;

    /**
     * The dialog's time picker, in 24-hour mode.
     */
    public TimePicker setupTimepicker(Dialog dialog, int id) {
        TimePicker timePicker = (TimePicker) dialog.findViewById(id);
        set24Hour(timePicker);
        return timePicker;
    }

    public void set24Hour(TimePicker timePicker) {
        timePicker.setIs24HourView(true);
    }

    public void createCancelButton(final Dialog dialog, int id) {
        dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The field's number; 0 when it is empty or not a number.
     */
    public int extractFieldInt(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
