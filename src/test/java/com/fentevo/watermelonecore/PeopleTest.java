/*
 * Drives the family, reference, ESIC and PF screens under Robolectric. Form tests fill widgets as
 * a user does, save through the menu and press OK on the dialog that follows. They then compare
 * the list cards with the rows in server().store(). The helpers cover one step each: select picks
 * a spinner item by its text, save returns the latest toast, confirm waits for a new alert dialog
 * and answers it, and rows and row wait for the list size and fetch a laid-out card.
 * leftWhileLoading points the app at a socket that never answers, to test screens left while a
 * load is still open.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.watermelonecore.base.activities.ESICInfoActivity;
import com.fentevo.watermelonecore.base.activities.FamilyInfoActivity;
import com.fentevo.watermelonecore.base.activities.PFInfoActivity;
import com.fentevo.watermelonecore.base.activities.ReferenceActivity;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.supportclasses.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

public class PeopleTest extends AppTestCase {

    private static void select(Activity a, int id, String item) {
        Spinner spinner = a.findViewById(id);
        // The index comes from CommonFunction.getIndex for the item's text.
        spinner.setSelection(CommonFunction.getIndex(spinner, item));
    }

    private static String save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_Save);
        // Returns the text of the latest toast after the menu click.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs the action, waits for the dialog it brings and answers it with OK.
     */
    private static String confirm(Runnable action) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Compares the dialog objects themselves, so an older dialog cannot pass as the new one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is read from the dialog after OK has been pressed.
        return shadowOf(dialog).getMessage().toString();
    }

    private static RecyclerView rows(Activity a, int id, int count) throws Exception {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * The card at the position, scrolled into the short screen.
     */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the card out. Without the layout, findViewByPosition
        // returns null for an off-screen position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static Map<String, Object> family(int id) throws Exception {
        // Takes the first store row with the given EmpFamilyDetailID.
        return server().store().rows("family", "EmpFamilyDetailID", String.valueOf(id)).get(0);
    }

    @Test
    public void familyMemberAddedWithItsAadhaarAndTheFormCleared() throws Exception {
        FamilyInfoActivity a = openAs("T1001", FamilyInfoActivity.class);
        // T1001 starts with two family members.
        rows(a, R.id.recycler_relation, 2);
        type(a, R.id.edit_text_name, "Arjun Kumar");
        select(a, R.id.spinner_relation, "Son");
        a.findViewById(R.id.edit_text_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June. The store therefore holds "04-Jun-2015".
        picker.updateDate(2015, 5, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(a, R.id.spinner_residing_with_employee, "No");
        type(a, R.id.edit_text_address, "MG Road, Bengaluru");
        type(a, R.id.edit_text_district, "Bengaluru Urban");
        select(a, R.id.spinner_state, "Karnataka");
        a.findViewById(R.id.checkbox_nominee).performClick();
        // Ticking the nominee box reveals the percentage field.
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_text_percentage).getVisibility());
        type(a, R.id.edit_text_percentage, "25");
        type(a, R.id.edit_text_aadhar_number, "123412341234");

        assertEquals("Family member added.", confirm(() -> save(a)));
        // The form is cleared after the save, down to the Aadhaar field.
        assertEquals("", text(a, R.id.edit_text_aadhar_number));
        a.findViewById(R.id.linearfamilyList).performClick();
        // The new member is the third card, at position 2, and its store id is 3.
        View card = row(rows(a, R.id.recycler_relation, 3), 2);
        assertEquals("Name: Arjun Kumar", text(card, R.id.text_view_relative_name));
        assertEquals("Relation: Son", text(card, R.id.text_view_relation));
        assertEquals("State: Karnataka", text(card, R.id.text_view_State));
        Map<String, Object> f = family(3);
        // Joined into one string so that one assert covers six stored fields: residing "No",
        // nominee "1", percentage "25", state code "KA" and the Aadhaar number.
        assertEquals("04-Jun-2015 No 1 25 KA 123412341234",
                f.get("DOB") + " " + f.get("IsResidingWithEmp") + " " + f.get("IsNominee") + " " + f.get("Percentage")
                        + " " + f.get("StateCode") + " " + f.get("AadharNumber"));
    }

    @Test
    public void familyMemberEditedWithItsAadhaarThenDeleted() throws Exception {
        FamilyInfoActivity a = openAs("T1001", FamilyInfoActivity.class);
        a.findViewById(R.id.linearfamilyList).performClick();
        // Editing row 1 loads that member into the form. The form tab is then opened to read it.
        row(rows(a, R.id.recycler_relation, 2), 1).findViewById(R.id.img_edit).performClick();
        a.findViewById(R.id.linearfamilyForm).performClick();
        assertEquals("Spouse", ((Spinner) a.findViewById(R.id.spinner_relation)).getSelectedItem());
        assertEquals("Maharashtra", ((Spinner) a.findViewById(R.id.spinner_state)).getSelectedItem());
        assertEquals("50", text(a, R.id.edit_text_percentage));
        assertEquals("678901234567", text(a, R.id.edit_text_aadhar_number));
        type(a, R.id.edit_text_district, "Mumbai");
        assertEquals("Family member updated.", confirm(() -> save(a)));
        Map<String, Object> f = family(2);
        // After the update, member 2 keeps its name, relation and Aadhaar, and gets the new
        // district.
        assertEquals("Priya Kumar 3 Mumbai 678901234567", f.get("Name") + " " + f.get("RelationID") + " " + f.get("District") + " " + f.get("AadharNumber"));

        a.findViewById(R.id.linearfamilyList).performClick();
        row(rows(a, R.id.recycler_relation, 2), 0).findViewById(R.id.img_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.delete_confirmation_family_msg), shadowOf(ask).getMessage().toString());
        assertEquals("Family member deleted.", confirm(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        rows(a, R.id.recycler_relation, 1);
        // The card at position 0 is member 1, so deleting it leaves member 2 as the only store
        // row.
        assertEquals(2L, ((Number) server().store().table("family").get(0).get("EmpFamilyDetailID")).longValue());

        // Deleting the last one leaves an empty list: the no-record view, not the deleted card.
        row(rows(a, R.id.recycler_relation, 1), 0).findViewById(R.id.img_delete).performClick();
        confirm(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> a.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nonNomineeEditedAfterANomineeShowsNoPercentage() throws Exception {
        // The store row is changed before the screen loads, so member 1 comes in as a non-nominee.
        family(1).put("IsNominee", "0");
        FamilyInfoActivity a = openAs("T1001", FamilyInfoActivity.class);
        a.findViewById(R.id.linearfamilyList).performClick();
        RecyclerView list = rows(a, R.id.recycler_relation, 2);
        row(list, 1).findViewById(R.id.img_edit).performClick();
        row(list, 0).findViewById(R.id.img_edit).performClick();
        // Editing the nominee and then the non-nominee must hide the field and empty it. View.GONE
        // is 8, so the expected text is "8 ".
        assertEquals(View.GONE + " ", a.findViewById(R.id.edit_text_percentage).getVisibility() + " " + text(a, R.id.edit_text_percentage));
    }

    /**
     * Opens the screen and leaves it twice while a server that answers nothing holds its loads:
     * once with onCreate's loads in flight, once with those sent again on return. No progress
     * dialog stays up. Then it comes back with the real server.
     */
    private static Activity leftWhileLoading(Class<? extends Activity> type) throws Exception {
        ActivityController<? extends Activity> c;
        // Port 0 picks a free port. The socket is never accepted from, so connections made to it
        // get no answer and the loads stay open.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // Created and left, then returned to (which sends the loads again), then left again.
            // All of this happens while the server is silent.
            c = Robolectric.buildActivity(type).setup().pause().stop().restart().resume().pause().stop();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Passes when no dialog was shown at all, or when the latest one is closed.
            assertFalse(progress != null && progress.isShowing());
        }
        server();
        // The loads that follow return go to the server set up by server().
        return c.restart().resume().get();
    }

    @Test
    public void screensLeftWhileLoadingLoadAgainOnReturn() throws Exception {
        signIn("T1001");
        startApp();
        // Each screen must show its full list after coming back.
        rows(leftWhileLoading(ESICInfoActivity.class), R.id.recycler_view_esic_pf, 3);
        rows(leftWhileLoading(PFInfoActivity.class), R.id.recycler_view_esic_pf, 3);
        rows(leftWhileLoading(FamilyInfoActivity.class), R.id.recycler_relation, 2);
        Activity refs = leftWhileLoading(ReferenceActivity.class);
        rows(refs, R.id.recycler_reference, 1);
        // The job category spinner must be refilled as well, to four entries.
        waitFor(() -> ((Spinner) refs.findViewById(R.id.spnJobCategory)).getCount() == 4);
        // Checks every dialog shown during the test, not only the latest one.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void candidateReferenceSavedShowsInList() throws Exception {
        signIn("C2001");
        startApp().findViewById(R.id.btnEmployeeReference).performClick();
        ReferenceActivity a = next(ReferenceActivity.class);
        // C2001 has no references yet, so the no-record view shows first.
        waitFor(() -> a.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
        Spinner job = a.findViewById(R.id.spnJobCategory);
        waitFor(() -> job.getCount() == 4);
        // Entries read "code : name". Position 1 is the first real entry, and its code 12 is
        // stored as JobCategory.
        assertEquals("12 : Driver", job.getItemAtPosition(1));
        job.setSelection(1);
        select(a, R.id.spnPreferredLocation, "Mumbai");
        type(a, R.id.txtRefName, "Kiran Rao");
        type(a, R.id.txtRefMobileNo, "9000011111");
        // The city must come from the suggestion list. A typed city that is not in that list is
        // rejected, as referenceChecksComeInOrder shows.
        pickCity(a, "Pun");

        assertEquals("Reference saved.", confirm(() -> save(a)));
        assertEquals("", text(a, R.id.txtRefName));
        a.findViewById(R.id.linearEmpRefList).performClick();
        View card = row(rows(a, R.id.recycler_reference, 1), 0);
        assertEquals("Kiran Rao 9000011111 Pune Pending", text(card, R.id.text_view_Ref_Name) + " " + text(card, R.id.text_view_Ref_Mobile_No)
                + " " + text(card, R.id.text_view_city) + " " + text(card, R.id.text_view_Status));
        List<Map<String, Object>> refs = server().store().table("references");
        // The new reference is the last row of the table.
        Map<String, Object> r = refs.get(refs.size() - 1);
        // A candidate's reference is stored with EmpType "Candidate" and created by id 201.
        assertEquals("Candidate 201 Mumbai 12", r.get("EmpType") + " " + r.get("CreatedBy") + " " + r.get("PreferredLocation") + " " + r.get("JobCategory"));
    }

    /**
     * Types the start of a city and picks the first suggestion, as the user does.
     */
    private static void pickCity(Activity a, String start) throws Exception {
        AutoCompleteTextView city = a.findViewById(R.id.txtCity);
        city.setText(start);
        waitFor(() -> city.getAdapter().getCount() == 1);
        city.showDropDown();
        city.setListSelection(0);
        city.performCompletion();
    }

    @Test
    public void referenceChecksComeInOrder() throws Exception {
        ReferenceActivity a = openAs("T1001", ReferenceActivity.class);
        // Each save shows only the first failing check. Filling the fields one at a time brings up
        // the next check in order.
        assertEquals(a.getString(R.string.emp_reference_name_validation), save(a));
        type(a, R.id.txtRefName, "Kiran Rao");
        assertEquals(a.getString(R.string.emp_reference_mobile_validation), save(a));
        // Nine digits fail the mobile check.
        type(a, R.id.txtRefMobileNo, "900001111");
        assertEquals(a.getString(R.string.mobile_validation), save(a));
        type(a, R.id.txtRefMobileNo, "9000011111");
        assertEquals("Please fill city.", save(a));
        type(a, R.id.txtCity, "Goa");
        assertEquals("Please enter valid city from drill down list only.", save(a));
        // None of the refused saves wrote a row, so only the one reference already there remains.
        assertEquals(1, server().store().table("references").size());
    }

    /**
     * Month, year, wages, employee and employer contribution and net of the first of the three months.
     */
    private static String firstMonth(Activity a) throws Exception {
        View row = row(rows(a, R.id.recycler_view_esic_pf, 3), 0);
        StringBuilder b = new StringBuilder(text(row, R.id.txt_month));
        // The fields are appended in the order the Javadoc lists them, separated by single spaces.
        for (int id : new int[] {R.id.txt_year, R.id.txt_wages, R.id.txt_emp_contr, R.id.txt_emplr_contr, R.id.txt_net_amount})
            b.append(' ').append(text(row, id));
        return b.toString();
    }

    @Test
    public void esicShowsYearNumberAndMonthlyRows() throws Exception {
        ESICInfoActivity a = openAs("T1001", ESICInfoActivity.class);
        // Net is the employee plus the employer contribution: 120 + 520 = 640.
        assertEquals("September 2026 16000 120 520 640", firstMonth(a));
        assertEquals("Financial Year: 2026 - 2027", text(a, R.id.text_financial_year));
        assertEquals("ESINo: 3100123456", text(a, R.id.text_employee_esi));
    }

    @Test
    public void pfShowsPfAndUanNumbersAndMonthlyRows() throws Exception {
        PFInfoActivity a = openAs("T1001", PFInfoActivity.class);
        // Here too the net is the sum of both contributions: 1440 + 1440 = 2880.
        assertEquals("September 2026 12000 1440 1440 2880", firstMonth(a));
        assertEquals("PF No.: MH/PUN/0012345/000/0000101", text(a, R.id.text_employee_esi));
        assertEquals("UAN No.: 100123456789", text(a, R.id.text_employee_UAN));
    }

    @Test
    public void employeeWithNoneSeesNoRecordViews() throws Exception {
        signIn("T1002");
        startApp();
        for (Class<? extends Activity> type : List.of(FamilyInfoActivity.class, ESICInfoActivity.class, PFInfoActivity.class)) {
            Activity a = open(type);
            // T1002 has no family, ESIC or PF rows, so each screen shows its no-record view.
            waitFor(() -> a.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
        }
    }
}
