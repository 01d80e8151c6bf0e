package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fentevo.watermelonecore.base.activities.ChangePasswordActivity;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ChangePasswordTest extends AppTestCase {

    private ChangePasswordActivity screen;

    /** T1001 at the employee home, then the screen started as the home does. */
    @Before
    public void openAsEmployee() throws Exception {
        signIn("T1001");
        startApp();
        screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String save(String old, String nw, String confirm) {
        type(screen, R.id.edit_old_password, old);
        type(screen, R.id.edit_new_password, nw);
        type(screen, R.id.edit_confirm_password, confirm);
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog answer() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The server's Login answer for T1001 with this password, asked as LoginEmpolyeeActivity asks
     * (the screen itself cannot log in under test: its FCM token lookup needs a Firebase app).
     */
    private static boolean loginAccepts(String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "api/HRMSECare/Login").openConnection();
        c.setRequestProperty("UserCode", "T1001");
        c.setRequestProperty("Password", password);
        c.setRequestProperty("Token", ApplicationConfiguration.GetToken());
        return new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getBoolean("State");
    }

    @Test
    public void onlyTheNewPasswordLogsInAfterAChange() throws Exception {
        assertEquals("Space can not be entered as password", save("pass@123", "new @456", "new@456"));
        AlertDialog done = answer();
        assertEquals("Password changed successfully.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_new_password)).getText().toString());

        assertFalse(loginAccepts("pass@123"));
        assertTrue(loginAccepts("new@456"));
    }

    @Test
    public void fieldChecksThenTheServerRefusesAWrongOldPassword() throws Exception {
        assertEquals("Please enter the old password.", save("", "", ""));
        assertEquals("Please enter the new password.", save("pass@123", "", ""));
        assertEquals("Please confirm the new password.", save("pass@123", "a1", ""));
        assertEquals("The passwords do not match.", save("pass@123", "a1", "a2"));
        save("pass@12", "a1", "a1");
        assertEquals("Old password is wrong.", shadowOf(answer()).getMessage().toString());
        assertEquals("pass@123", server().store().userByCode("T1001").get("Password"));
    }
}
