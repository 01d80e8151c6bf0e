package com.fentevo.watermelonecore.base.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fentevo.watermelonecore.base.models.PDFInfo;

import java.util.ArrayList;

import permissions.dispatcher.PermissionRequest;

// TEMPORARY skeleton so the build compiles; the offer letter screen is written under its issue.
public class OfferLetterActivity extends AppCompatActivity {
    void getDownloadURL() {
    }

    void PDFReaderOfferLetter(Context context) {
    }

    void deleteOfferPdfWithPermission(ArrayList<PDFInfo> pdfLists) {
    }

    void showRationaleForCamera(PermissionRequest request) {
    }

    void showDeniedForCamera() {
    }

    void showNeverAskForCamera() {
    }
}
