/*
 * Gates HomeCandidateActivity.browseImage behind read access to external storage.
 * browseImageWithPermissionCheck opens the picker at once if access is granted. It shows the
 * activity's rationale dialog with a PermissionRequest if the user denied before, and otherwise
 * asks the system with request code 10. The activity forwards its permission results to
 * onRequestPermissionsResult, which opens the picker on a grant or chooses between the never-ask
 * and denied messages.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeCandidateActivityPermissionsDispatcher {

    /**
     * Matched in onRequestPermissionsResult to resume browseImage after the system dialog.
     */
    private static final int REQUEST_BROWSEIMAGE = 10;

    private static final String[] PERMISSION_BROWSEIMAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private HomeCandidateActivityPermissionsDispatcher() {
    }

    static void browseImageWithPermissionCheck(@NonNull HomeCandidateActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEIMAGE)) {
            target.browseImage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
                target.showRationaleForCamera(new HomeCandidateActivityBrowseImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull HomeCandidateActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BROWSEIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.browseImage();
                } else {
                    // After a denial, a false rationale flag means the user chose never ask again,
                    // so the settings dialog is shown instead of the plain denial toast.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            // Other codes are ignored, so the activity can pass every result through here.
            default:
                break;
        }
    }

    /**
     * Held by the rationale dialog: proceed asks again with code 10, and cancel reports a denial.
     * The activity is held weakly, so both methods do nothing once it is collected.
     */
    private static final class HomeCandidateActivityBrowseImagePermissionRequest implements PermissionRequest {
        private final WeakReference<HomeCandidateActivity> weakTarget;

        private HomeCandidateActivityBrowseImagePermissionRequest(HomeCandidateActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            HomeCandidateActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
        }

        @Override
        public void cancel() {
            HomeCandidateActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
