/*
 * A lazily created, process-wide instance that builds progress dialogs. It holds no state, so each
 * call returns a new dialog that the caller must show and dismiss.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ProgressDialogManager {

    private static ProgressDialogManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    /**
     * A spinner dialog, not yet shown, that the user can't dismiss.
     */
    public Dialog progressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Back and outside taps don't close it, so the caller's dismiss is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }
}
