/*
 * Gates three OfferLetterActivity actions behind the external-storage write permission. Each
 * WithPermissionCheck method runs its action at once when the permission is already held.
 * Otherwise it asks the activity to show a rationale, or requests the permission directly under
 * that action's own request code. The activity must forward its permission result to
 * onRequestPermissionsResult, which maps the code back to the action and either runs it or shows a
 * denied or never-ask message. The two actions that take arguments are parked in static pending
 * requests until the result arrives; each request object holds the activity only weakly.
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

final class OfferLetterActivityPermissionsDispatcher {

  /**
   * The three request codes (14, 15, 16) are how onRequestPermissionsResult tells which action a
   * result belongs to, so they must stay distinct from each other and from any other code the
   * activity requests with.
   */
  private static final int REQUEST_PDFREADEROFFERLETTER = 14;

  private static final int REQUEST_DELETEOFFERPDFWITHPERMISSION = 15;

  private static final int REQUEST_GETDOWNLOADURL = 16;

  private static final String[] PERMISSION_PDFREADEROFFERLETTER = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_DELETEOFFERPDFWITHPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GETDOWNLOADURL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Holds at most one waiting request per action, so a second call before the result arrives
   * replaces the first and only the latest context or list is acted on; it is static, so it
   * outlives the activity instance that created it.
   */
  private static GrantableRequest PENDING_PDFREADEROFFERLETTER;

  private static GrantableRequest PENDING_DELETEOFFERPDFWITHPERMISSION;

  private OfferLetterActivityPermissionsDispatcher() {
  }

  /**
   * No pending request is stored for this action because it takes no arguments; the result handler
   * simply calls getDownloadURL again.
   */
  static void getDownloadURLWithPermissionCheck(OfferLetterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETDOWNLOADURL)) {
      target.getDownloadURL();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
        // The request object passed to the rationale lets the activity continue with proceed,
        // which issues the system request, or stop with cancel, which shows the denied message.
        target.showRationaleForCamera(new OfferLetterActivityGetDownloadURLPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
      }
    }
  }

  static void PDFReaderOfferLetterWithPermissionCheck(OfferLetterActivity target, Context context) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADEROFFERLETTER)) {
      target.PDFReaderOfferLetter(context);
    } else {
      // Stored before choosing between rationale and direct request, so the pending action exists
      // on both paths when the result comes back.
      PENDING_PDFREADEROFFERLETTER = new OfferLetterActivityPDFReaderOfferLetterPermissionRequest(target, context);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
        target.showRationaleForCamera(PENDING_PDFREADEROFFERLETTER);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
      }
    }
  }

  static void deleteOfferPdfWithPermissionWithPermissionCheck(OfferLetterActivity target,
      ArrayList<PDFInfo> pdf) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
      target.deleteOfferPdfWithPermission(pdf);
    } else {
      PENDING_DELETEOFFERPDFWITHPERMISSION = new OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(target, pdf);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
        target.showRationaleForCamera(PENDING_DELETEOFFERPDFWITHPERMISSION);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
      }
    }
  }

  /**
   * Dispatches on the request code; verifyPermissions counts the request as granted only when
   * every entry in grantResults is granted.
   */
  static void onRequestPermissionsResult(OfferLetterActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PDFREADEROFFERLETTER:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        // The pending field can be null when a result arrives, for example if the process
        // restarted and the static field was lost, so grant is skipped rather than failing.
        if (PENDING_PDFREADEROFFERLETTER != null) {
          PENDING_PDFREADEROFFERLETTER.grant();
        }
      } else {
        // After a denial, a false rationale flag means the system will no longer prompt, so the
        // never-ask message is shown instead of the plain denied one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      // Cleared after every outcome so a later result can never replay a stale action with its old
      // context.
      PENDING_PDFREADEROFFERLETTER = null;
      break;
      case REQUEST_DELETEOFFERPDFWITHPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_DELETEOFFERPDFWITHPERMISSION != null) {
          PENDING_DELETEOFFERPDFWITHPERMISSION.grant();
        }
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
      }
      PENDING_DELETEOFFERPDFWITHPERMISSION = null;
      break;
      case REQUEST_GETDOWNLOADURL:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getDownloadURL();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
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
   * Implements only PermissionRequest, not GrantableRequest, since the granted case calls the
   * activity directly from the result handler.
   */
  private static final class OfferLetterActivityGetDownloadURLPermissionRequest implements PermissionRequest {
    private final WeakReference<OfferLetterActivity> weakTarget;

    private OfferLetterActivityGetDownloadURLPermissionRequest(OfferLetterActivity target) {
      this.weakTarget = new WeakReference<OfferLetterActivity>(target);
    }

    @Override
    public void proceed() {
      OfferLetterActivity target = weakTarget.get();
      // The activity may have been destroyed while the rationale was on screen; a cleared
      // reference turns the call into a no-op.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
    }

    @Override
    public void cancel() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }

  private static final class OfferLetterActivityPDFReaderOfferLetterPermissionRequest implements GrantableRequest {
    private final WeakReference<OfferLetterActivity> weakTarget;

    /**
     * The context is held strongly, unlike the activity, and is handed unchanged to
     * PDFReaderOfferLetter on grant.
     */
    private final Context context;

    private OfferLetterActivityPDFReaderOfferLetterPermissionRequest(OfferLetterActivity target,
        Context context) {
      this.weakTarget = new WeakReference<OfferLetterActivity>(target);
      this.context = context;
    }

    @Override
    public void proceed() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
    }

    @Override
    public void cancel() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    @Override
    public void grant() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.PDFReaderOfferLetter(context);
    }
  }

  private static final class OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest implements GrantableRequest {
    private final WeakReference<OfferLetterActivity> weakTarget;

    /**
     * Keeps the caller's list reference as passed, so the grant acts on whatever that list
     * contains when the permission result arrives.
     */
    private final ArrayList<PDFInfo> pdfLists;

    private OfferLetterActivityDeleteOfferPdfWithPermissionPermissionRequest(OfferLetterActivity target,
        ArrayList<PDFInfo> pdf) {
      this.weakTarget = new WeakReference<OfferLetterActivity>(target);
      this.pdfLists = pdf;
    }

    @Override
    public void proceed() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
    }

    @Override
    public void cancel() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }

    @Override
    public void grant() {
      OfferLetterActivity target = weakTarget.get();
      if (target == null) return;
      target.deleteOfferPdfWithPermission(pdfLists);
    }
  }
}
