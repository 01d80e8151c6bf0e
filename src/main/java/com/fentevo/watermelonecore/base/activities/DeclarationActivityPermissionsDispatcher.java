/*
 * Gates three DeclarationActivity actions behind the external-storage write permission: each
 * WithPermissionCheck method runs its action at once when the permission is held, and otherwise
 * either shows the activity's rationale prompt or asks the system directly. The two actions that
 * take arguments park them in a static pending request, which onRequestPermissionsResult grants
 * and then clears once the answer for its request code arrives. The download-URL action takes no
 * arguments, so its result branch calls the activity directly and keeps no pending state. The
 * activity must forward its permission results here, with the same request codes, for any deferred
 * action to run.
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

final class DeclarationActivityPermissionsDispatcher {
    /**
     * Request codes must stay distinct, since onRequestPermissionsResult picks the branch by code
     * alone; 4, 5 and 6 map to the offer-letter, delete and download-URL actions.
     */
    private static final int REQUEST_PDFREADEROFFERLETTER = 4;

    private static final int REQUEST_DELETEOFFERPDFWITHPERMISSION = 5;

    private static final int REQUEST_GETDOWNLOADURL = 6;

    private static final String[] PERMISSION_PDFREADEROFFERLETTER = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_DELETEOFFERPDFWITHPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_GETDOWNLOADURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds the deferred call for the latest unanswered request; a second call before the answer
     * overwrites it, so only the last arguments run, and being static it is shared by every
     * activity instance.
     */
    private static GrantableRequest PENDING_PDFREADEROFFERLETTER;

    private static GrantableRequest PENDING_DELETEOFFERPDFWITHPERMISSION;

    private DeclarationActivityPermissionsDispatcher() {
    }

    /**
     * No pending request is stored on this path; a grant is handled by calling getDownloadURL
     * straight from the result branch.
     */
    static void getDownloadURLWithPermissionCheck(DeclarationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETDOWNLOADURL)) {
            target.getDownloadURL();
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
            // The rationale object's proceed re-issues the system request with code 6, and its
            // cancel shows the denied message.
            target.showRationaleForCamera(new DeclarationActivityGetDownloadURLPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
        }
    }

    static void PDFReaderOfferLetterWithPermissionCheck(DeclarationActivity target, Context context) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PDFREADEROFFERLETTER)) {
            target.PDFReaderOfferLetter(context);
            return;
        }
        // Stored before prompting so that, whichever route leads to the system dialog, the result
        // handler finds the Context to replay the call with.
        PENDING_PDFREADEROFFERLETTER = new DeclarationActivityPDFReaderOfferLetterPermissionRequest(target, context);
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
            target.showRationaleForCamera(PENDING_PDFREADEROFFERLETTER);
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
        }
    }

    static void deleteOfferPdfWithPermissionWithPermissionCheck(DeclarationActivity target, ArrayList<PDFInfo> pdfLists) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
            target.deleteOfferPdfWithPermission(pdfLists);
            return;
        }
        // Same pattern as the offer-letter path: the list is captured now and passed to
        // deleteOfferPdfWithPermission only when the grant arrives.
        PENDING_DELETEOFFERPDFWITHPERMISSION = new DeclarationActivityDeleteOfferPdfWithPermissionPermissionRequest(target, pdfLists);
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
            target.showRationaleForCamera(PENDING_DELETEOFFERPDFWITHPERMISSION);
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
        }
    }

    /*
     * GrantableRequest-privileged onRequestPermissionsResult handler
     */
    static void onRequestPermissionsResult(DeclarationActivity target, int requestCode, int[] grantResults) {
        // Codes other than 4, 5 and 6 match no case and are ignored.
        switch (requestCode) {
            case REQUEST_PDFREADEROFFERLETTER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Null when nothing is pending for this code, in which case a grant does
                    // nothing.
                    if (PENDING_PDFREADEROFFERLETTER != null) {
                        PENDING_PDFREADEROFFERLETTER.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PDFREADEROFFERLETTER)) {
                        // Permission has been denied and should not be asked anymore
                        target.showNeverAskForCamera();
                    } else {
                        // A true rationale flag after a denial means the user can still be asked
                        // again later.
                        target.showDeniedForCamera();
                    }
                }
                // Cleared on both outcomes so a later result cannot replay stale arguments.
                PENDING_PDFREADEROFFERLETTER = null;
                break;

            case REQUEST_DELETEOFFERPDFWITHPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DELETEOFFERPDFWITHPERMISSION != null) {
                        PENDING_DELETEOFFERPDFWITHPERMISSION.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION)) {
                        // Permission has been denied and should not be asked anymore
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                PENDING_DELETEOFFERPDFWITHPERMISSION = null;
                break;

            case REQUEST_GETDOWNLOADURL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // No pending object exists for this code; the action takes no arguments and is
                    // called directly.
                    target.getDownloadURL();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETDOWNLOADURL)) {
                        // Permission has been denied and should not be asked anymore
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
        }
    }

    /**
     * Carries the Context for a later PDFReaderOfferLetter call; the activity is held weakly so
     * the static pending field does not keep it alive.
     */
    private static final class DeclarationActivityPDFReaderOfferLetterPermissionRequest implements GrantableRequest {
        private final WeakReference<DeclarationActivity> weakTarget;

        private final Context context;

        private DeclarationActivityPDFReaderOfferLetterPermissionRequest(DeclarationActivity target, Context context) {
            this.weakTarget = new WeakReference<>(target);
            this.context = context;
        }

        @Override
        public void proceed() {
            DeclarationActivity target = weakTarget.get();
            // If the activity has been collected, the request is dropped without any message.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PDFREADEROFFERLETTER, REQUEST_PDFREADEROFFERLETTER);
        }

        @Override
        public void cancel() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            // Declining the rationale prompt is treated as a denial, without asking the system.
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            target.PDFReaderOfferLetter(context);
        }
    }

    /**
     * Holds the list to delete until the grant; the same list object is passed on, so changes made
     * to it in the meantime are seen by the deletion.
     */
    private static final class DeclarationActivityDeleteOfferPdfWithPermissionPermissionRequest implements GrantableRequest {
        private final WeakReference<DeclarationActivity> weakTarget;

        private final ArrayList<PDFInfo> pdfLists;

        private DeclarationActivityDeleteOfferPdfWithPermissionPermissionRequest(DeclarationActivity target, ArrayList<PDFInfo> pdfLists) {
            this.weakTarget = new WeakReference<>(target);
            this.pdfLists = pdfLists;
        }

        @Override
        public void proceed() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DELETEOFFERPDFWITHPERMISSION, REQUEST_DELETEOFFERPDFWITHPERMISSION);
        }

        @Override
        public void cancel() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }

        @Override
        public void grant() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            target.deleteOfferPdfWithPermission(pdfLists);
        }
    }

    /**
     * Implements only PermissionRequest, with no grant step, because the result branch calls
     * getDownloadURL itself.
     */
    private static final class DeclarationActivityGetDownloadURLPermissionRequest implements PermissionRequest {
        private final WeakReference<DeclarationActivity> weakTarget;

        private DeclarationActivityGetDownloadURLPermissionRequest(DeclarationActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETDOWNLOADURL, REQUEST_GETDOWNLOADURL);
        }

        @Override
        public void cancel() {
            DeclarationActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
