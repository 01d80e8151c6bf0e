/*
 * Tests ChangePasswordActivity for user T1001 against the stub server's store. The tests cover the
 * field checks, the server's answer dialogs, and that only the new password signs in after a
 * change. They also check that pausing closes the progress dialog and that a later save shows a
 * fresh one. Each test starts from openAsEmployee, which signs in, runs the app start and opens
 * the screen. save fills the three fields, clicks the Save menu item and reads the latest toast.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.fentevo.watermelonecore.base.activities.ChangePasswordActivity;
import com.fentevo.watermelonecore.base.activities.HomeEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.LoginEmpolyeeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class ChangePasswordTest extends AppTestCase {

    /**
     * save works on whatever this holds, so the pause test swaps in its own controller-built
     * activity.
     */
    private ChangePasswordActivity screen;

    /** T1001 at the employee home, then the screen started as the home does. */
    @Before
    public void openAsEmployee() throws Exception {
        screen = openAs("T1001", ChangePasswordActivity.class);
    }

    /**
     * The toast is read straight after the click: field checks answer at once, while the server's
     * answer arrives later as an alert dialog that answer() waits for.
     */
    private String save(String old, String nw, String confirm) {
        type(screen, R.id.edit_old_password, old);
        type(screen, R.id.edit_new_password, nw);
        type(screen, R.id.edit_confirm_password, confirm);
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * This returns as soon as any alert dialog exists, so a test calls it only when no earlier
     * dialog is expected.
     */
    private static AlertDialog answer() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Signs T1001 in on the login screen with this password.
     */
    private static void signInWith(String password) {
        // A fresh login screen is built on each call, so the second sign-in does not see state
        // left by the first.
        LoginEmpolyeeActivity login = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        type(login, R.id.edit_text_employee_code, "T1001");
        type(login, R.id.edit_text_password, password);
        login.findViewById(R.id.button_sign_in).performClick();
    }

    @Test
    public void onlyTheNewPasswordLogsInAfterAChange() throws Exception {
        // The save's toast is checked first; the change itself is then confirmed by the server's
        // dialog.
        assertEquals("Space can not be entered as password", save("pass@123", "new @456", "new@456"));
        AlertDialog done = answer();
        assertEquals("Password changed successfully.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the OK button's work finish before the cleared field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_new_password)).getText().toString());

        signInWith("pass@123");
        // The old password must now be refused by the store; the new one must lead on to the
        // employee home.
        waitFor(() -> "Invalid employee code or password.".equals(ShadowToast.getTextOfLatestToast()));
        signInWith("new@456");
        next(HomeEmpolyeeActivity.class);
    }

    @Test
    public void fieldChecksThenTheServerRefusesAWrongOldPassword() throws Exception {
        // The checks run in this order: old, new, confirm, then match, and each save with an
        // earlier empty field stops at that field.
        assertEquals("Please enter the old password.", save("", "", ""));
        assertEquals("Please enter the new password.", save("pass@123", "", ""));
        assertEquals("Please confirm the new password.", save("pass@123", "a1", ""));
        assertEquals("The passwords do not match.", save("pass@123", "a1", "a2"));
        save("pass@12", "a1", "a1");
        assertEquals("Old password is wrong.", shadowOf(answer()).getMessage().toString());
        // The refused change leaves the store's password as seeded.
        assertEquals("pass@123", server().store().userByCode("T1001").get("Password"));
    }

    @Test
    public void leavingDuringASaveClosesItsProgressAndTheNextSaveShowsOne() throws Exception {
        // A controller-built activity is used so the test can drive pause and resume itself.
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        screen = controller.get();
        save("pass@123", "new@456", "new@456");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        controller.pause();
        // Pausing mid-save must dismiss the progress dialog it showed.
        assertFalse(progress.isShowing());
        controller.resume();
        save("pass@123", "new@456", "new@456");
        // The second save must show a new dialog, not the one dismissed on pause.
        assertNotSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // settle waits until both saves' requests are answered, so none is still running when the
        // next test resets the server.
        settle();
    }
}
