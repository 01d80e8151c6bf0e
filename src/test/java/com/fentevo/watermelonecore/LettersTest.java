/*
 * Drives the pay slip, appointment letter, offer letter and declaration screens under Robolectric,
 * always as a signed-in employee. Each test taps download, then checks several things: the toast,
 * the PDF written either to the RRIMS folder under external storage or to the public Downloads
 * folder, and the rows of the screen's list. The shared helpers run in a fixed order: screen opens
 * the activity and answers its storage prompt, downloaded waits for "Download complete" and finds
 * the new file by its name pattern, and openAndDeleteAll opens a row and then deletes every row
 * through the contextual bar. Server rows are read back through server().store() and compared with
 * what the screen showed or sent.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fentevo.watermelonecore.base.activities.AppointmentLetterActivity;
import com.fentevo.watermelonecore.base.activities.DeclarationActivity;
import com.fentevo.watermelonecore.base.activities.OfferLetterActivity;
import com.fentevo.watermelonecore.base.activities.PaySlipActivity;
import com.fentevo.watermelonecore.base.activities.SignatureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The casts of spinner adapters to ArrayAdapter<String> and of store entries to lists of maps are
 * unchecked generic casts, and this keeps their warnings quiet.
 */
@SuppressWarnings("unchecked")
public class LettersTest extends AppTestCase {

    @Test
    public void paySlipDownloadsListsOpensAndDeletes() throws Exception {
        PaySlipActivity screen = screen(PaySlipActivity.class, "T1001");
        Spinner year = screen.findViewById(R.id.spinner_year);
        // The year is found by its text in the adapter rather than by a fixed index, so the test
        // does not depend on where 2026 falls in the list of years.
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2026"));
        ((Spinner) screen.findViewById(R.id.spinner_month)).setSelection(11);
        screen.findViewById(R.id.button_download_pay_slip).performClick();
        // Exactly one row is expected in the list. The file name carries 101, while the sign-in
        // code is T1001.
        File file = downloaded(screen, R.id.recycler_view_pay_slip_pdf, 1, rrims(), "Pay_Slip_101_",
                "Pay Slip for November 2026", "Ravi Kumar", "Basic: Rs. 12,500.00");
        openAndDeleteAll(screen, R.id.recycler_view_pay_slip_pdf, file);
    }

    @Test
    public void paySlipWantsAMonthAndSaysWhenThereIsNoSlip() throws Exception {
        PaySlipActivity screen = screen(PaySlipActivity.class, "T1001");
        Spinner month = screen.findViewById(R.id.spinner_month);
        month.setSelection(0);
        screen.findViewById(R.id.button_download_pay_slip).performClick();
        assertEquals("Please select month.", ShadowToast.getTextOfLatestToast());
        month.setSelection(1);
        screen.findViewById(R.id.button_download_pay_slip).performClick();
        // Only the start of the message is fixed, so any text after "Jan" is not checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Pay slip not available for Jan"));
        // No file may be written: the folder must either not exist or be empty.
        assertFalse(rrims().exists() && rrims().list().length > 0);
    }

    @Test
    public void appointmentLetterDownloadsListsOpensAndDeletes() throws Exception {
        AppointmentLetterActivity screen = screen(AppointmentLetterActivity.class, "T1001");
        screen.findViewById(R.id.download_offer_letter).performClick();
        File file = downloaded(screen, R.id.recycler_view_appointment_letter, 1, downloads(), "Appointment_Letter_101_",
                "Appointment Letter", "Dear Ravi Kumar", "appoint you as Delivery Associate");
        openAndDeleteAll(screen, R.id.recycler_view_appointment_letter, file);
    }

    @Test
    public void offerLetterDownloadsListsOpensAndDeletes() throws Exception {
        OfferLetterActivity screen = screen(OfferLetterActivity.class, "T1002");
        screen.findViewById(R.id.download_offer_letter).performClick();
        File file = downloaded(screen, R.id.recycler_view_appointment_letter, 1, downloads(), "Offer_Letter_102_",
                "Offer Letter", "Dear Sunita Patil", "Warehouse Associate", "Rs. 15,000.00");
        openAndDeleteAll(screen, R.id.recycler_view_appointment_letter, file);
    }

    @Test
    public void offerLetterWithoutStorageSendsToSettings() throws Exception {
        // Opened without screen(), so the storage prompt is still unanswered.
        OfferLetterActivity screen = openAs("T1002", OfferLetterActivity.class);
        // Refusing the permission leads to the never-ask-again dialog. A tap on download after
        // that asks for the permission again, using request code 16.
        answerPermissions(screen, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.app_read_write_permission_never_ask_again), shadowOf(dialog).getMessage().toString());
        screen.findViewById(R.id.download_offer_letter).performClick();
        assertEquals(16, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void declarationIsSignedOnScreenThenDownloaded() throws Exception {
        // An older declaration already lies in the folder, so the list holds one row before the
        // download and two after it.
        rrims().mkdirs();
        // Its name ends in "_old.pdf", which the pattern in downloaded does not match, so
        // downloaded still picks out the new file.
        File older = new File(rrims(), "DeclrationForm101_old.pdf");
        Files.write(older.toPath(), new byte[]{'%'});
        DeclarationActivity screen = screen(DeclarationActivity.class, "T1001");
        list(screen, R.id.recycler_view_offer_letter, 1);
        screen.findViewById(R.id.download_offer_letter).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For T1001 the rule text comes from the Declrationsetting rows. T1002 gets it from
        // Masters' Generalsetting instead, as the next test shows.
        List<Map<String, Object>> text = (List<Map<String, Object>>) server().store().db.get("Declrationsetting");
        assertEquals(text.get(0).get("ValuePart"), ((TextView) dialog.findViewById(R.id.txtRulepage)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        // OK without a signature is refused and the dialog stays open.
        assertEquals("please sign signature", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btnSignature).performClick();
        SignatureActivity signature = next(SignatureActivity.class);
        // Done on an empty pad must not finish the signature screen.
        signature.findViewById(R.id.button_done).performClick();
        assertFalse(signature.isFinishing());
        View pad = signature.findViewById(R.id.signature_view);
        // One stroke made of down, move and up events, with event times of 0, 10 and 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 30, 0));
        signature.findViewById(R.id.button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        Intent result = shadowOf(signature).getResultIntent();
        assertEquals("done", result.getStringExtra("status"));
        assertPng(result.getByteArrayExtra("draw"));
        // Hands the signature result to the declaration screen, keyed by the intent that started
        // the signature screen. This fills the dialog's signature image.
        shadowOf(screen).receiveResult(signature.getIntent(), Activity.RESULT_OK, result);
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgEnSignature)).getDrawable());

        dialog.findViewById(R.id.btnOK).performClick();
        // Only the first 40 characters of the rule text are searched for in the PDF.
        File file = downloaded(screen, R.id.recycler_view_offer_letter, 2, rrims(), "DeclrationForm101_",
                "Declaration Form", "Ravi Kumar", ((String) text.get(0).get("ValuePart")).substring(0, 40), "Signed on screen");
        // The signature is also stored on the server for employee 101 as Base64 text, and that
        // text must decode to a PNG.
        List<Map<String, Object>> stored = server().store().rows("signatures", "EmpID", "101");
        assertEquals("DeclarationForm", stored.get(0).get("Type"));
        assertPng(Base64.getDecoder().decode((String) stored.get(0).get("Signature")));
        // Both the new file and the older one must be deleted.
        openAndDeleteAll(screen, R.id.recycler_view_offer_letter, file, older);
    }

    @Test
    public void declarationWithoutSignatureWantsTheBoxTicked() throws Exception {
        DeclarationActivity screen = screen(DeclarationActivity.class, "T1002");
        screen.findViewById(R.id.download_offer_letter).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same rule dialog is shown for T1002, but its text is the Generalsetting value from
        // Masters.
        Map<String, List<Map<String, Object>>> masters = (Map<String, List<Map<String, Object>>>) server().store().db.get("Masters");
        assertEquals(masters.get("Generalsetting").get(0).get("ValuePart"),
                ((TextView) dialog.findViewById(R.id.txtRulepage)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        // Without a signature, OK asks for the check box instead.
        assertEquals("please confirm", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.checked)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        downloaded(screen, R.id.recycler_view_offer_letter, 1, rrims(), "DeclrationForm102_",
                "Declaration Form", "Sunita Patil", "Accepted on screen");
    }

    @Test
    public void openBeforeDownloadAndFailedDownloadAreSaid() throws Exception {
        // The folder is a file, so no download can be written into it.
        Files.write(rrims().toPath(), new byte[0]);
        // Opening a PDF before any download only shows a toast.
        PaySlipActivity slip = screen(PaySlipActivity.class, "T1001");
        openWants(slip, "Please download the pay slip first.");
        Spinner year = slip.findViewById(R.id.spinner_year);
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2026"));
        ((Spinner) slip.findViewById(R.id.spinner_month)).setSelection(11);
        slip.findViewById(R.id.button_download_pay_slip).performClick();
        // The pay slip cannot be written, because the RRIMS path is a plain file.
        failed();
        AppointmentLetterActivity letter = open(AppointmentLetterActivity.class);
        openWants(letter, "Please download the appointment letter first.");
        // T1002 takes the declaration path with the check box, so no signature screen is needed.
        signIn("T1002");
        DeclarationActivity declaration = open(DeclarationActivity.class);
        openWants(declaration, "Please download the declaration first.");
        // An older dialog may already be the latest, so the test waits until a different dialog
        // instance appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        declaration.findViewById(R.id.download_offer_letter).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.checked)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        // The declaration also writes into RRIMS, so it fails as well.
        failed();
    }

    @Test
    public void pauseDuringARequestClosesItsSpinnerAndLaterOnesShow() throws Exception {
        AppointmentLetterActivity letter = screen(AppointmentLetterActivity.class, "T1001");
        pausedRequestThenAgain(letter);
        // The second tap from pausedRequestThenAgain is the one whose download completes.
        downloaded(letter, R.id.recycler_view_appointment_letter, 1, downloads(), "Appointment_Letter_101_");
        signIn("T1002");
        DeclarationActivity declaration = open(DeclarationActivity.class);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        pausedRequestThenAgain(declaration);
        // For the declaration, the re-sent request ends in its rule dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    /**
     * Opens the screen as the employee home does, for a signed-in employee, allowing the storage
     * prompt of its list.
     */
    private static <T extends Activity> T screen(Class<T> type, String code) throws Exception {
        T screen = openAs(code, type);
        // Granting storage lets the screen fill its list of saved files.
        answerPermissions(screen, true);
        return screen;
    }

    /**
     * The folder that the pay slip and the declaration use.
     */
    private static File rrims() {
        return new File(Environment.getExternalStorageDirectory(), "RRIMS");
    }

    /**
     * Appointment and offer letters are saved here.
     */
    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Waits for the download and the list of the given size; returns the new file, a PDF holding
     * the texts.
     */
    private static File downloaded(Activity screen, int list, int rows, File dir, String prefix, String... texts) throws Exception {
        waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        list(screen, list, rows);
        // Matches the prefix, then two digits, two digits and four digits, then three groups of an
        // underscore and two digits, then ".pdf". The first match is used, and there is an index
        // error if none is found.
        File file = dir.listFiles((d, name) -> name.matches(prefix + "\\d\\d_\\d\\d_\\d{4}(_\\d\\d){3}\\.pdf"))[0];
        // ISO-8859-1 maps each byte to one char, so the binary parts of the PDF survive the
        // conversion to a string. The header and the "%%EOF" trailer are then checked on the text.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // The file must begin with the PDF header and end with the trailer followed by a newline.
        assertTrue(pdf.startsWith("%PDF-") && pdf.endsWith("%%EOF\n"));
        for (String text : texts) {
            assertTrue(text, pdf.contains(text));
        }
        return file;
    }

    /**
     * Waits until the list shows the number of rows, and lays it out.
     */
    private static RecyclerView list(Activity screen, int id, int rows) throws Exception {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A RecyclerView creates its row views only after measure and layout. Without these steps,
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Taps download, pauses and resumes the screen before the answer comes, then taps again.
     */
    private static void pausedRequestThenAgain(Activity screen) {
        screen.findViewById(R.id.download_offer_letter).performClick();
        // The progress dialog that the request opened.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Pausing while the request is still open must close that dialog, even after the screen
        // resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertFalse(spinner.isShowing());
        screen.findViewById(R.id.download_offer_letter).performClick();
        // The same dialog object shows again for the new request.
        assertTrue(spinner.isShowing());
    }

    private static void openWants(Activity screen, String message) {
        screen.findViewById(R.id.button_open_pdf).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void failed() throws Exception {
        // Runs the pending main-thread work after the exception toast, then checks that no later
        // toast has replaced it.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Exception: "));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception: "));
    }

    /**
     * Presses the view as a finger does, until the long press, and lifts.
     */
    private static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves the looper's clock past the long-press timeout while the finger is still down, so
        // the long click fires before ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the first row, which opens the newest file in a PDF viewer; then long-presses and taps
     * to select every row, deletes them from the contextual bar and confirms.
     */
    private static void openAndDeleteAll(Activity screen, int id, File... files) throws Exception {
        RecyclerView list = list(screen, id, files.length);
        // Clears the earlier starts, so the next started activity is the one the row tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file path comes from the data URI of the view intent, and it must be one of the
        // files passed in.
        File shown = new File(view.getData().getPath());
        // The row's name label must match that same file.
        assertTrue(Arrays.asList(files).contains(shown));
        assertEquals("Name: " + shown.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.text_pay_slip_pdf_name)).getText().toString());
        // The long press starts selection mode on row 0.
        longPress(list.getChildAt(0));
        for (int i = 1; i < files.length; i++) {
            // The list is laid out again before each tap, because selecting a row may rebind the
            // views.
            list(screen, id, files.length).getChildAt(i).performClick();
        }
        // Reads the screen's ActionMode by reflection. getField only sees public fields, so
        // mActionMode must be public on the screen class.
        ActionMode mode = (ActionMode) screen.getClass().getField("mActionMode").get(screen);
        // With two files the title reads "2 selected".
        assertEquals(files.length + " selected", mode.getTitle().toString());
        // Runs the delete item of the action mode's menu as if it were tapped.
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete the file(s)?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the confirm click's main-thread work before waiting for the deletion toast.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "Deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        for (File file : files) {
            assertFalse(file.exists());
        }
        // The adapter must be empty after every file is deleted.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static void assertPng(byte[] bytes) {
        // The first four bytes of any PNG file are 0x89 followed by "PNG".
        assertEquals("\u0089PNG", new String(bytes, 0, 4, StandardCharsets.ISO_8859_1));
    }
}
