/*
 * Gates the splash screen's mobile-data fetch behind the coarse and fine location permissions.
 * getMobileDataWithPermissionCheck either calls the activity at once or stores a pending request
 * and asks for the permissions, showing the activity's rationale first when Android advises one.
 * The activity forwards its permission callback to onRequestPermissionsResult, which resumes the
 * stored request or shows a denied or never-ask message. The pending request sits in a static
 * field shared by both methods and is cleared after each result.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashScreenActivityPermissionsDispatcher {

  private static final String[] PERMISSION_GETMOBILEDATA = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_GETMOBILEDATA = 20;

  /**
   * Holds the request made after a failed check, so the result callback can resume it with the
   * original isPackageDeleted flag; it is null when no request is outstanding.
   */
  private static GrantableRequest PENDING_GETMOBILEDATA;

  private SplashScreenActivityPermissionsDispatcher() {
  }

  static void getMobileDataWithPermissionCheck(@NonNull SplashScreenActivity target,
      boolean isPackageDeleted) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMOBILEDATA)) {
      target.getMobileData(isPackageDeleted);
    } else {
      PENDING_GETMOBILEDATA = new SplashScreenActivityGetMobileDataPermissionRequest(target, isPackageDeleted);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMOBILEDATA)) {
        target.showRationaleForLocation(PENDING_GETMOBILEDATA);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETMOBILEDATA, REQUEST_GETMOBILEDATA);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SplashScreenActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETMOBILEDATA:
      // This passes only when every entry in grantResults is granted, so {granted, denied} takes
      // the else branch. A null pending request means there is nothing to resume.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_GETMOBILEDATA != null) {
          PENDING_GETMOBILEDATA.grant();
        }
      } else {
        // After a denial, Android offering no rationale means the user chose not to be asked
        // again, so the never-ask message is shown instead of the plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETMOBILEDATA)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      // Cleared on both outcomes, so a later result with this code cannot rerun an old request.
      PENDING_GETMOBILEDATA = null;
      break;
      default:
      break;
    }
  }

  private static final class SplashScreenActivityGetMobileDataPermissionRequest implements GrantableRequest {
    private final boolean isPackageDeleted;

    /**
     * Weak so that a request parked in the static field does not keep a finished activity alive;
     * once the activity is collected, each callback returns without doing anything.
     */
    private final WeakReference<SplashScreenActivity> weakTarget;

    private SplashScreenActivityGetMobileDataPermissionRequest(@NonNull SplashScreenActivity target,
        boolean isPackageDeleted) {
      this.weakTarget = new WeakReference<SplashScreenActivity>(target);
      this.isPackageDeleted = isPackageDeleted;
    }

    @Override
    public void proceed() {
      SplashScreenActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETMOBILEDATA, REQUEST_GETMOBILEDATA);
    }

    @Override
    public void cancel() {
      SplashScreenActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }

    @Override
    public void grant() {
      SplashScreenActivity target = weakTarget.get();
      if (target == null) return;
      target.getMobileData(isPackageDeleted);
    }
  }
}
