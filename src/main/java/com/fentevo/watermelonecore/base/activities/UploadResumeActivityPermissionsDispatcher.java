/*
 * Gates the two image actions of UploadResumeActivity behind runtime permissions. Each
 * WithPermissionCheck method runs its action at once if every listed permission is held, shows the
 * activity's rationale dialog if the system says one is due, or else asks the system directly. The
 * system's answer returns through onRequestPermissionsResult, whose request code routes it to the
 * action or to a denied or never-ask message. The nested request classes let a rationale dialog
 * resume or drop the request later while holding the activity only weakly.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class UploadResumeActivityPermissionsDispatcher {

    /**
     * Request codes tie a system answer back to the action that asked, so the two must stay
     * distinct.
     */
    private static final int REQUEST_BROWSEPICFROMGALLERY = 23;

    private static final int REQUEST_TAKEPICFROMCAMERA = 24;

    private static final String[] PERMISSION_BROWSEPICFROMGALLERY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Camera capture needs both permissions, and hasSelfPermissions and verifyPermissions require
     * all of them.
     */
    private static final String[] PERMISSION_TAKEPICFROMCAMERA = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private UploadResumeActivityPermissionsDispatcher() {
    }

    static void takePicFromCameraWithPermissionCheck(@NonNull UploadResumeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPICFROMCAMERA)) {
            target.takePicFromCamera();
        } else {
            // A rationale is due when the user refused before without choosing never to be asked
            // again.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TAKEPICFROMCAMERA)) {
                target.showRationaleForCamera(new UploadResumeActivityTakePicFromCameraPermissionRequest(target));
            } else {
                // The answer comes back through the activity's onRequestPermissionsResult under
                // REQUEST_TAKEPICFROMCAMERA.
                ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICFROMCAMERA, REQUEST_TAKEPICFROMCAMERA);
            }
        }
    }

    static void browsePicFromGalleryWithPermissionCheck(@NonNull UploadResumeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEPICFROMGALLERY)) {
            target.browsePicFromGallery();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                target.showRationaleForStorage(new UploadResumeActivityBrowsePicFromGalleryPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
            }
        }
    }

    /**
     * Called from the activity's onRequestPermissionsResult, and unknown codes are ignored. After
     * a refusal, if no rationale is due the user chose never to be asked, so the settings dialog
     * is shown instead of the denied toast.
     */
    static void onRequestPermissionsResult(@NonNull UploadResumeActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_BROWSEPICFROMGALLERY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.browsePicFromGallery();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEPICFROMGALLERY)) {
                        target.showNeverAskForStorage();
                    } else {
                        target.showDeniedForStorage();
                    }
                }
                break;
            case REQUEST_TAKEPICFROMCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePicFromCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_TAKEPICFROMCAMERA)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class UploadResumeActivityBrowsePicFromGalleryPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a rationale dialog that outlives the activity does not keep it alive; both
         * methods do nothing once it is gone.
         */
        private final WeakReference<UploadResumeActivity> weakTarget;

        private UploadResumeActivityBrowsePicFromGalleryPermissionRequest(UploadResumeActivity target) {
            this.weakTarget = new WeakReference<UploadResumeActivity>(target);
        }

        @Override
        public void proceed() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same code, so the answer lands in the gallery case of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEPICFROMGALLERY, REQUEST_BROWSEPICFROMGALLERY);
        }

        @Override
        public void cancel() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            // Declining the rationale is treated like a refusal.
            target.showDeniedForStorage();
        }
    }

    /**
     * Camera counterpart of the gallery request, asking for both permissions under the camera
     * request code.
     */
    private static final class UploadResumeActivityTakePicFromCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<UploadResumeActivity> weakTarget;

        private UploadResumeActivityTakePicFromCameraPermissionRequest(UploadResumeActivity target) {
            this.weakTarget = new WeakReference<UploadResumeActivity>(target);
        }

        @Override
        public void proceed() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPICFROMCAMERA, REQUEST_TAKEPICFROMCAMERA);
        }

        @Override
        public void cancel() {
            UploadResumeActivity target = weakTarget.get();
            if (target == null) return;
            // Declining the camera rationale shows the camera denied toast.
            target.showDeniedForCamera();
        }
    }
}
