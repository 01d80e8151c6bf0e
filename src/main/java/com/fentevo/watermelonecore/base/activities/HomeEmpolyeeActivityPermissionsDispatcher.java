/*
 * Gates three actions of HomeEmpolyeeActivity behind Android runtime permissions: starting another
 * activity (storage), browsing images (camera and storage) and the attendance check (coarse and
 * fine location). Each WithPermissionCheck method runs its action at once when the permissions in
 * its group are held, and otherwise asks the system using a request code specific to that group.
 * The activity has to forward its onRequestPermissionsResult to this class so the code can be
 * matched and either the action or a denial callback can run. The image and location paths first
 * hand a PermissionRequest wrapper to the activity for a rationale when the platform says one
 * should be shown. The start-activity path keeps its destination class in a static pending request
 * until the result arrives.
 */
package com.fentevo.watermelonecore.base.activities;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeEmpolyeeActivityPermissionsDispatcher {

    /**
     * The request codes 11, 12 and 13 are distinct, so onRequestPermissionsResult can tell which
     * permission group a result answers.
     */
    private static final int REQUEST_ATTENDANCECHECKPERMISSION = 11;

    /**
     * Permission checks and requests are made against the whole array, so both location
     * permissions are asked for together.
     */
    private static final String[] PERMISSION_ATTENDANCECHECKPERMISSION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static final int REQUEST_BROWSEIMAGE = 12;

    private static final String[] PERMISSION_BROWSEIMAGE = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_STARTACTIVITY = 13;

    private static final String[] PERMISSION_STARTACTIVITY = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds the destination class between requestPermissions and the result callback, because the
     * system result carries only the request code and the grants. Being static, it allows one
     * pending start-activity request at a time, and a new call replaces the previous one.
     */
    private static GrantableRequest PENDING_STARTACTIVITY;

    private HomeEmpolyeeActivityPermissionsDispatcher() {
    }

    /**
     * Unlike the other two checks there is no rationale branch here. The pending request is stored
     * before asking so that the result handler can find it.
     */
    static void startActivityWithPermissionCheck(HomeEmpolyeeActivity target, Class<?> cls) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTACTIVITY)) {
            target.startActivity(cls);
        } else {
            PENDING_STARTACTIVITY = new HomeEmpolyeeActivityStartActivityPermissionRequest(target, cls);
            ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
        }
    }

    static void browseImageWithPermissionCheck(HomeEmpolyeeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BROWSEIMAGE)) {
            target.browseImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
            target.showRationaleForStorage(new HomeEmpolyeeActivityBrowseImagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
        }
    }

    static void attendanceCheckPermissionWithPermissionCheck(HomeEmpolyeeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
            target.attendanceCheckPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
            target.showRationaleForLocation(new HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION, REQUEST_ATTENDANCECHECKPERMISSION);
        }
    }

    /**
     * Must be called from the activity's result callback with the unchanged request code; unknown
     * codes are ignored. After a denial, a false rationale check means the user chose not to be
     * asked again, so the never-ask callback runs instead of the plain denied one.
     */
    static void onRequestPermissionsResult(HomeEmpolyeeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ATTENDANCECHECKPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.attendanceCheckPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ATTENDANCECHECKPERMISSION)) {
                    target.showNeverAskForLocation();
                } else {
                    target.showDeniedForLocation();
                }
                break;
            case REQUEST_BROWSEIMAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.browseImage();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BROWSEIMAGE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }
                break;
            case REQUEST_STARTACTIVITY:
                // A denial here triggers no callback. The pending request is cleared in every
                // case, so a later result cannot replay an old destination.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTACTIVITY != null) {
                        PENDING_STARTACTIVITY.grant();
                    }
                }
                PENDING_STARTACTIVITY = null;
                break;
            default:
                break;
        }
    }

    /**
     * The wrappers hold the activity weakly so that a rationale dialog outliving the activity does
     * not keep it in memory. Each method does nothing once the activity has been collected.
     */
    private static final class HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private HomeEmpolyeeActivityAttendanceCheckPermissionPermissionRequest(HomeEmpolyeeActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_ATTENDANCECHECKPERMISSION, REQUEST_ATTENDANCECHECKPERMISSION);
            }
        }

        public void cancel() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                target.showDeniedForLocation();
            }
        }
    }

    private static final class HomeEmpolyeeActivityBrowseImagePermissionRequest implements PermissionRequest {
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private HomeEmpolyeeActivityBrowseImagePermissionRequest(HomeEmpolyeeActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_BROWSEIMAGE, REQUEST_BROWSEIMAGE);
            }
        }

        public void cancel() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                target.showDeniedForStorage();
            }
        }
    }

    /**
     * Also implements grant, which the result handler calls to finish the deferred startActivity
     * with the class captured at request time; cancel does nothing.
     */
    private static final class HomeEmpolyeeActivityStartActivityPermissionRequest implements GrantableRequest {
        private final Class<?> nextActivity;
        private final WeakReference<HomeEmpolyeeActivity> weakTarget;

        private HomeEmpolyeeActivityStartActivityPermissionRequest(HomeEmpolyeeActivity target, Class<?> cls) {
            this.weakTarget = new WeakReference(target);
            this.nextActivity = cls;
        }

        public void proceed() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTACTIVITY, REQUEST_STARTACTIVITY);
            }
        }

        public void cancel() {
        }

        public void grant() {
            HomeEmpolyeeActivity target = (HomeEmpolyeeActivity) this.weakTarget.get();
            if (target != null) {
                target.startActivity(this.nextActivity);
            }
        }
    }
}
