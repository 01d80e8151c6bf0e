/*
 * Builds the employee home screen, where a table of card and drawer ids routes taps to other
 * screens. Permission-gated actions go through HomeEmpolyeeActivityPermissionsDispatcher, which
 * calls back into startActivity(Class), browseImage or attendanceCheckPermission once the
 * permission is held, or into the rationale, denial and never-ask handlers otherwise. Attendance
 * flows from the stored state through the last known location to a POST, and a success writes the
 * new state back to preferences and to the label. The profile picture is fetched on each onStart
 * and replaced by a gallery pick, which is shown at once and then uploaded. All requests share one
 * tag, so onStop cancels whichever are still pending.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.appurls.ApplicationURLs;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.BitmapFactoryClass;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.StoreImageClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * Employee home screen. Each card and its drawer item open the same screen; the letter and pay
 * slip screens need the storage permission first. The attendance card marks the next punch (IN
 * after OUT, OUT after IN) at the last known location. The drawer header shows the stored name,
 * code and email, and a profile picture that can be replaced from the gallery.
 */
public class HomeEmpolyeeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Card id, drawer item id, screen, and whether the storage permission is needed first.
     */
    private static final Object[][] SCREENS = {
            {R.id.btnLeaveApplication, R.id.nav_leave_application, LeaveApplicationActivity.class, false},
            {R.id.btnLeaveStatus, R.id.nav_leave_status, LeaveStatusReportActivity.class, false},
            {R.id.btnVoiceOfAssociate, R.id.nav_voice_of_associate, VoiceofAssociateActivity.class, false},
            {R.id.btnViewGrievance, R.id.nav_view_grievance, ViewGrievanceActivity.class, false},
            {R.id.btnPaySlip, R.id.nav_pay_slip, PaySlipActivity.class, true},
            {R.id.btnAppointmentLetter, R.id.nav_appointment_letter, AppointmentLetterActivity.class, true},
            {R.id.btnOfferLetter, R.id.nav_offer_letter, OfferLetterActivity.class, true},
            {R.id.btnDeclaration, R.id.nav_declaration, DeclarationActivity.class, true},
            {R.id.btnESICInfo, R.id.nav_esic_info, ESICInfoActivity.class, false},
            {R.id.btnPFInfo, R.id.nav_pf_info, PFInfoActivity.class, false},
            {R.id.btnFamilyInfo, R.id.nav_family_info, FamilyInfoActivity.class, false},
            {R.id.btnStartTrip, R.id.nav_start_trip, StartTripActivity.class, false},
            {R.id.btnDeliveries, R.id.nav_deliveries, DeliveriesEntry.class, false},
            {R.id.btnEndTrip, R.id.nav_end_trip, EndTripActivity.class, false},
            {R.id.btnNotification, R.id.nav_notification, NotificationActivity.class, false},
            {R.id.btnCandidateHome, R.id.nav_candidate_basic_info, UpdateInfoActivity.class, false},
            {R.id.btnBankDetail, R.id.nav_candidate_bank_info, BankInfoActivity.class, false},
            {R.id.btnDocumentInfo, R.id.nav_candidate_document_info, DocumentInfoActivity.class, false},
            {R.id.btnEmployeeReference, R.id.nav_employee_reference, ReferenceActivity.class, false},
            {R.id.btnChangePassword, R.id.nav_change_password, ChangePasswordActivity.class, false}};

    /**
     * Request code for the gallery pick; the dispatcher's codes are 11 to 13.
     */
    private static final int RESULT_BROWSE_IMAGE = 699;
    /**
     * Tag shared by the attendance request and both profile picture requests; onStop cancels every
     * request still queued under it.
     */
    String tag_string_req = HomeEmpolyeeActivity.class.getSimpleName();
    /**
     * Closed before each screen opens, and closed first by the back key.
     */
    DrawerLayout drawer;
    /**
     * Rewritten by showAttendance once at creation and again after each punch the server accepts.
     */
    TextView text_attendance;
    /**
     * Header image, set from the server's copy in onStart or at once from a gallery pick before
     * that pick is uploaded.
     */
    ImageView img_candidate_profile_pic;
    /**
     * Holds the candidate's id, code, type, name and email, plus the stored attendance state that
     * decides the next punch.
     */
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_empolyee);

        alertDialogManager = new AlertDialogManager(this);
        spManager = new SharedPreferenceManager(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle("eCore");
        getSupportActionBar().setSubtitle("Home");

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View navHeaderView = navigationView.getHeaderView(0);
        img_candidate_profile_pic = navHeaderView.findViewById(R.id.img_candidate_profile_pic);
        img_candidate_profile_pic.setOnClickListener(this);
        ((TextView) navHeaderView.findViewById(R.id.text_candidate_name)).setText(spManager.getCandidateName() + " [ " + spManager.getCandidateCode() + " ]");
        ((TextView) navHeaderView.findViewById(R.id.text_candidate_email)).setText(spManager.getCandidateEmail());

        // Every card in the table shares this activity as its listener, and onClick passes the ids
        // to openScreen, which looks them up again in the same table.
        for (Object[] screen : SCREENS) {
            findViewById((int) screen[0]).setOnClickListener(this);
        }
        // Attendance and logout are outside the table: attendance goes through the location
        // permission check, and logout asks for confirmation.
        findViewById(R.id.btnAttendance).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
        text_attendance = findViewById(R.id.text_attendance);
        showAttendance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the header picture is fetched from the
        // server again on every return.
        getProfilePic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled requests deliver no response, so their listeners never touch views or dialogs
        // of a stopped screen.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, back only closes it; the activity is left only when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_candidate_profile_pic) {
            // The gallery pick needs a permission first; browseImage runs only after the
            // dispatcher holds it.
            HomeEmpolyeeActivityPermissionsDispatcher.browseImageWithPermissionCheck(this);
        } else if (v.getId() == R.id.btnAttendance) {
            HomeEmpolyeeActivityPermissionsDispatcher.attendanceCheckPermissionWithPermissionCheck(this);
        } else {
            // Every other id, logout included, is resolved by openScreen; ids it does not know are
            // ignored here.
            openScreen(v.getId());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning openScreen's result marks the drawer item as selected only when it was
        // actually handled.
        return openScreen(item.getItemId());
    }

    /**
     * Opens the screen of a card or drawer item id, or asks to log out. False for unknown ids.
     */
    private boolean openScreen(int id) {
        // The logout card and its drawer item both lead here. Confirming clears the login and
        // attendance preferences, opens LoginTypeActivity and finishes this screen, while
        // cancelling does nothing.
        if (id == R.id.btnLogout || id == R.id.nav_candidate_logout) {
            alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message),
                    true, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            spManager.removeSharedPreference();
                            spManager.removeAttendanceSharedPreference();
                            startActivity(new Intent(HomeEmpolyeeActivity.this, LoginTypeActivity.class));
                            finish();
                        }
                    }, null);
            return true;
        }
        // Linear search over the 20 rows, matching either the card id in column 0 or the drawer id
        // in column 1. For example, nav_pay_slip matches the PaySlipActivity row, whose true flag
        // sends it through the permission check.
        for (Object[] screen : SCREENS) {
            if ((int) screen[0] == id || (int) screen[1] == id) {
                if ((boolean) screen[3]) {
                    // Once the storage permission is granted, the dispatcher calls
                    // startActivity(Class) back with this same class.
                    HomeEmpolyeeActivityPermissionsDispatcher.startActivityWithPermissionCheck(this, (Class<?>) screen[2]);
                } else {
                    startActivity((Class<?>) screen[2]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the drawer and opens the screen; this home stays below it.
     */
    void startActivity(Class<?> cls) {
        drawer.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, cls));
    }

    private void showAttendance() {
        String attendance = spManager.getAttendance();
        // Any stored value other than "IN" offers IN next. For example, "IN" shows "Attendance :
        // IN  (tap to mark OUT)", and "OUT" shows "(tap to mark IN)".
        text_attendance.setText("Attendance : " + attendance + "  (tap to mark " + (attendance.equals("IN") ? "OUT" : "IN") + ")");
    }

    /**
     * Runs with the location permission held: marks the next punch at the last known location.
     */
    void attendanceCheckPermission() {
        // Reads the cached last location instead of asking for a new fix, so the result can be
        // null. That case and a failed task both end in the toast below, and nothing is posted.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    markAttendance(task.getResult());
                } else {
                    Application.showToast("Location not available. Please turn on location and try again.");
                }
            }
        });
    }

    /**
     * Posts the punch; on "State" true the new state is stored and shown. The server's "Res" (or
     * "Error") is shown in a dialog either way.
     */
    void markAttendance(final Location location) {
        // Fixed once with the same rule as showAttendance and captured as final, so the value
        // posted and the value stored on success are the same string.
        final String punch = spManager.getAttendance().equals("IN") ? "OUT" : "IN";
        StringRequest strReq = new StringRequest(Request.Method.POST, ApplicationURLs.MARK_ATTENDANCE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only the first object of the returned array is read. A malformed
                            // body, an empty array or a missing "State" or "Res" field all land in
                            // the catch and show the failure toast.
                            JSONObject jObj = new JSONArray(response).getJSONObject(0);
                            // An "Error" entry wins over everything else and leaves the stored
                            // punch unchanged.
                            if (jObj.has("Error")) {
                                alertDialogManager.showDialog("Status", jObj.getString("Error"), false, null, null);
                                return;
                            }
                            // Only a true "State" flips the stored punch and relabels the card; a
                            // false one still shows "Res" but keeps the old state.
                            if (jObj.getBoolean("State")) {
                                spManager.setAttendance(punch);
                                showAttendance();
                            }
                            alertDialogManager.showDialog("Status", jObj.getString("Res"), false, null, null);
                        } catch (Exception ex) {
                            Application.showToast(getResources().getString(R.string.record_save_status_fail));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Application.showToast(getResources().getString(R.string.record_save_status_fail));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as POST form parameters, with the coordinates as decimal strings from
                // String.valueOf.
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                params.put("EmpCode", spManager.getCandidateCode());
                params.put("Attendance", punch);
                params.put("Latitude", String.valueOf(location.getLatitude()));
                params.put("Longitude", String.valueOf(location.getLongitude()));
                params.put("IPAddress", Connectivity.getWifiIPAddress(HomeEmpolyeeActivity.this));
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Shows the stored picture; an empty one keeps the placeholder.
     */
    public void getProfilePic() {
        // A GET whose identity travels in headers rather than parameters. The error listener is
        // null, so network failures show nothing and the current image stays.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/GetEmployeeProfilePic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The picture arrives as a base64 string in "ProfilePic" of the first
                            // array element and is decoded by BitmapFactoryClass.
                            String profilePic = new JSONArray(response).getJSONObject(0).getString("ProfilePic");
                            if (!profilePic.isEmpty()) {
                                img_candidate_profile_pic.setImageBitmap(BitmapFactoryClass.base64StringToBitmap(profilePic));
                            }
                        } catch (Exception ex) {
                            Application.showToast("Cannot get profile pic at this time.");
                        }
                    }
                }, null) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CandidateEmpID", spManager.getCandidateID());
                headers.put("CandidateType", spManager.getCandidateType());
                headers.put("IPAddress", Connectivity.getWifiIPAddress(HomeEmpolyeeActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts the picture as base64 and shows the server's answer as a toast.
     */
    public void updateProfilePic(final String profilePic) {
        // A POST that carries the image in PROFILE_PIC. Its null error listener means network
        // failures give no message, although the header already shows the new picture.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.hrms.example/api/HRMSECare/UpdateProfilePic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONArray(response).getJSONObject(0);
                            // Picks one toast: "Error" if present, otherwise the fixed updated
                            // text when "State" is true, otherwise the server's "Res".
                            Application.showToast(jObj.has("Error") ? jObj.getString("Error")
                                    : jObj.getBoolean("State") ? getResources().getString(R.string.profile_pic_updated) : jObj.getString("Res"));
                        } catch (Exception ex) {
                            Application.showToast(getResources().getString(R.string.record_save_status_fail));
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("CANIDATE_TYPE", spManager.getCandidateType());
                params.put("PROFILE_PIC", profilePic);
                params.put("IPAddress", Connectivity.getWifiIPAddress(HomeEmpolyeeActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    void browseImage() {
        // Opens the image gallery; the pick comes back to onActivityResult under
        // RESULT_BROWSE_IMAGE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_BROWSE_IMAGE);
    }

    /**
     * The picked image is read from its MediaStore file path, turned upright, resized to at most
     * 400 px, shown and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes are ignored.
        if (requestCode == RESULT_BROWSE_IMAGE && resultCode == RESULT_OK && data != null) {
            // Try-with-resources closes the cursor. Because only the DATA column is requested,
            // column 0 is the file path.
            try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                String imagePath = cursor.getString(0);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // Applies StoreImageClass.rotate's matrix to the whole bitmap, then
                // getResizedBitmap caps it at 400. The same bitmap is displayed and uploaded, so
                // the header changes before the server answers.
                bitmap = StoreImageClass.getResizedBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        StoreImageClass.rotate(imagePath), true), 400);
                img_candidate_profile_pic.setImageBitmap(bitmap);
                updateProfilePic(BitmapFactoryClass.ByteToBase64StringConversion(StoreImageClass.convertBitmapToByteArray(bitmap)));
            } catch (Exception ex) {
                // Any failure on the way, such as no row, an unreadable path or a null decode,
                // ends here with the exception text.
                Application.showToast("Exception: " + ex.getMessage());
            }
        }
    }

    // -------- Runtime Permission

    void showRationaleForStorage(PermissionRequest request) {
        showRationale(getResources().getString(R.string.app_read_write_permission_rational), request);
    }

    void showDeniedForStorage() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    void showNeverAskForStorage() {
        showNeverAsk(getResources().getString(R.string.app_read_write_permission_never_ask_again));
    }

    /**
     * The location handlers use fixed text where the storage handlers use string resources; both
     * sets share showRationale and showNeverAsk.
     */
    void showRationaleForLocation(PermissionRequest request) {
        showRationale("Permission required to get location.", request);
    }

    void showDeniedForLocation() {
        Application.showToast("Location permission denied.");
    }

    void showNeverAskForLocation() {
        showNeverAsk("Location permission denied with never ask again.");
    }

    /**
     * OK asks the system again; Cancel counts as a denial.
     */
    private void showRationale(String message, final PermissionRequest request) {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), message, true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    /**
     * The system will not ask again, so OK opens this app's settings page.
     */
    private void showNeverAsk(String message) {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), message, true, new ICustomClickListener() {
            @Override
            public void onClick() {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which matches the request code and calls the guarded
        // method or the matching denied or never-ask handler.
        HomeEmpolyeeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
