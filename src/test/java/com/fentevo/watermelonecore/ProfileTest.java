/*
 * Covers the basic info, bank and document screens for candidates and employees under Robolectric.
 * Forms are filled through real widgets and dialogs: the scan result, date pickers, the skills
 * list, and camera or gallery results fed back with receiveResult. Saves go through the menu, and
 * the answering dialog's message is checked, followed by the stored row, whose fields are
 * flattened to text by fields. Photos are real JPEG bitmaps written to the EXTRA_OUTPUT URI the
 * screen supplied, so their sizes can be compared after a round trip through Base64 on the server.
 * Bad input is checked through expect, which reads the toast shown after a save.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.watermelonecore.base.activities.BankInfoActivity;
import com.fentevo.watermelonecore.base.activities.DocumentInfoActivity;
import com.fentevo.watermelonecore.base.activities.HomeCandidateActivity;
import com.fentevo.watermelonecore.base.activities.HomeEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.HomeNewCandidateActivity;
import com.fentevo.watermelonecore.base.activities.UpdateInfoActivity;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.supportclasses.BitmapFactoryClass;
import com.fentevo.watermelonecore.base.supportclasses.CommonFunction;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

/**
 * Native graphics makes Bitmap compress and decode produce real images, so widths and heights hold
 * through the round trips.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestCase {

    /**
     * The payload a scan returns. Its name, address parts, uid and pincode fill the form and the
     * stored row.
     */
    private static final String QR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"456789012345\""
            + " name=\"Amit Kumar Sharma\" gender=\"M\" yob=\"1998\" co=\"S/O: Rajesh Sharma\" house=\"12\" street=\"\""
            + " lm=\"Near Metro\" loc=\"MG Road\" vtc=\"Bengaluru\" po=\"Shivajinagar\" dist=\"Bengaluru Urban\""
            + " subdist=\"Bengaluru North\" state=\"Karnataka\" pc=\"560001\" dob=\"11/11/1998\"/>";

    @Test
    public void candidateScansAadhaarPicksDatesAndSavesBasicInfo() throws Exception {
        signIn("C2001");
        startApp();
        UpdateInfoActivity form = next(UpdateInfoActivity.class);
        // Before any scan, the form holds what the server has for candidate C2001.
        assertEquals("Amit Sharma", text(form, R.id.edit_text_name));
        assertEquals("Karnataka", spinner(form, R.id.spinner_state).getSelectedItem());
        assertEquals("Bengaluru", spinner(form, R.id.spinner_hiring_city).getSelectedItem());
        // Opening the form also sends the device id, which must become "12345" on the server.
        waitFor(() -> "12345".equals(server().store().user("201").get("DeviceID")));

        form.findViewById(R.id.btn_scan).performClick();
        // The intent the scan was started with, used below to route both results back.
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        // A scan that brings nothing back leaves the form as it was.
        shadowOf(form).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Amit Sharma", text(form, R.id.edit_text_name));
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, QR).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        assertEquals("Scan Complete.", ShadowToast.getTextOfLatestToast());
        assertEquals("Amit Kumar Sharma", text(form, R.id.edit_text_name));
        // The address is built from house, loc, vtc, po and dist, joined by ", ". The lm value
        // "Near Metro" is not part of it.
        assertEquals("12, MG Road, Bengaluru, Shivajinagar, Bengaluru Urban", text(form, R.id.edit_text_permanent_address));
        assertEquals("456789012345", text(form, R.id.edit_text_aadhar_number));

        // The QR's 11/11/1998 is not a form date, so the birth date is picked again.
        pickDate(form, R.id.edit_text_dob, 1998, 10, 11);
        assertEquals("11-Nov-1998", text(form, R.id.edit_text_dob));
        type(form, R.id.edit_text_dl_no, "KA0120200012345");
        // Month 0 is January, which gives "15-Jan-2031".
        pickDate(form, R.id.edit_text_dl_expiry_date, 2031, 0, 15);
        select(spinner(form, R.id.spinner_recruiter_name), "R8:Vikram Rao");
        form.findViewById(R.id.edit_text_key_skills).performClick();
        AlertDialog skills = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(skills).getView();
        // Only Java is left checked, and every other skill is unchecked.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, "Java".equals(list.getItemAtPosition(i)));
        }
        click(skills);

        AlertDialog saved = save(form);
        assertEquals("Updated successfully.", shadowOf(saved).getMessage().toString());
        Map<String, Object> u = server().store().user("201");
        // The recruiter entry "R8:Vikram Rao" is stored as RecruiterID 8. The skills are stored as
        // ids ("2"), while the preference below keeps the name.
        assertEquals("Amit Kumar Sharma|Rajesh Sharma|11-Nov-1998|456789012345|560001|201|KA0120200012345|15-Jan-2031|8|2",
                String.join("|", fields(u, "CandidateName", "FatherName", "DOB", "AadharNumber", "PermanentPincode", "CityCode",
                        "DLNo", "DLExpiryDate", "RecruiterID", "SkillIDs")));
        click(saved);
        // After a candidate's save, the candidate home opens.
        next(HomeCandidateActivity.class);
        assertEquals("Java", form.getSharedPreferences("Candidate", 0).getString("KeySkillIDs", ""));
    }

    @Test
    public void stateChangedAfterAScanListsItsOwnCitiesWithNoneChosen() throws Exception {
        signIn("C2001");
        startApp();
        UpdateInfoActivity form = next(UpdateInfoActivity.class);
        form.findViewById(R.id.btn_scan).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, QR).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        // Both spinners are read after the scan has set the state.
        Spinner state = spinner(form, R.id.spinner_state), city = spinner(form, R.id.spinner_hiring_city);
        // Told to its listener once, as on a device.
        state.setSelection(CommonFunction.getIndex(state, "Maharashtra"), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The new state's list replaces the old cities and falls back to the prompt item, with
        // three entries in all.
        assertEquals("Select City Of Hiring* 3", city.getSelectedItem() + " " + city.getCount());
    }

    @Test
    public void basicInfoSaveThatCannotReachTheServerSaysSo() throws Exception {
        UpdateInfoActivity form = openAs("T1002", UpdateInfoActivity.class);
        settle();
        // Nothing listens on port 1, so the save cannot connect.
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        assertEquals(form.getString(R.string.record_save_status_fail), shadowOf(save(form)).getMessage().toString());
    }

    @Test
    public void newCandidateGetsCodeAndId() throws Exception {
        startApp();
        // The new-candidate home is opened with FromBackwards set, and then leads to the form.
        Robolectric.buildActivity(HomeNewCandidateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeNewCandidateActivity.class).putExtra("FromBackwards", true)).setup();
        UpdateInfoActivity form = next(UpdateInfoActivity.class);
        type(form, R.id.edit_text_name, "Kiran Rao");
        type(form, R.id.edit_text_father_name, "Suresh Rao");
        type(form, R.id.edit_text_contact_no, "9000000001");
        type(form, R.id.edit_text_dob, "01-Jan-1995");
        select(spinner(form, R.id.spinner_state), "Maharashtra");
        select(spinner(form, R.id.spinner_hiring_city), "Pune");

        AlertDialog saved = save(form);
        assertEquals("Registered successfully.", shadowOf(saved).getMessage().toString());
        Map<String, Object> u = server().store().find("users", "Mobile", "9000000001");
        // The new user gets code C00203, state code MH and city code 101 for Pune. Its
        // CandidateID, 203, is kept in the preferences.
        assertEquals("Kiran Rao|C00203|MH|101", String.join("|", fields(u, "CandidateName", "CandidateCode", "StateCode", "CityCode")));
        click(saved);
        next(HomeCandidateActivity.class);
        assertEquals("203", form.getSharedPreferences("Candidate", 0).getString("CandidateID", ""));
    }

    @Test
    public void employeeSavesWithoutDeviceIdAndReturnsToEmployeeHome() throws Exception {
        // Mumbai (102) comes after Pune in CityMaster's order: the kept city must still be Mumbai.
        signIn("T1002");
        // An employee reaches this form from the employee home's candidate button.
        startApp().findViewById(R.id.btnCandidateHome).performClick();
        UpdateInfoActivity form = next(UpdateInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the city list settle before the kept selection is read.
        assertEquals("Mumbai", spinner(form, R.id.spinner_hiring_city).getSelectedItem());
        click(save(form));
        next(HomeEmpolyeeActivity.class);
        assertEquals("102", String.valueOf(server().store().user("102").get("CityCode")));
        // No device id is sent for an employee.
        assertNull(server().store().user("102").get("DeviceID"));
    }

    @Test
    public void basicInfoChecks() throws Exception {
        UpdateInfoActivity form = openAs("T1001", UpdateInfoActivity.class);
        type(form, R.id.edit_text_name, "");
        expect(form, R.string.first_name_validation);
        type(form, R.id.edit_text_name, "Ravi Kumar");
        type(form, R.id.edit_text_contact_no, "98765");
        expect(form, R.string.mobile_validation);
        type(form, R.id.edit_text_contact_no, "9876543210");
        // 1 January of the year 17 years back makes the person 17 for the whole current year,
        // which is too young.
        type(form, R.id.edit_text_dob, "01-Jan-" + (java.time.Year.now().getValue() - 17));
        expect(form, R.string.age_validation);
        type(form, R.id.edit_text_dob, "05-Jan-1990");
        type(form, R.id.edit_text_dl_no, "MH1220190001234");
        // A licence number without an expiry date fails.
        expect(form, R.string.dl_expirydate_validation);
        type(form, R.id.edit_text_dl_no, "");
        type(form, R.id.edit_text_dl_expiry_date, "15-Mar-2020");
        // An expiry date without a number fails the other way round.
        expect(form, R.string.dl_number_validation);
        type(form, R.id.edit_text_dl_no, "MH1220190001234");
        // With both filled, an expiry date in the past fails the date check.
        expect(form, R.string.dl_expirydate_check_validation);
    }

    @Test
    public void bankDetailsWithChequePhotoAreSavedAndReadBack() throws Exception {
        signIn("C2001");
        HomeCandidateActivity home = (HomeCandidateActivity) startApp();
        next(UpdateInfoActivity.class);
        home.findViewById(R.id.btnBankDetail).performClick();
        BankInfoActivity bank = next(BankInfoActivity.class);
        select(spinner(bank, R.id.spinner_bank_name), "State Bank of India");
        EditText ifsc = bank.findViewById(R.id.edit_ifsc_code);
        // Choosing the bank fills the start of its IFSC. Appending the rest gives "SBIN0001234".
        assertEquals("SBIN0", ifsc.getText().toString());
        ifsc.append("001234");
        type(bank, R.id.edit_text_account_no, "30012345678");
        type(bank, R.id.edit_text_account_holder_name, "Amit Sharma");
        // Must run before the camera button, so the capture intent resolves and the permissions
        // hold.
        allowCamera();
        bank.findViewById(R.id.button_camera).performClick();
        takePhoto(bank, 64, 48);

        AlertDialog saved = save(bank);
        assertEquals("Bank details saved.", shadowOf(saved).getMessage().toString());
        Map<String, Object> row = server().store().find("bankDetails", "EmpID", "201");
        assertEquals("State Bank of India|30012345678|Amit Sharma|SBIN0001234",
                String.join("|", fields(row, "BankName", "AccountNumber", "AccountHolder", "IFSCCode")));
        // The cheque photo is stored as Base64 and decodes back to its width of 64.
        assertEquals(64, BitmapFactoryClass.base64StringToBitmap((String) row.get("CheckBookImage")).getWidth());

        click(saved);
        home.findViewById(R.id.btnBankDetail).performClick();
        BankInfoActivity again = next(BankInfoActivity.class);
        // Opening the screen again reloads the saved details from the server, photo included.
        waitFor(() -> text(again, R.id.edit_text_account_no).equals("30012345678"));
        assertEquals("State Bank of India", spinner(again, R.id.spinner_bank_name).getSelectedItem());
        assertEquals("SBIN0001234", text(again, R.id.edit_ifsc_code));
        assertEquals(64, shown(again, R.id.image_capture_browse_photo).getWidth());
    }

    @Test
    public void chequePhotoWithNowhereToKeepItAsksToTryAgain() throws Exception {
        BankInfoActivity bank = openAs("T1002", BankInfoActivity.class);
        allowCamera();
        File notAFolder = File.createTempFile("storage", null);
        // The public folder is placed under a plain file, so it cannot be created and the photo
        // has nowhere to go.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(notAFolder, "public").toPath());
        bank.findViewById(R.id.button_camera).performClick();
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankAndDocumentsLeftWhileLoadingLoadAgainOnReturn() throws Exception {
        signIn("T1001");
        startApp();
        ActivityController<BankInfoActivity> bank;
        ActivityController<DocumentInfoActivity> docs;
        // A server that takes connections and answers none holds the loads until the screens are left.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            bank = Robolectric.buildActivity(BankInfoActivity.class).setup().pause().stop();
            // The bank screen's progress dialog must be closed once the screen is stopped.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            docs = Robolectric.buildActivity(DocumentInfoActivity.class).setup().pause().stop();
        }
        server();
        bank.restart().resume();
        // After return, the loads sent to the server set up by server() fill the bank fields.
        waitFor(() -> text(bank.get(), R.id.edit_text_account_no).equals("50100123456789"));
        RecyclerView rows = docs.restart().resume().get().findViewById(R.id.recycler_view_document_info);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void bankChecks() throws Exception {
        BankInfoActivity bank = openAs("T1002", BankInfoActivity.class);
        expect(bank, R.string.bank_name_validation);
        select(spinner(bank, R.id.spinner_bank_name), "HDFC Bank");
        // HDFC Bank fills "HDFC0" in the same way.
        assertEquals("HDFC0", text(bank, R.id.edit_ifsc_code));
        expect(bank, R.string.account_no_validation);
        type(bank, R.id.edit_text_account_no, "12345678");
        expect(bank, R.string.account_holder_name_validation);
        type(bank, R.id.edit_text_account_holder_name, "Sunita Patil");
        // The bank prefix alone fails the IFSC digit check, and an empty IFSC fails the required
        // check.
        expect(bank, R.string.account_ifsc_validation_digit);
        type(bank, R.id.edit_ifsc_code, "");
        expect(bank, R.string.account_ifsc_validation);
    }

    @Test
    public void documentIsUploadedListedAndViewed() throws Exception {
        DocumentInfoActivity docs = openAs("T1001", DocumentInfoActivity.class);
        RecyclerView rows = docs.findViewById(R.id.recycler_view_document_info);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        select(spinner(docs, R.id.spinner_doc_type), "Address");
        select(spinner(docs, R.id.spinner_sub_doc_type), "Rent Agreement");
        type(docs, R.id.edit_text_caption, "Rent agreement 2026");
        allowCamera();
        docs.findViewById(R.id.button_camera).performClick();
        // Item 0 of the source dialog is the camera. Item 1, used further down, is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(docs, 800, 600);

        AlertDialog saved = save(docs);
        assertEquals("Document saved successfully.", shadowOf(saved).getMessage().toString());
        Map<String, Object> doc = server().store().find("documents", "CandidateDocID", "2");
        // Address and Rent Agreement are stored as types 2 and 22, and a camera photo gets the
        // extension jpg.
        assertEquals("101|2|22|Rent agreement 2026|jpg", String.join("|", fields(doc, "EmpID", "DocTypeID", "DocSubTypeID", "Caption", "Ext")));
        click(saved);
        // After OK, the list reloads with the new document as a second row.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        docs.findViewById(R.id.lineardocDetailList).performClick();
        assertEquals("Sub-Document: Rent Agreement", ((TextView) row(rows, 1).findViewById(R.id.text_sub_doc_type)).getText().toString());
        row(rows, 1).findViewById(R.id.button_view_photo).performClick();
        // The photo viewer is an androidx AlertDialog, unlike the framework dialogs checked
        // elsewhere, so the test waits for that type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.image_show_photo);
        Bitmap stored = BitmapFactoryClass.base64StringToBitmap((String) doc.get("Data"));
        // The viewer must show the stored image at its stored size, which is not necessarily the
        // 800×600 that was taken.
        assertEquals(stored.getWidth() + "x" + stored.getHeight(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + "x" + ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void documentPhotoIsKeptWhenTheScreenIsRecreatedDuringCapture() throws Exception {
        signIn("T1001");
        startApp();
        ActivityController<DocumentInfoActivity> docs = Robolectric.buildActivity(DocumentInfoActivity.class).setup();
        allowCamera();
        docs.get().findViewById(R.id.button_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The picture is written before the screen is rebuilt, so only the output URI must survive
        // recreation.
        Intent camera = photo(docs.get(), 800, 600);
        docs.recreate();
        // The result reaches the new instance with null data, as from a camera that writes to
        // EXTRA_OUTPUT.
        shadowOf(docs.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) docs.get().findViewById(R.id.image_capture_browse_photo)).getDrawable());
    }

    @Test
    public void galleryPhotoWithNoFilePathIsReadThroughItsUri() throws Exception {
        DocumentInfoActivity docs = openAs("T1001", DocumentInfoActivity.class);
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        // The media store's row for it has no file path.
        shadowOf(docs.getContentResolver()).setCursor(picked, new BaseCursor() {
            // The cursor gives one row whose every column is null, so no file path can be read.
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The image can only be read by opening the picked URI itself.
        shadowOf(docs.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        allowCamera();
        docs.findViewById(R.id.button_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(docs).receiveResult(shadowOf(docs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Width 40 proves the bitmap came from the registered stream.
        assertEquals(40, shown(docs, R.id.image_capture_browse_photo).getWidth());
    }

    @Test
    public void pdfDocumentOpensInViewer() throws Exception {
        byte[] pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes("ISO-8859-1");
        // Replaces the first document with a PDF. Base64 NO_WRAP keeps the text on one line.
        // Map.of makes the row immutable.
        server().store().table("documents").set(0, Map.of("CandidateDocID", 1, "EmpID", 101, "DocTypeID", 3, "DocSubTypeID", 31,
                "Caption", "Marksheet", "Ext", "pdf", "Data", Base64.encodeToString(pdf, Base64.NO_WRAP)));
        DocumentInfoActivity docs = openAs("T1001", DocumentInfoActivity.class);
        RecyclerView rows = docs.findViewById(R.id.recycler_view_document_info);
        waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.button_view_photo).performClick();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(docs).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", viewer[0].getAction() + " " + viewer[0].getType());
        // The file handed to the viewer must hold exactly the stored bytes.
        assertArrayEquals(pdf, Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath()));
    }

    @Test
    public void documentChecks() throws Exception {
        DocumentInfoActivity docs = openAs("T1001", DocumentInfoActivity.class);
        expect(docs, "Please select Document Type.");
        select(spinner(docs, R.id.spinner_doc_type), "Identity");
        expect(docs, "Please select sub-Document Type.");
        select(spinner(docs, R.id.spinner_sub_doc_type), "PAN Card");
        // Once both types are chosen, a missing photo is the last check.
        expect(docs, "Please attach document photo.");
    }

    private static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static String[] fields(Map<String, Object> row, String... keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Stored numbers may come back as doubles, so a trailing ".0" is cut: 8.0 becomes "8".
            // A missing key gives "null".
            values[i] = String.valueOf(row.get(keys[i])).replaceAll("\\.0$", "");
        }
        return values;
    }

    /** Picks the item from the spinner's list as the user does (the list may have been refilled in place). */
    private static void select(Spinner spinner, String item) {
        // Every match is selected, so if the item appears more than once, the last one wins.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        // Idling runs the selection listener, which may refill dependent spinners or fields such
        // as the IFSC.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's main-thread work before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date through the field's real date dialog. */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month, day);
        click(picker);
    }

    /** Saves through the menu and returns the dialog that answers. */
    private static AlertDialog save(Activity screen) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        // Compares dialog objects so that an older answer is not returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Saves through the menu and checks the message shown. */
    private static void expect(Activity screen, Object message) {
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        // An Integer message is a string resource id. Anything else is compared as it is.
        assertEquals(message instanceof Integer ? screen.getString((Integer) message) : message, ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A camera app is installed and the user allows the camera and storage. */
    private static void allowCamera() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        // A fake camera activity, so the capture intent finds an app to handle it.
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Does what the camera app does: writes a picture to the screen's EXTRA_OUTPUT and returns OK. */
    private static void takePhoto(Activity screen, int width, int height) throws Exception {
        shadowOf(screen).receiveResult(photo(screen, width, height), Activity.RESULT_OK, null);
    }

    /** Writes a picture to the EXTRA_OUTPUT of the camera the screen started; returns that request. */
    private static Intent photo(Activity screen, int width, int height) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The URI the screen asked the camera to write to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Opened through the content resolver, as a camera app would write to a content URI.
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    private static android.view.View row(RecyclerView rows, int position) {
        // A spec of 0 is UNSPECIFIED with size 0, and the layout is then forced to 1080×1920 so
        // the holders get bound. findViewHolderForAdapterPosition returns null for a row that is
        // not bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
