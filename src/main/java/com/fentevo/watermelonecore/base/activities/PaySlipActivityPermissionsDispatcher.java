/*
 * Routes three PaySlipActivity actions, PDFReaderPaySlip, deletePdfWithPermission and
 * downloadPaySlip, through a WRITE_EXTERNAL_STORAGE check built on the permissions.dispatcher
 * helpers. Each WithPermissionCheck method runs its action at once when the permission is held.
 * Otherwise it parks the call and its arguments in a static GrantableRequest slot, then either
 * hands that request to the activity's rationale method or asks the system using the action's own
 * request code. The activity must pass its permission result to onRequestPermissionsResult, which
 * matches the code, grants or reports the denial, and empties that slot.
 */
package com.fentevo.watermelonecore.base.activities;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.fentevo.watermelonecore.base.models.PDFInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PaySlipActivityPermissionsDispatcher {

    /**
     * One pending slot per action, static and so shared by every PaySlipActivity instance; a
     * second check made before the result arrives replaces the first, and only the latest
     * arguments are granted.
     */
    private static GrantableRequest PENDING_PDFREADERPAYSLIP;

    private static GrantableRequest PENDING_DELETEPDFWITHPERMISSION;

    private static GrantableRequest PENDING_DOWNLOADPAYSLIP;

    /**
     * The three codes tell onRequestPermissionsResult which action a result belongs to; proceed()
     * reuses the same code, so a retried request routes to the same case.
     */
    private static final int REQUEST_PDFREADERPAYSLIP = 17;

    private static final int REQUEST_DELETEPDFWITHPERMISSION = 18;

    private static final int REQUEST_DOWNLOADPAYSLIP = 19;

    /**
     * All three actions need the same single permission, so once it is granted every later check
     * runs its action directly.
     */
    private static final String[] PERMISSION_PDFREADERPAYSLIP = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] PERMISSION_DELETEPDFWITHPERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] PERMISSION_DOWNLOADPAYSLIP = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PaySlipActivityPermissionsDispatcher() {
    }

    static void deletePdfWithPermissionWithPermissionCheck(PaySlipActivity target, ArrayList<PDFInfo> pdfLists) {
        // When the permission is already held, the list is passed straight through and nothing is
        // stored.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
            target.deletePdfWithPermission(pdfLists);
        } else {
            // Stored before either branch runs, so the later result, or the rationale's proceed or
            // cancel, can reach the captured pdfLists.
            PENDING_DELETEPDFWITHPERMISSION = new PaySlipActivityDeletePdfWithPermissionPermissionRequest(target, pdfLists);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
                // This path only hands the request to the activity's explanation; the system
                // prompt appears once the activity calls proceed() on it.
                target.showRationaleForCamera(PENDING_DELETEPDFWITHPERMISSION);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DELETEPDFWITHPERMISSION, REQUEST_DELETEPDFWITHPERMISSION);
            }
        }
    }

    static void PDFReaderPaySlipWithPermissionCheck(PaySlipActivity target, Context context) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADERPAYSLIP)) {
            target.PDFReaderPaySlip(context);
        } else {
            // The context captured here is the one PDFReaderPaySlip receives when the permission
            // is later granted.
            PENDING_PDFREADERPAYSLIP = new PaySlipActivityPDFReaderPaySlipPermissionRequest(target, context);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADERPAYSLIP)) {
                target.showRationaleForCamera(PENDING_PDFREADERPAYSLIP);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PDFREADERPAYSLIP, REQUEST_PDFREADERPAYSLIP);
            }
        }
    }

    static void downloadPaySlipWithPermissionCheck(PaySlipActivity target, String month, String year) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADPAYSLIP)) {
            target.downloadPaySlip(month, year);
        } else {
            // Stores month and year so the download can run later, once onRequestPermissionsResult
            // grants it.
            PENDING_DOWNLOADPAYSLIP = new PaySlipActivityDownloadPaySlipPermissionRequest(target, month, year);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
                target.showRationaleForCamera(PENDING_DOWNLOADPAYSLIP);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADPAYSLIP, REQUEST_DOWNLOADPAYSLIP);
            }
        }
    }

    /**
     * Codes from other requests fall through to the default branch untouched, so the activity can
     * pass all of its results here.
     */
    static void onRequestPermissionsResult(PaySlipActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PDFREADERPAYSLIP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The slot can be null, for example after the process was recreated while the
                    // prompt was open, because static fields then start empty; the grant is then
                    // dropped.
                    if (PENDING_PDFREADERPAYSLIP != null) {
                        PENDING_PDFREADERPAYSLIP.grant();
                    }
                } else {
                    // After a denial, no rationale to show means the user chose not to be asked
                    // again, so the never-ask message appears instead of the denied one.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADERPAYSLIP)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                // Cleared on every outcome, so a later result with this code cannot replay the
                // stored call.
                PENDING_PDFREADERPAYSLIP = null;
                break;

            case REQUEST_DELETEPDFWITHPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DELETEPDFWITHPERMISSION != null) {
                        PENDING_DELETEPDFWITHPERMISSION.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEPDFWITHPERMISSION)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                PENDING_DELETEPDFWITHPERMISSION = null;
                break;

            case REQUEST_DOWNLOADPAYSLIP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DOWNLOADPAYSLIP != null) {
                        PENDING_DOWNLOADPAYSLIP.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADPAYSLIP)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                PENDING_DOWNLOADPAYSLIP = null;
                break;

            default:
                break;
        }
    }

    private static final class PaySlipActivityPDFReaderPaySlipPermissionRequest implements GrantableRequest {
        /**
         * The pending request sits in a static field that can outlive the activity, so the
         * activity is held weakly; once it has been collected, proceed, cancel and grant do
         * nothing.
         */
        private final WeakReference<PaySlipActivity> weakTarget;

        private final Context context;

        private PaySlipActivityPDFReaderPaySlipPermissionRequest(PaySlipActivity target, Context context) {
            this.weakTarget = new WeakReference<PaySlipActivity>(target);
            this.context = context;
        }

        @Override
        public void proceed() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            // Asks the system directly, without the rationale check, because the explanation has
            // already been shown.
            ActivityCompat.requestPermissions(target, PERMISSION_PDFREADERPAYSLIP, REQUEST_PDFREADERPAYSLIP);
        }

        @Override
        public void cancel() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            // Declining the rationale shows the same denied message as refusing the system prompt.
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            target.PDFReaderPaySlip(context);
        }
    }

    private static final class PaySlipActivityDeletePdfWithPermissionPermissionRequest implements GrantableRequest {
        private final WeakReference<PaySlipActivity> weakTarget;

        private final ArrayList<PDFInfo> pdfLists;

        private PaySlipActivityDeletePdfWithPermissionPermissionRequest(PaySlipActivity target, ArrayList<PDFInfo> pdfLists) {
            this.weakTarget = new WeakReference<PaySlipActivity>(target);
            this.pdfLists = pdfLists;
        }

        @Override
        public void proceed() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DELETEPDFWITHPERMISSION, REQUEST_DELETEPDFWITHPERMISSION);
        }

        @Override
        public void cancel() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            // Runs the deletion with the list captured when the check was made.
            target.deletePdfWithPermission(pdfLists);
        }
    }

    private static final class PaySlipActivityDownloadPaySlipPermissionRequest implements GrantableRequest {
        private final WeakReference<PaySlipActivity> weakTarget;

        private final String month;

        private final String year;

        private PaySlipActivityDownloadPaySlipPermissionRequest(PaySlipActivity target, String month, String year) {
            this.weakTarget = new WeakReference<PaySlipActivity>(target);
            this.month = month;
            this.year = year;
        }

        @Override
        public void proceed() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADPAYSLIP, REQUEST_DOWNLOADPAYSLIP);
        }

        @Override
        public void cancel() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            PaySlipActivity target = weakTarget.get();
            if (target == null) return;
            // Runs the download for the month and year captured when the check was made.
            target.downloadPaySlip(month, year);
        }
    }
}
