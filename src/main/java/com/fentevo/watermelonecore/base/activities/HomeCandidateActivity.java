/*
 * Candidate home screen: a navigation drawer and a set of cards both lead to the info, document,
 * bank, resume, reference, job search and notification screens, and both offer a confirmed logout.
 * Each time the screen starts, it fetches the profile picture with a GET that carries the
 * candidate id, type, IP address and token as headers. Tapping the header picture goes through
 * HomeCandidateActivityPermissionsDispatcher to the gallery picker, and onActivityResult turns the
 * picked file into a resized bitmap, shows it and posts it as base64 through updateProfilePic.
 * Every request is queued under one tag, and that tag is used to cancel pending work in onPause,
 * onStop and onDestroy.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.BitmapFactoryClass;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.StoreImageClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class HomeCandidateActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static handle to this screen, reassigned in both onCreate and onStart so it refers to the
     * instance most recently brought up.
     */
    public static HomeCandidateActivity instance;
    CardView btnCandidateHome, btnDocumentInfo, btnBankDetail, btnJobSearch, btnLogout, btnUploadResume, btnEmployeeReference, btnNotification;
    Toolbar toolbar;
    DrawerLayout drawer;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; a second press
     * while it is set exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialogManager;
    /**
     * Set true in onStart and false in onPause, onStop and onDestroy.
     */
    boolean isActivityOnFront = false;
    ImageView img_candidate_profile_pic;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results carrying it.
     */
    private static final int RESULT_BROWSE_IMAGE = 699;

    /**
     * Every request queued from this screen is tagged with the class name, and the lifecycle
     * methods cancel pending requests by this tag.
     */
    String tag_string_req = HomeCandidateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_candidate);

        // Any exception during setup is caught and shown as a toast, so the screen stays open with
        // whatever was wired before the failure.
        try {
            instance = this;
            alertDialogManager = new AlertDialogManager(this);
            spManager = new SharedPreferenceManager(this);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Fills the card fields; it must run before the listeners below are attached to those
            // cards.
            getControls();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("eCore");
                getSupportActionBar().setSubtitle("Home");
            }

            drawer = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer icon to the drawer, and syncState matches the
            // icon to the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // The header views live inside the navigation view's header, not the activity layout,
            // so they are looked up through getHeaderView(0).
            View navHeaderView = navigationView.getHeaderView(0);

            img_candidate_profile_pic = navHeaderView.findViewById(R.id.img_candidate_profile_pic);

            img_candidate_profile_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeCandidateActivityPermissionsDispatcher.browseImageWithPermissionCheck(HomeCandidateActivity.this);
                }
            });

            TextView text_candidate_name = navHeaderView.findViewById(R.id.text_candidate_name);
            TextView text_candidate_email = navHeaderView.findViewById(R.id.text_candidate_email);

            // A stored name N and code C show as "N [ C ]".
            text_candidate_name.setText(spManager.getCandidateName() + " [ " + spManager.getCandidateCode() + " ]");
            text_candidate_email.setText(spManager.getCandidateEmail());

            navigationView.getMenu();

            // With the FromBackwards extra set to true, the user goes straight on to
            // UpdateInfoActivity and this screen stays beneath it on the back stack.
            if (getIntent() != null && getIntent().getBooleanExtra("FromBackwards", false)) {
                navigationOfActivity(UpdateInfoActivity.class);
            }

            btnCandidateHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(UpdateInfoActivity.class);
                }
            });

            btnDocumentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(DocumentInfoActivity.class);
                }
            });

            btnBankDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(BankInfoActivity.class);
                }
            });

            btnJobSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(JobSearchActivity.class);
                }
            });

            // On confirming, the dialog clears both preference stores and opens LoginTypeActivity.
            // It also finishes this screen, so back does not return to it.
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message),
                            true, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    spManager.removeSharedPreference();
                                    spManager.removeAttendanceSharedPreference();

                                    startActivity(new Intent(HomeCandidateActivity.this, LoginTypeActivity.class));

                                    finish();
                                }
                            }, null);
                }
            });

            btnEmployeeReference.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(ReferenceActivity.class);
                }
            });

            btnUploadResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(UploadResumeActivity.class);
                }
            });

            btnNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationOfActivity(NotificationActivity.class);
                }
            });
        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Back first closes an open drawer. Otherwise the first press sets the flag and shows a toast,
     * a second press within 2000 ms exits through super, and after 2000 ms the runnable resets the
     * flag so the next press warns again.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;

            Application.showToast("Please click BACK again to exit");

            // Created on the UI thread, so the reset runnable runs on the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Relies on setContentView having run, since the cards are found in that layout.
     */
    private void getControls() {
        btnCandidateHome = findViewById(R.id.btnCandidateHome);
        btnDocumentInfo = findViewById(R.id.btnDocumentInfo);
        btnBankDetail = findViewById(R.id.btnBankDetail);
        btnJobSearch = findViewById(R.id.btnJobSearch);
        btnLogout = findViewById(R.id.btnLogout);
        btnUploadResume = findViewById(R.id.btnUploadResume);
        btnEmployeeReference = findViewById(R.id.btnEmployeeReference);
        btnNotification = findViewById(R.id.btnNotification);
    }

    /**
     * The picture is fetched again on every start, so returning from another screen reloads it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        getProfilePic();
        instance = this;
    }

    /**
     * Asks the application to cancel requests still queued under this screen's tag, so their
     * callbacks do not arrive after the screen leaves the foreground; onStop and onDestroy repeat
     * the call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Closes the drawer first so it is shut when the user comes back. This screen is not finished,
     * so back from the target returns here.
     */
    public void navigationOfActivity(Class<?> activityClass) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        startActivity(new Intent(this, activityClass));
    }

    /**
     * Handled items return true so the drawer marks them selected, and unknown ids return false.
     * The logout case uses the same confirm dialog as the logout card.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_candidate_basic_info:
                navigationOfActivity(UpdateInfoActivity.class);
                break;
            case R.id.nav_candidate_bank_info:
                navigationOfActivity(BankInfoActivity.class);
                break;
            case R.id.nav_candidate_document_info:
                navigationOfActivity(DocumentInfoActivity.class);
                break;
            case R.id.nav_candidate_upload_resume:
                navigationOfActivity(UploadResumeActivity.class);
                break;
            case R.id.nav_candidate_job_search:
                navigationOfActivity(JobSearchActivity.class);
                break;
            case R.id.nav_candidate_logout:
                alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message),
                        true, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                                spManager.removeSharedPreference();
                                spManager.removeAttendanceSharedPreference();

                                startActivity(new Intent(HomeCandidateActivity.this, LoginTypeActivity.class));

                                finish();
                            }
                        }, null);
                break;
            case R.id.nav_employee_reference:
                navigationOfActivity(ReferenceActivity.class);
                break;
            case R.id.nav_notification:
                navigationOfActivity(NotificationActivity.class);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Expects a JSON array whose first object holds a base64 "ProfilePic". An empty array shows a
     * toast, parse or decode exceptions are only printed, and the error listener does nothing.
     */
    public void getProfilePic() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/GetEmployeeProfilePic",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jArray = new JSONArray(response);

                            if (jArray.length() > 0) {
                                JSONObject jObj = jArray.getJSONObject(0);
                                img_candidate_profile_pic.setImageBitmap(BitmapFactoryClass.base64StringToBitmap(jObj.getString("ProfilePic")));

                            } else {
                                Application.showToast("Cannot get profile pic at this time.");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("CandidateEmpID", spManager.getCandidateID());
                headers.put("CandidateType", spManager.getCandidateType());
                headers.put("IPAddress", Connectivity.getWifiIPAddress(HomeCandidateActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                return headers;
            }

        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts the picked picture as a base64 form field. Only the first object of the reply is read.
     * "Error", if present, wins; otherwise "State" true shows the fixed success text and false
     * shows "Res". An empty array, bad JSON or a failed request shows the save-failed text, and a
     * null reply is skipped.
     */
    public void updateProfilePic(final String profilePic) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.hrms.example/api/HRMSECare/UpdateProfilePic",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The success text is loaded up front but shown only when "State" is true.
                        String response_text = getResources().getString(R.string.profile_pic_updated);

                        if (response != null) {
                            try {
                                JSONArray jArray = new JSONArray(response);
                                JSONObject jObj = jArray.getJSONObject(0);

                                if (!jObj.has("Error")) {
                                    if (jObj.getBoolean("State")) {
                                        Application.showToast(response_text);
                                    } else {
                                        Application.showToast(jObj.getString("Res"));
                                    }

                                } else {
                                    Application.showToast(jObj.getString("Error"));
                                }
                            } catch (JSONException e) {
                                Application.showToast(getResources().getString(R.string.record_save_status_fail));
                            }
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
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("CANIDATE_TYPE", spManager.getCandidateType());
                params.put("PROFILE_PIC", profilePic);
                params.put("IPAddress", Connectivity.getWifiIPAddress(HomeCandidateActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * ACTION_PICK on the external images URI opens the gallery; the pick returns to
     * onActivityResult with code 699.
     */
    public void browseImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_BROWSE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a pick with this code, RESULT_OK and non-null data goes on; a cancelled pick does
        // nothing.
        if (requestCode == RESULT_BROWSE_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();

                // The DATA column yields a file path that BitmapFactory.decodeFile can read;
                // try-with-resources closes the cursor afterwards.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                String imgDecodableString;
                try (Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null)) {
                    // Only the first row is read. Any failure along this chain, such as a null
                    // cursor or a file that cannot be decoded, lands in the catch below and is
                    // shown as a toast.
                    cursor.moveToFirst();

                    imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }

                Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                // Copies the full bitmap through the matrix that StoreImageClass.rotate builds for
                // this path; the final true turns on filtering for smoother output.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        StoreImageClass.rotate(imgDecodableString), true);

                int maxWidth = 400;
                // The 400 limit goes to StoreImageClass.getResizedBitmap, and the smaller bitmap
                // also keeps the base64 upload shorter.
                Bitmap resizedBitmap = StoreImageClass.getResizedBitmap(rotatedBitmap, maxWidth);

                // The picture is shown locally before the upload, so the header updates even if
                // the server call fails.
                img_candidate_profile_pic.setImageBitmap(resizedBitmap);

                byte[] resizedImageByte = StoreImageClass.convertBitmapToByteArray(resizedBitmap);
                String base64Image = BitmapFactoryClass.ByteToBase64StringConversion(resizedImageByte);

                updateProfilePic(base64Image);
            } catch (Exception ex) {
                ex.printStackTrace();
                Application.showToast("Exception: " + ex.getMessage());
            }
        }
    }

    // -------- Runtime Permission

    void showRationaleForCamera(PermissionRequest request) {
        // Positive calls request.proceed, which asks the system again; negative calls
        // request.cancel, which leads to the denial toast.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational),
                true, new ICustomClickListener() {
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

    void showDeniedForCamera() {
        // A plain denial only shows a toast, and the user can tap the picture again to retry.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    void showNeverAskForCamera() {
        // After never ask again only system settings can grant access, so the positive button
        // opens this package's app details page.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again),
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, null);
    }

    /**
     * Results are forwarded to the dispatcher, which acts only on its own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeCandidateActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
