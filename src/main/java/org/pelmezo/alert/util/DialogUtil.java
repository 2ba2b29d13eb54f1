/*
 * Shows the app's simple dialogs through one enum instance. The alert overloads chain: a resource
 * id becomes a string, and a throwable becomes its toString, before a one-button dialog is shown.
 * okCancel builds a two-button dialog; its short form takes the labels from resources and does
 * nothing on cancel. searchContentView walks a view tree depth first and reports a match through a
 * shared array.
 */
package org.pelmezo.alert.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import org.pelmezo.alert.R;

/**
 * Shows the app's simple dialogs.
 */
public enum DialogUtil {

    INSTANCE;

    /**
     * A null listener leaves the OK button only closing the dialog.
     */
    public void alert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    public void alert(Context context, Throwable throwable) {
        // toString gives the class name followed by the message, if there is one.
        alert(context, throwable.toString());
    }

    public void displayNoScheduleDialogue(Activity activity) {
        displayMessageDialogue(activity, R.string.no_schedule);
    }

    public void displayMessageDialogue(Activity activity, int messageId) {
        alert(activity, activity.getResources().getString(messageId));
    }

    /**
     * OK runs onOk, Cancel runs onCancel; either may be null.
     */
    public void okCancel(Context context, String title, String message, String okLabel,
            String cancelLabel, final Runnable onOk, final Runnable onCancel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null runnable lets OK just close the dialog.
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                }).show();
    }

    public void okCancel(Context context, String title, String message, Runnable onOk) {
        Resources res = context.getResources();
        // Passes no cancel action, so Cancel only closes the dialog.
        okCancel(context, title, message, res.getString(R.string.ok), res.getString(R.string.cancel),
                onOk, null);
    }

    /**
     * Sets found[0] when a view whose id entry name is idName lies in the tree under view.
     */
    public void searchContentView(ViewGroup view, String idName, boolean[] found) {
        // found is an array so that every level of the recursion writes the same flag; once any
        // call sets it, every loop up the chain stops.
        for (int i = 0; i < view.getChildCount() && !found[0]; i++) {
            View child = view.getChildAt(i);
            // Views without an id are skipped, but their children are still searched below.
            if (child.getId() != View.NO_ID) {
                try {
                    // Assigning here can never clear a true flag, because the loop only runs while
                    // the flag is false.
                    found[0] = idName.equals(child.getResources().getResourceEntryName(child.getId()));
                } catch (Resources.NotFoundException e) {
                    // a generated id has no entry name
                }
            }
            // Groups are searched as well, even one that was itself just compared.
            if (child instanceof ViewGroup) {
                searchContentView((ViewGroup) child, idName, found);
            }
        }
    }
}
