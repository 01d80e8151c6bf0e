package com.fentevo.watermelonecore.base.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera-capture permission flow for BankInfoActivity: it runs captureImage only once
 * both permissions are granted.
 */
final class BankInfoActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_CAPTUREIMAGE = 3;

    private BankInfoActivityPermissionsDispatcher() {
    }

    static void captureImageWithPermissionCheck(BankInfoActivity bankInfoActivity) {
        if (PermissionUtils.hasSelfPermissions(bankInfoActivity, PERMISSION_CAPTUREIMAGE)) {
            bankInfoActivity.captureImage();
        } else {
            // The literal 3 must equal REQUEST_CAPTUREIMAGE, because onRequestPermissionsResult
            // ignores any other code.
            ActivityCompat.requestPermissions(bankInfoActivity, PERMISSION_CAPTUREIMAGE, 3);
        }
    }

    static void onRequestPermissionsResult(BankInfoActivity bankInfoActivity, int i, int[] iArr) {
        if (i != 3) {
            return;
        }
        if (PermissionUtils.verifyPermissions(iArr)) {
            bankInfoActivity.captureImage();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(bankInfoActivity, PERMISSION_CAPTUREIMAGE)) {
            bankInfoActivity.showNeverAskForCamera();
        } else {
            bankInfoActivity.showDeniedForCamera();
        }
    }
}
