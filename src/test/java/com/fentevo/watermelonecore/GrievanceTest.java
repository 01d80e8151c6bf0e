/*
 * Tests the grievance screens for T1001 and C2002 against the stub store's tickets, categories and
 * notifications. It covers raising a ticket, the open and closed lists with their date filter, the
 * raise screen's own list, the raise checks, and the notification list. choose, save, texts and
 * list are shared helpers: pick a spinner item, click Save and read the toast, join text views,
 * and wait for a list's total line. The expected ticket numbers, ids and texts are those the stub
 * store holds.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.watermelonecore.base.activities.HomeEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.NotificationActivity;
import com.fentevo.watermelonecore.base.activities.ViewGrievanceActivity;
import com.fentevo.watermelonecore.base.activities.VoiceofAssociateActivity;
import com.fentevo.watermelonecore.base.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class GrievanceTest extends AppTestCase {

    /**
     * choose waits until the spinner has more than its first item, taken to mean the server's
     * items have arrived. The loop does not break, so the last match wins, and an item not found
     * leaves the selection unchanged.
     */
    private static void choose(Activity a, int id, String item) throws Exception {
        Spinner s = a.findViewById(id);
        waitFor(() -> s.getCount() > 1);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).equals(item)) {
                // Told to its listener once, as on a device (Robolectric's setSelection(int) tells it twice).
                s.setSelection(i, false);
            }
        }
        // Running the looper lets the selection listener's work, such as loading sub-categories,
        // start before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_Save);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of these views, joined by " | ". */
    private static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The separator goes in only once something is written, e.g. txtStatus and
            // txtDescription give "Status: Open | TicketNo: TKT00002".
            b.append(b.length() > 0 ? " | " : "").append(((TextView) v.findViewById(id)).getText());
        }
        return b.toString();
    }

    /** The list's total line once it reads as expected, and its first card. */
    private static View list(Activity a, String total) throws Exception {
        // endsWith is used because the total line carries text before it; waiting on it means the
        // server's list has been answered and bound.
        waitFor(() -> ((TextView) a.findViewById(R.id.txtQuerylist)).getText().toString().endsWith("Total Records : " + total));
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is run again so the RecyclerView lays out its rows; with a total of 0 there
        // is no first card and the result goes unused.
        return ((RecyclerView) a.findViewById(R.id.rvVOA)).getChildAt(0);
    }

    @Test
    public void raisedTicketIsStoredAndListedOpen() throws Exception {
        // T1001 raises a Salary / Late salary ticket, which the store records and the grievance
        // list then shows as open.
        VoiceofAssociateActivity raise = openAs("T1001", VoiceofAssociateActivity.class);
        choose(raise, R.id.spinner_type, "Salary");
        choose(raise, R.id.spinner_Subtype, "Late salary");
        ((EditText) raise.findViewById(R.id.edit_text_remarks)).setText("Salary not credited.");
        save(raise);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your ticket TKT00002 has been raised.", shadowOf(done).getMessage().toString());
        // The new ticket is taken as the table's last row; the store starts with one row, the
        // closed ticket the other tests read.
        List<Map<String, Object>> tickets = server().store().table("tickets");
        Map<String, Object> t = tickets.get(tickets.size() - 1);
        // The fields are compared as one string, so a failure shows all of them at once.
        assertEquals("101 1 11 Salary not credited. Open", t.get("EmpID") + " " + t.get("CategoryID") + " "
                + t.get("SubCategoryID") + " " + t.get("Query") + " " + t.get("Status"));
        // Confirming the dialog sends the user back to the employee home.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(HomeEmpolyeeActivity.class);

        // The view screen is built from an intent as the home starts it, after the raise screen
        // has been left.
        ViewGrievanceActivity view = Robolectric.buildActivity(ViewGrievanceActivity.class,
                new Intent(raise, ViewGrievanceActivity.class)).setup().get();
        assertEquals("Status: Open | TicketNo: TKT00002", texts(list(view, "1"), R.id.txtStatus, R.id.txtDescription));
    }

    @Test
    public void closedTicketsByDateAndTheirQueryAndRemarks() throws Exception {
        // T1001 starts with no open ticket; choosing Close shows the date range, and only the
        // ticket dated 05-Nov-2026 falls inside it.
        ViewGrievanceActivity view = openAs("T1001", ViewGrievanceActivity.class);
        list(view, "0");
        choose(view, R.id.spinner_type, "Close");
        assertEquals(View.VISIBLE, view.findViewById(R.id.lineartime).getVisibility());
        ((EditText) view.findViewById(R.id.txtDateFrom)).setText("01-Nov-2026");
        ((EditText) view.findViewById(R.id.txtDateTo)).setText("30-Nov-2026");
        view.findViewById(R.id.btnsubmit).performClick();
        View card = list(view, "1");
        assertEquals("Status: Close | QueryDate: 05-Nov-2026", texts(card, R.id.txtStatus, R.id.txtQuryDate));
        // Tapping a card opens a dialog with the ticket's query and remarks.
        card.performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("PF deducted twice in October. | Refunded with the November salary.", texts(dialog, R.id.txtQuery, R.id.txtRemaks));

        ((EditText) view.findViewById(R.id.txtDateTo)).setText("04-Nov-2026");
        view.findViewById(R.id.btnsubmit).performClick();
        list(view, "0");
    }

    /** The raise screen's own list follows its Open/Close status, remarks included. */
    @Test
    public void raiseScreenListsQueriesOfTheChosenStatus() throws Exception {
        // On the raise screen, switching spnVOA from Open to Close moves the list from 0 to the
        // one closed ticket.
        VoiceofAssociateActivity raise = openAs("T1001", VoiceofAssociateActivity.class);
        list(raise, "0");
        choose(raise, R.id.spnVOA, "Close");
        assertEquals("DESCRIPTION: PF deducted twice in October. | REMARKS: Refunded with the November salary.",
                texts(list(raise, "1"), R.id.txtDescription, R.id.txtRemarks));
    }

    /** The placeholders are refused, then blank remarks. */
    @Test
    public void raiseChecksCategorySubCategoryAndRemarks() throws Exception {
        // Choosing "--Select--" back checks that the placeholder itself is refused, not just an
        // untouched spinner.
        VoiceofAssociateActivity raise = openAs("T1001", VoiceofAssociateActivity.class);
        choose(raise, R.id.spinner_type, "--Select--");
        assertEquals("Please select the query category.", save(raise));
        choose(raise, R.id.spinner_type, "Attendance");
        choose(raise, R.id.spinner_Subtype, "--Select--");
        assertEquals("Please select the query sub-category.", save(raise));
        choose(raise, R.id.spinner_Subtype, "Missed punch");
        assertEquals("Please enter your remarks.", save(raise));
        // After all the refusals the table still holds only the seeded ticket.
        assertEquals(1, server().store().table("tickets").size());
    }

    /** Save before a category's sub-categories arrive is refused (no crash, no previous sub-category); a failed save is told. */
    @Test
    public void raiseWaitsForTheCategorysSubCategoriesAndTellsAFailedSave() throws Exception {
        // Remarks are typed first, so each refusal below can only come from the missing
        // sub-category.
        VoiceofAssociateActivity raise = openAs("T1001", VoiceofAssociateActivity.class);
        type(raise, R.id.edit_text_remarks, "Salary not credited.");
        Spinner category = raise.findViewById(R.id.spinner_type);
        waitFor(() -> category.getCount() > 1);
        // Salary first, then Attendance with a Salary sub-category still chosen.
        for (String sub : new String[]{"Late salary", "Missed punch"}) {
            // Holding the store's lock keeps the stub from answering the sub-category request
            // until the save has been tried. Index 1 is Salary and 2 is Attendance, as the loop's
            // comment orders them.
            synchronized (server().store()) { // the server answers after the save
                category.setSelection(sub.equals("Late salary") ? 1 : 2, false);
                shadowOf(Looper.getMainLooper()).idle();
                // Clearing toasts makes save return this save's toast, not the previous pass's.
                ShadowToast.reset();
                assertEquals("Please select the query sub-category.", save(raise));
            }
            // Outside the lock the sub-categories arrive and are chosen, so the next pass starts
            // with a sub-category of the other category still selected.
            choose(raise, R.id.spinner_Subtype, sub);
        }
        // All requests must finish before the count, and the refused saves must have added no row.
        settle();
        assertEquals(1, server().store().table("tickets").size());

        // The app's server setting now points at a port where nothing listens, so the save fails;
        // the next test's setup points it back at the stub.
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        // The dialog already showing is kept so the wait can tell when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        save(raise);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("Query Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notificationsInAlternatingColours() throws Exception {
        // T1001 has two notifications; rows alternate light grey and white, starting with grey.
        NotificationActivity n = openAs("T1001", NotificationActivity.class);
        RecyclerView rows = n.findViewById(R.id.rvNotification);
        // The adapter is set only once the server's list is answered.
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getItemCount());
        // The second row is read after a looper run so the RecyclerView has laid both rows out.
        View second = rows.getChildAt(1);
        assertEquals("10-Dec-2026 | Office closed on 25-Dec-2026.", texts(second, R.id.txtDate, R.id.txtNotification));
        assertEquals(Color.LTGRAY, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) second.getBackground()).getColor());
    }

    @Test
    public void candidateWithoutNotificationsIsTold() throws Exception {
        // Another user's code left in the Remember-me store must not bring that user's list.
        RuntimeEnvironment.getApplication().getSharedPreferences("Empolyee", 0).edit().putString("Ecode", "T1001").commit();
        // C2002 signs in while T1001's code is still stored, so the empty-list toast shows the
        // signed-in user's list was asked for.
        signIn("C2002");
        // The home that startApp returns is a candidate home, whose notification card opens
        // NotificationActivity.
        startApp().findViewById(R.id.btnNotification).performClick();
        next(NotificationActivity.class);
        waitFor(() -> "No notifications for you.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
