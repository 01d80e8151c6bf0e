/*
 * Runs the activity's image capture only once both camera and external-storage permissions are
 * held, asking for them under request code 7 when either is missing and rerunning the capture from
 * the result callback.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class DocumentInfoActivityPermissionsDispatcher {
    private static final int REQUEST_CAPTUREIMAGE = 7;

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private DocumentInfoActivityPermissionsDispatcher() {
    }

    static void captureImageWithPermissionCheck(DocumentInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    static void onRequestPermissionsResult(DocumentInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // Both permissions must be granted for the capture to run; on any denial the
                // request ends silently, with no rationale or message.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                }
                break;
        }
    }
}
