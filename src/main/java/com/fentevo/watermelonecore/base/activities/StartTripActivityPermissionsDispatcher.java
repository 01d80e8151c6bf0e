/*
 * Routes StartTripActivity's camera capture and its location lookup through runtime checks for the
 * camera, fine location and coarse location permissions. Each WithPermissionCheck method runs the
 * activity's method at once when all three are held. Otherwise it shows the activity's rationale
 * dialog with a request object, or asks the system directly. The activity forwards its permission
 * callback to onRequestPermissionsResult, which picks the action by request code and either reruns
 * it when everything was granted or shows the denied or never-ask message.
 */
package com.fentevo.watermelonecore.base.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StartTripActivityPermissionsDispatcher {

  /**
   * Both permission arrays list the same three permissions, and a check passes only when all three
   * are held.
   */
  private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  /**
   * The two request codes must differ from each other and from any other code the activity
   * receives, because onRequestPermissionsResult chooses the action by code alone.
   */
  private static final int REQUEST_CAPTUREIMAGE = 21;

  private static final String[] PERMISSION_REGISTERFORLOCATIONUPDATES = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final int REQUEST_REGISTERFORLOCATIONUPDATES = 22;

  private StartTripActivityPermissionsDispatcher() {
  }

  static void CaptureImageWithPermissionCheck(@NonNull StartTripActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
      target.CaptureImage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAPTUREIMAGE)) {
        target.showRationaleForCamera(new StartTripActivityCaptureImagePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
      }
    }
  }

  /**
   * Same flow as the capture check, but on success it starts the last-known-location lookup. Its
   * rationale and denial paths reuse the camera dialogs and messages.
   */
  static void registerForLocationUpdatesWithPermissionCheck(@NonNull StartTripActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
      target.registerForLocationUpdates();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REGISTERFORLOCATIONUPDATES)) {
        target.showRationaleForCamera(new StartTripActivityRegisterForLocationUpdatesPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull StartTripActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAPTUREIMAGE:
      // True only when every result is granted. For example, camera granted but fine location
      // denied takes the else branch, and no capture starts.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.CaptureImage();
      } else {
        // No rationale after a denial means further prompts will not appear, so the user is
        // pointed to the app settings.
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
      default:
      break;
    }
  }

  /**
   * Handed to the rationale dialog. proceed repeats the system request with the same code, so the
   * outcome still arrives in onRequestPermissionsResult, while cancel only shows the denial toast.
   * The weak reference lets the activity be collected while the dialog is open, after which both
   * methods do nothing.
   */
  private static final class StartTripActivityCaptureImagePermissionRequest implements PermissionRequest {
    private final WeakReference<StartTripActivity> weakTarget;

    private StartTripActivityCaptureImagePermissionRequest(@NonNull StartTripActivity target) {
      this.weakTarget = new WeakReference<StartTripActivity>(target);
    }

    @Override
    public void proceed() {
      StartTripActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
    }

    @Override
    public void cancel() {
      StartTripActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }

  /**
   * The counterpart for the location lookup, with the same weak-reference and denial behaviour.
   */
  private static final class StartTripActivityRegisterForLocationUpdatesPermissionRequest implements PermissionRequest {
    private final WeakReference<StartTripActivity> weakTarget;

    private StartTripActivityRegisterForLocationUpdatesPermissionRequest(
        @NonNull StartTripActivity target) {
      this.weakTarget = new WeakReference<StartTripActivity>(target);
    }

    @Override
    public void proceed() {
      StartTripActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REGISTERFORLOCATIONUPDATES, REQUEST_REGISTERFORLOCATIONUPDATES);
    }

    @Override
    public void cancel() {
      StartTripActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
