/*
 * Robolectric tests for the leave application form and the leave status report. They check
 * validation messages in the order the screens test them, what a submitted application writes to
 * the server store, and how the report lists it. Screens are opened as account T1001 through
 * openAs, fields are filled directly, and the Save menu item or buttons are clicked. Validation
 * failures are read from the latest toast, while server answers come as alert dialogs that
 * dialogAfter waits for. Two tests also pause a screen mid-request, then point the app at another
 * server address to check that the failure is reported.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fentevo.watermelonecore.base.activities.LeaveApplicationActivity;
import com.fentevo.watermelonecore.base.activities.LeaveStatusReportActivity;
import com.fentevo.watermelonecore.base.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LeaveTest extends AppTestCase {

    /**
     * Today plus days, as the date picker writes it.
     */
    private static String day(int days) {
        // Negative offsets and month or year crossings are handled by Calendar.add; Locale.ENGLISH
        // fixes the month abbreviation whatever the default locale is.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Writes both date fields directly, skipping the picker; an empty string leaves a field blank
     * for the missing-date checks.
     */
    private static void dates(Activity a, String from, String to) {
        ((EditText) a.findViewById(R.id.edit_text_fromDate)).setText(from);
        ((EditText) a.findViewById(R.id.edit_text_toDate)).setText(to);
    }

    /**
     * The checks complain until a position other than the default 0 is selected, which is why the
     * tests pick 1 or higher.
     */
    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
    }

    /**
     * Returns the latest toast, which may come from an earlier action if this one showed none;
     * callers that expect a dialog ignore the result.
     */
    private static String save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_Save);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Like save, this can return an older toast when the click itself showed none.
     */
    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * T1001's leave form with a type, a reason and tomorrow's two days added.
     */
    private static LeaveApplicationActivity twoDaysAdded() throws Exception {
        // Adding fills the day list with tomorrow and the day after; callers then change the dates
        // or save from that state.
        LeaveApplicationActivity a = openAs("T1001", LeaveApplicationActivity.class);
        select(a, R.id.spinner_application_type, 1);
        select(a, R.id.spinner_leave_reason, 1);
        dates(a, day(1), day(2));
        click(a, R.id.btnAddLeaveDates);
        return a;
    }

    /**
     * The Runnable cannot throw checked exceptions, so only save and click calls fit it. The wait
     * ends only at a new dialog, whose message is returned without dismissing the dialog.
     */
    private static String dialogAfter(Runnable action) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void appliedLeaveShowsInReportWithItsDays() throws Exception {
        // The reason spinner has four entries with Sick Leave at index 3; application type
        // position 2 is stored as Planned Leave, as the row check below shows.
        LeaveApplicationActivity apply = openAs("T1001", LeaveApplicationActivity.class);
        Spinner reason = apply.findViewById(R.id.spinner_leave_reason);
        assertEquals(4, reason.getCount());
        assertEquals("Sick Leave", reason.getItemAtPosition(3));
        select(apply, R.id.spinner_application_type, 2);
        reason.setSelection(3);
        // The from date goes through the real picker set to tomorrow, so the picker's text must
        // match day()'s format for the later assertions to pass; the to date is typed.
        apply.findViewById(R.id.edit_text_fromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, 1);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) apply.findViewById(R.id.edit_text_toDate)).setText(day(3));
        // Tomorrow through three days out gives three rows; card 1 is the middle day, and its day
        // type is set to position 1, which the detail view later shows as First Half.
        click(apply, R.id.btnAddLeaveDates);
        RecyclerView days = apply.findViewById(R.id.recycler_view_leave);
        assertEquals(3, days.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        View second = days.getChildAt(1);
        assertEquals(day(2), text(second, R.id.text_view_leave_date));
        Spinner dayType = second.findViewById(R.id.spinner_leave_type);
        dayType.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The success dialog names application 2 and the day count; after success the form clears
        // its from date.
        assertEquals("Leave application 2 submitted for 3 day(s).", dialogAfter(() -> save(apply)));
        assertEquals("", ((EditText) apply.findViewById(R.id.edit_text_fromDate)).getText().toString());
        // The last row of the leaves table is the one just saved; its type, reason and period are
        // checked in one string.
        List<Map<String, Object>> leaves = server().store().table("leaves");
        Map<String, Object> stored = leaves.get(leaves.size() - 1);
        assertEquals("Planned Leave Sick Leave " + day(1) + " " + day(3),
                stored.get("LeaveType") + " " + stored.get("Reason") + " " + stored.get("From") + " " + stored.get("To"));

        // The report is started directly with an Intent instead of through openAs.
        LeaveStatusReportActivity report = Robolectric.buildActivity(LeaveStatusReportActivity.class,
                new Intent(apply, LeaveStatusReportActivity.class)).setup().get();
        // The range from today to three days out, with status position 3, must find the pending
        // leave; the wait on the total line ends when the result has arrived.
        dates(report, day(0), day(3));
        select(report, R.id.spinner_leave_status, 3);
        save(report);
        TextView total = report.findViewById(R.id.text_view_leave_report_total);
        waitFor(() -> total.getText().toString().equals("Total Record(s): 1"));
        View card = ((RecyclerView) report.findViewById(R.id.recycler_view_leave)).getChildAt(0);
        assertEquals("Leave Date: " + day(1) + " to " + day(3), text(card, R.id.text_view_leave_date));
        assertEquals("Leave Days: 3", text(card, R.id.text_view_leave_days));
        assertEquals("Leave Status: Pending", text(card, R.id.text_view_leave_status));

        // View Detail shows a DialogFragment tagged Query Fragment whose list loads separately, so
        // the wait is for more than one laid-out child before three days are checked.
        card.findViewById(R.id.btnViewDetail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment detail = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("Query Fragment");
        RecyclerView detailDays = detail.getDialog().findViewById(R.id.recycler_view_leave);
        waitFor(() -> detailDays.getChildCount() > 1);
        assertEquals(3, detailDays.getAdapter().getItemCount());
        assertEquals("Leave Type: First Half", text(detailDays.getChildAt(1), R.id.text_view_leave_type));
    }

    @Test
    public void applicationChecksComeInOrder() throws Exception {
        LeaveApplicationActivity a = openAs("T1001", LeaveApplicationActivity.class);
        assertEquals("Please select the application type.", click(a, R.id.btnAddLeaveDates));
        select(a, R.id.spinner_application_type, 1);
        assertEquals("Please select the leave reason.", click(a, R.id.btnAddLeaveDates));
        select(a, R.id.spinner_leave_reason, 1);
        assertEquals("Please select the from date.", click(a, R.id.btnAddLeaveDates));
        dates(a, day(-30), "");
        assertEquals("Please select the to date.", click(a, R.id.btnAddLeaveDates));
        dates(a, day(-30), day(-31));
        assertEquals("The to date cannot be before the from date.", click(a, R.id.btnAddLeaveDates));
        dates(a, day(-31), day(-31));
        assertEquals("Leave can be applied for at most 30 days back.", click(a, R.id.btnAddLeaveDates));
        dates(a, day(-30), day(-30));
        // With valid dates but no days added, saving is refused; adding the dates then shows the
        // day list.
        assertEquals("Please add the leave dates.", save(a));
        click(a, R.id.btnAddLeaveDates);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llRecycler).getVisibility());
    }

    @Test
    public void datesChangedAfterAddAreRefused() throws Exception {
        LeaveApplicationActivity a = twoDaysAdded();
        // Moving the to date after the days were added makes the fields disagree with the list;
        // the leaves table still holds one row, so nothing new was saved.
        dates(a, day(1), day(4));
        assertEquals("The leave dates do not match the leave period. Add the leave dates again.", dialogAfter(() -> save(a)));
        assertEquals(1, server().store().table("leaves").size());
    }

    @Test
    public void reportChecksAndEmptyResult() throws Exception {
        // The report checks from date, to date, status, then date order, so the reversed range is
        // reported only after a status is chosen.
        LeaveStatusReportActivity r = openAs("T1001", LeaveStatusReportActivity.class);
        assertEquals("Please select the from date.", save(r));
        dates(r, "12-Oct-2026", "");
        assertEquals("Please select the to date.", save(r));
        dates(r, "12-Oct-2026", "11-Oct-2026");
        assertEquals("Please select the leave status.", save(r));
        select(r, R.id.spinner_leave_status, 4);
        assertEquals("The to date cannot be before the from date.", save(r));
        dates(r, "12-Oct-2026", "13-Oct-2026");
        // A valid range with no matching leave is answered with a dialog instead of a toast.
        assertEquals("No record found.", dialogAfter(() -> save(r)));
    }

    @Test
    public void pausedOrFailedSaveLeavesNoSpinnerAndSaysSo() throws Exception {
        // The first save is cut off by a pause; the retry against another server address must
        // report the saving error.
        LeaveApplicationActivity a = twoDaysAdded();
        pausedRequest(a);
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        assertEquals("Error while saving data, Please try again later", dialogAfter(() -> save(a)));
    }

    @Test
    public void pausedOrFailedReportLeavesNoSpinnerNorOldRows() throws Exception {
        // A paused save, then a save that shows the list, then a failing save that must show the
        // connection error and hide the earlier rows.
        LeaveStatusReportActivity r = openAs("T1001", LeaveStatusReportActivity.class);
        dates(r, "12-Oct-2026", "13-Oct-2026");
        select(r, R.id.spinner_leave_status, 1);
        pausedRequest(r);
        save(r);
        waitFor(() -> r.findViewById(R.id.llRecycler).getVisibility() == View.VISIBLE);
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        assertEquals(r.getString(R.string.internet_connection_error), dialogAfter(() -> save(r)));
        assertEquals(View.GONE, r.findViewById(R.id.llRecycler).getVisibility());
    }

    /**
     * Saves, then pauses and resumes the screen before the answer comes: its spinner is closed.
     */
    private static void pausedRequest(Activity a) {
        // Instrumentation pauses and resumes the live activity without a controller, so any screen
        // works here; the progress dialog caught right after save must be closed by that pair of
        // calls.
        save(a);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertFalse(spinner.isShowing());
    }
}
