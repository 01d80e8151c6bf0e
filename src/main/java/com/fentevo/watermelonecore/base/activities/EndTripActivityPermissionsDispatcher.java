/*
 * Gates two EndTripActivity actions, photo capture and location-update registration, behind one
 * shared set of camera and location permissions. Each WithPermissionCheck entry point runs its
 * action at once when every permission is held. Otherwise it either hands the activity a
 * PermissionRequest so the activity can explain first, or asks the system directly with its own
 * request code. The activity must forward its onRequestPermissionsResult here. The request code
 * then chooses which action runs on a grant, and whether the denial was permanent chooses between
 * the never-ask and denied callbacks.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EndTripActivityPermissionsDispatcher {

    /**
     * Codes 8 and 9 tell the two flows apart in onRequestPermissionsResult, so they must stay
     * distinct from each other.
     */
    private static final int REQUEST_CAPTUREIMAGE = 8;

    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_REGISTERFORLOCATIONUPDATES = 9;

    /**
     * This holds the same three permissions as the capture flow, so a grant made through either
     * flow also passes the other flow's hasSelfPermissions check.
     */
    private static final String[] PERMISSION_REGISTERFORLOCATIONUPDATES = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private EndTripActivityPermissionsDispatcher() {
    }

    static void registerForLocationUpdatesWithPermissionCheck(@NonNull EndTripActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
            target.registerForLocationUpdates();
        } else {
            // True when the user has denied before without choosing never ask again; the activity
            // then shows its rationale and the request object decides whether to ask again.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
                target.showRationaleForCamera(new EndTripActivityRegisterForLocationUpdatesPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
            }
        }
    }

    static void CaptureImageWithPermissionCheck(@NonNull EndTripActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.CaptureImage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                target.showRationaleForCamera(new EndTripActivityCaptureImagePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
            }
        }
    }

    /**
     * The request code routes the result to one of the two flows. verifyPermissions must accept
     * the results before the deferred action runs.
     */
    static void onRequestPermissionsResult(@NonNull EndTripActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.CaptureImage();
                } else {
                    // After a denial, a false rationale flag means the user chose never ask again,
                    // so only the never-ask path can help; true means a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            case REQUEST_REGISTERFORLOCATIONUPDATES:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.registerForLocationUpdates();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            // Codes this dispatcher does not own are ignored, so the activity can pass every
            // result through here.
            default:
                break;
        }
    }

    /**
     * Handed to the activity's rationale dialog: proceed asks the system again with code 8, and
     * cancel reports a denial without asking.
     */
    private static final class EndTripActivityCaptureImagePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a dialog outliving the activity does not keep it in memory; once the
         * activity is collected, both methods do nothing.
         */
        private final WeakReference<EndTripActivity> weakTarget;

        private EndTripActivityCaptureImagePermissionRequest(EndTripActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EndTripActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }

        @Override
        public void cancel() {
            EndTripActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }

    /**
     * Same pattern as the capture request, but proceed asks again with code 9 so the result
     * resumes location registration.
     */
    private static final class EndTripActivityRegisterForLocationUpdatesPermissionRequest implements PermissionRequest {
        private final WeakReference<EndTripActivity> weakTarget;

        private EndTripActivityRegisterForLocationUpdatesPermissionRequest(EndTripActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            EndTripActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
        }

        @Override
        public void cancel() {
            EndTripActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
