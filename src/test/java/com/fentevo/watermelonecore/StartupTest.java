/*
 * Robolectric tests of startup: a fresh launch lands on the login-type screen with the served
 * lookup tables copied into the local database, a server version other than the app's own brings
 * an "Update App!" dialog, and a launch with no active network shows a connection dialog whose
 * confirmation finishes the first screen.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fentevo.watermelonecore.base.activities.LoginTypeActivity;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class StartupTest extends AppTestCase {

    @Test
    public void freshInstallStoresLookupTablesAndOpensLoginType() throws Exception {
        LoginTypeActivity loginType = (LoginTypeActivity) startApp();
        assertEquals("Version : 1.0.1.1", ((TextView) loginType.findViewById(R.id.text_version_name)).getText().toString());
        DataBaseHandlerSelect select = new DataBaseHandlerSelect(loginType);
        // The server store keeps each lookup table as a list under "Masters", so each local table
        // must end up with exactly as many rows as its list has.
        Map<String, List<?>> masters = (Map<String, List<?>>) server().store().db.get("Masters");
        assertEquals(masters.get("StateMaster").size(), select.getTableSize("StateMaster"));
        assertEquals(masters.get("CityMaster").size(), select.getTableSize("CityMaster"));
        assertEquals(masters.get("BankMaster").size(), select.getTableSize("BankMaster"));
        // The server list and the local table are named differently here, so the pair is matched
        // by hand.
        assertEquals(masters.get("DocumentTypeSubMaster").size(), select.getTableSize("SubDocumentMaster"));
    }

    @Test
    public void anotherServerVersionAsksForUpdate() throws Exception {
        ((Map<String, Object>) server().store().db.get("AppVersion")).put("Version", "1.0.2.0");
        launch();
        // The update dialog comes after the server answers, so it is polled for instead of read at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Update App!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void noConnectionSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = launch();
        // Read without waiting, unlike the update test, so the connection check must have shown
        // its dialog during launch() itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Status!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main thread; otherwise finish() may not have
        // happened yet when isFinishing() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, splash.isFinishing());
    }
}
