/*
 * Runs three activity actions only once the WRITE_EXTERNAL_STORAGE permission is held. Each
 * WithPermissionCheck method runs its action at once if the permission is granted; otherwise it
 * either hands a request object to the activity's rationale method or asks the system directly,
 * with a request code per action. The activity must forward its permission result to
 * onRequestPermissionsResult, which maps the code back to the action. The two actions that take
 * arguments keep them in static pending fields so a grant can replay them, and request objects
 * hold the activity weakly.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.fentevo.watermelonecore.base.models.PDFInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final  class AppointmentLetterActivityPermissionsDispatcher {
  /**
   * The pending delete request, with its PDF list, waits here between asking and the result; only
   * one can wait, so a second call replaces the first.
   */
  private static GrantableRequest PENDING_DELETEOFFERPDFWITHPERMISSION;

  private static GrantableRequest PENDING_PDFREADEROFFERLETTER;

  /**
   * Request codes 0, 1 and 2 must stay distinct, because onRequestPermissionsResult picks the
   * action by switching on them.
   */
  private static final int REQUEST_DELETEOFFERPDFWITHPERMISSION = 1;

  private static final int REQUEST_GETDOWNLOADURL = 2;

  private static final int REQUEST_PDFREADEROFFERLETTER = 0;

  /**
   * All three arrays name the same permission, but each action keeps its own so the checks stay
   * per action.
   */
  private static final String[] PERMISSION_DELETEOFFERPDFWITHPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETDOWNLOADURL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_PDFREADEROFFERLETTER = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private AppointmentLetterActivityPermissionsDispatcher() {
  }

  /**
   * No pending field is needed here since the action takes no arguments; on a grant the result
   * handler calls getDownloadURL directly, and the rationale request object is not stored.
   */
  static void getDownloadURLWithPermissionCheck(AppointmentLetterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETDOWNLOADURL)) {
      target.getDownloadURL();
    } else  {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
        target.showRationaleForCamera(new AppointmentLetterActivityGetDownloadURLPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
      }
    }
  }

  static void PDFReaderOfferLetterWithPermissionCheck(AppointmentLetterActivity target, Context context) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADEROFFERLETTER)) {
      target.PDFReaderOfferLetter(context);
    } else  {
      // Stored before the branch so that a later grant finds it whether the system was asked
      // directly or through the rationale's proceed.
      PENDING_PDFREADEROFFERLETTER = new AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest(target, context);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
        target.showRationaleForCamera(PENDING_PDFREADEROFFERLETTER);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
      }
    }
  }

  static void deleteOfferPdfWithPermissionWithPermissionCheck(AppointmentLetterActivity target, ArrayList<PDFInfo> pdfLists) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
      target.deleteOfferPdfWithPermission(pdfLists);
    } else  {
      PENDING_DELETEOFFERPDFWITHPERMISSION = new AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(target, pdfLists);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
        target.showRationaleForCamera(PENDING_DELETEOFFERPDFWITHPERMISSION);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
      }
    }
  }

  /**
   * verifyPermissions decides the grant; on denial, a true rationale check means a plain refusal
   * (showDeniedForCamera), while false means the user chose not to be asked again
   * (showNeverAskForCamera).
   */
  static void onRequestPermissionsResult(AppointmentLetterActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DELETEOFFERPDFWITHPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          // A null pending field means nothing is waiting to be replayed, so the grant is skipped.
          if (PENDING_DELETEOFFERPDFWITHPERMISSION != null) {
            PENDING_DELETEOFFERPDFWITHPERMISSION.grant();
          }
        } else  {
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
            target.showDeniedForCamera();
          } else {
            target.showNeverAskForCamera();
          }
        }
        // Cleared after both grant and denial, so a later result with this code cannot replay an
        // old PDF list.
        PENDING_DELETEOFFERPDFWITHPERMISSION = null;
        break;
      case REQUEST_GETDOWNLOADURL:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getDownloadURL();
        } else  {
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
            target.showDeniedForCamera();
          } else {
            target.showNeverAskForCamera();
          }
        }
        break;
      case REQUEST_PDFREADEROFFERLETTER:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_PDFREADEROFFERLETTER != null) {
            PENDING_PDFREADEROFFERLETTER.grant();
          }
        } else  {
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
            target.showDeniedForCamera();
          } else {
            target.showNeverAskForCamera();
          }
        }
        PENDING_PDFREADEROFFERLETTER = null;
        break;
      // Codes from other requests of the activity are ignored here.
      default:
        break;
    }
  }

  /**
   * Used only for the rationale path of the download action; it has no grant method because the
   * result handler calls the activity itself.
   */
  private static final class AppointmentLetterActivityGetDownloadURLPermissionRequest implements PermissionRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    private AppointmentLetterActivityGetDownloadURLPermissionRequest(AppointmentLetterActivity target) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      // A cleared weak reference means the activity is gone, so the callback does nothing.
      if (target == null) return;
      // Asking again with the same code routes the answer back to the download case of
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Choosing cancel on the rationale is treated like a refusal.
      target.showDeniedForCamera();
    }
  }

  /**
   * Carries the Context given to the check method so the PDF action can run later with the same
   * argument.
   */
  private static final class AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest implements GrantableRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    private final Context context;

    private AppointmentLetterActivityPDFReaderOfferLetterPermissionRequest(AppointmentLetterActivity target, Context context) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
      this.context = context;
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    /**
     * Called from onRequestPermissionsResult only after every result in grantResults was granted.
     */
    @Override
    public void grant() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.PDFReaderOfferLetter(context);
    }
  }

  /**
   * Keeps the PDF list from the check method so the delete can run with it after the permission is
   * granted.
   */
  private static final class AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest implements GrantableRequest {
    private final WeakReference<AppointmentLetterActivity> weakTarget;

    private final ArrayList<PDFInfo> pdfLists;

    private AppointmentLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(AppointmentLetterActivity target, ArrayList<PDFInfo> pdfLists) {
      this.weakTarget = new WeakReference<AppointmentLetterActivity>(target);
      this.pdfLists = pdfLists;
    }

    @Override
    public void proceed() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      // Uses the delete code so the result reaches the case that grants the stored delete request.
      ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
    }

    @Override
    public void cancel() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    /**
     * Replays deleteOfferPdfWithPermission with the list captured when the permission was first
     * asked for.
     */
    @Override
    public void grant() {
      AppointmentLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.deleteOfferPdfWithPermission(pdfLists);
    }
  }
}
