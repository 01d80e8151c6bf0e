/*
 * Opens a PDF file in an external viewer through a view intent with a file URI, and shows a toast
 * when no app can handle it.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fentevo.watermelonecore.base.app.Application;

import java.io.File;

public class PDFClass {

    /**
     * Opens the PDF in whatever viewer the device has.
     */
    public static void viewPDFUsingIntent(Context context, File pdf) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI works here because Application.onCreate sets an empty StrictMode VM policy.
        intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
        // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles application/pdf.
            Application.showToast("No application found to open PDF.");
        }
    }
}
