/*
 * Builds alert dialogs on the context given at construction. showDialog fixes the labels to OK and
 * Cancel and passes on to showDialogWithButtonTitle, which links each button to an optional
 * ICustomClickListener. The dialogs ignore back and outside taps, so one of their buttons is the
 * only way to close them.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's message and confirmation dialogs. A null listener just closes the dialog.
 */
public class AlertDialogManager {

    private Context context;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    /**
     * withCancel true adds the Cancel button of a confirmation; false shows OK only.
     */
    public void showDialog(String title, String message, boolean withCancel, ICustomClickListener positive, ICustomClickListener negative) {
        showDialogWithButtonTitle("OK", "Cancel", title, message, withCancel, positive, negative);
    }

    public void showDialogWithButtonTitle(String positiveText, String negativeText, String title, String message, boolean withNegative,
                                          final ICustomClickListener positive, final ICustomClickListener negative) {
        // With setCancelable(false), back and outside taps don't close the dialog, so only a
        // button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes after the click whether a listener was given or not.
                        if (positive != null) {
                            positive.onClick();
                        }
                    }
                });
        // When this is false, only the positive button is added and the negative listener is never
        // used.
        if (withNegative) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negative != null) {
                        negative.onClick();
                    }
                }
            });
        }
        // Shows the dialog and returns at once; the listeners run later, when a button is pressed.
        builder.show();
    }
}
