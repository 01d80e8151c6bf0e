/*
 * Runs a BankInfoActivity's camera capture only when both the camera and external-storage write
 * permissions are held, and otherwise asks for them under request code 3. The activity hands the
 * answer back through onRequestPermissionsResult, which chooses between capturing and one of two
 * denial messages.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BankInfoActivityPermissionsDispatcher {
    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_CAPTUREIMAGE = 3;

    private BankInfoActivityPermissionsDispatcher() {
    }

    static void captureImageWithPermissionCheck(BankInfoActivity bankInfoActivity) {
        if (PermissionUtils.hasSelfPermissions(bankInfoActivity, PERMISSION_CAPTUREIMAGE)) {
            bankInfoActivity.captureImage();
        } else {
            ActivityCompat.requestPermissions(bankInfoActivity, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    /**
     * Answers for other request codes are ignored. If any permission was refused and the system
     * would no longer show a rationale for these permissions, the user chose never to be asked
     * again; otherwise it was a plain denial.
     */
    static void onRequestPermissionsResult(BankInfoActivity bankInfoActivity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAPTUREIMAGE) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            bankInfoActivity.captureImage();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(bankInfoActivity, PERMISSION_CAPTUREIMAGE)) {
            bankInfoActivity.showNeverAskForCamera();
        } else {
            bankInfoActivity.showDeniedForCamera();
        }
    }
}
