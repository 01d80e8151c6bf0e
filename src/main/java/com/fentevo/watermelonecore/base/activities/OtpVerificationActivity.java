/*
 * Runs the OTP screen for one mobile number, seeded from the launching intent's otpNo, mobile and
 * jsonResult extras. Setup wipes stored preferences, writes the candidate profile from jsonResult
 * into the "Candidate" preferences, and starts a 45-second countdown that ends by revealing a
 * resend button. Verify sends the typed code to the GetVerifyOTP service. A Status reply offers a
 * dialog whose first listener calls GetAadharScannedInfo, and that reply picks the next screen
 * from the scan flag and the stored candidate code. A static instance lets other screens push a
 * received code in through setOTPNo.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.OtpGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationActivity extends AppCompatActivity  {

    AlertDialogManager alertDialogManager;
    /**
     * Used as the Volley tag for both requests this screen queues.
     */
    public static final String TAG =OtpVerificationActivity.class.getSimpleName();
    
    Button button_Verify ,btnResend;
    TextView txtCountdown;
    
    /**
     * Set in onCreate and again on every onStart, so getInstance returns the most recently started
     * screen; it stays null if setup throws before the assignment.
     */
    private static OtpVerificationActivity instance;
    /**
     * Starts as the intent extra and is replaced by a locally generated number on resend or by
     * setOTPNo; verification sends the code passed to GetVerifyOTP, not this field.
     */
    String otpNo;
    String mobileNo;
    String jsonResult;
    EditText edit_text_otp_no;
    ConnectionDetector connectionDetector;
    SharedPreferenceManager spManager;
    /**
     * Stays true unless parseJsonResult found no data or an Error object; it is later written as
     * the "Initialized" preference before navigating.
     */
    boolean status =true;

    public static OtpVerificationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        // Any exception during setup is shown as a toast and the remaining steps, including the
        // click listeners, are skipped.
        try
        {
            // Must run first, because the visibility calls, the countdown and the listeners all
            // use these views.
            getControls();
            connectionDetector = new ConnectionDetector(OtpVerificationActivity.this);
            alertDialogManager = new AlertDialogManager(OtpVerificationActivity.this);

            Intent intent = getIntent();

            if (intent != null) {
                otpNo = intent.getStringExtra("otpNo");
                mobileNo = intent.getStringExtra("mobile");
                jsonResult = intent.getStringExtra("jsonResult");
            }

            // Initial state: the countdown is visible and resend stays hidden until the timer
            // finishes.
            txtCountdown.setVisibility(View.VISIBLE);
            btnResend.setVisibility(View.GONE);

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Must be created before parseJsonResult, which calls removeSharedPreference on it.
            spManager = new SharedPreferenceManager(this);

            runCountdown();

            instance=this;

            parseJsonResult(jsonResult);

            button_Verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Empty input shows the validation toast; any other text is trimmed and sent
                    // for verification.
                    if (edit_text_otp_no.getText().toString().isEmpty()) {
                        Application.showToast(getResources().getString(R.string.otp_validation));
                    } else if (!edit_text_otp_no.getText().toString().isEmpty()) {
                        GetVerifyOTP(edit_text_otp_no.getText().toString().trim());
                    } else {
                        Application.showToast(getResources().getString(R.string.otp_validation_mismatch));
                    }
                }
            });

            btnResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Resend works only while connected. It clears the field, draws a new local
                    // OTP and asks the phone screen to re-authenticate the number. It then swaps
                    // resend back to the countdown and starts a fresh 45-second timer.
                    if (connectionDetector.isConnectingToInternet()) {

                        edit_text_otp_no.getText().clear();
                        otpNo = OtpGenerator.getRandomOTPNumber();

                        // When the phone screen's instance is null, no new code is requested, but
                        // the countdown still restarts.
                        if (PhoneVerificationActivity.instance != null) {
                            PhoneVerificationActivity.instance.mobileNumberAuthentication(mobileNo);
                        }

                        btnResend.setVisibility(View.GONE);
                        txtCountdown.setVisibility(View.VISIBLE);

                        runCountdown();

                    } else {
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error),
                                false, null, null);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls() {

        edit_text_otp_no = findViewById(R.id.edit_text_otp_no);
        button_Verify = findViewById(R.id.button_Verify);
        btnResend= findViewById(R.id.btnResend);
        txtCountdown= findViewById(R.id.txtCountdown);
    }

    public void runCountdown()
    {
        // Ticks each second for 45 s and shows whole seconds left, e.g. 44500 ms displays "44".
        // Each call starts an independent timer.
        new CountDownTimer(45000, 1000) {

            public void onTick(long millisUntilFinished) {

                txtCountdown.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {

                txtCountdown.setVisibility(View.GONE);
                btnResend.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /**
     * Records status as "Initialized". An empty candidate code or one starting with "C" opens
     * ScanAadharActivity with the mobile number and FromBackwards=true and closes this screen. Any
     * other code leaves the user here.
     */
    public void gotoChildActivity() {

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
        editor.putBoolean("Initialized", status);
        editor.commit();

        if(spManager.getCandidateCode().equalsIgnoreCase("")) {

            Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
            intent.putExtra("otpMobileNo", mobileNo);
            intent.putExtra("FromBackwards",true);
            startActivity(intent);
            finish();
        }
        else if(spManager.getCandidateCode().startsWith("C"))
        {
            Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
            intent.putExtra("otpMobileNo", mobileNo);
            intent.putExtra("FromBackwards",true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Lets another component, reached through getInstance, fill in a received code; the code is
     * verified immediately, without a tap on Verify.
     */
    public void setOTPNo(String otpNo) {

        edit_text_otp_no.getText().clear();
        edit_text_otp_no.setText(otpNo);
        this.otpNo = otpNo;
        GetVerifyOTP(otpNo);
    }

    /**
     * Expects a JSON array whose first object holds the candidate profile. A null input or an
     * object with "Error" sets status to false and stores nothing. A missing key makes getString
     * throw before commit, so none of the profile is saved while status stays true.
     */
    public void parseJsonResult(String jsonResult) {

        try
        {
            // Runs before the null check, so stored preferences are wiped even when no result was
            // passed.
            spManager.removeSharedPreference();

            if (jsonResult == null) {
                status = false;
                return;
            }

            // A reply that is not an array, or an empty array, throws JSONException here and is
            // only logged below.
            JSONArray array = new JSONArray(jsonResult);
            JSONObject obj = array.getJSONObject(0);

            if (obj.has("Error")) {

                status = false;
                return;
            }

            // Marks the profile as not yet initialized and the basic info as updated. Some keys
            // are renamed on the way in: Mobile becomes ContactNo, JobSkils becomes KeySkillIDs,
            // and CandidateID is also copied to CandidateID_EMS.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Initialized", false);
            editor.putBoolean("BasicInfoUpdateStatus", true);

            editor.putString("CandidateCode", obj.getString("CandidateCode"));
            editor.putString("CandidateID", obj.getString("CandidateID"));
            editor.putString("CandidateID_EMS", obj.getString("CandidateID"));
            editor.putString("CandidateName", obj.getString("CandidateName"));
            editor.putString("FatherName", obj.getString("FatherName"));
            editor.putString("DOB", obj.getString("DOB"));
            editor.putString("ContactNo", obj.getString("Mobile"));
            editor.putString("AlternateContactNo", obj.getString("AlternateContactNo"));
            editor.putString("PermanentAddress", obj.getString("PermanentAddress"));
            editor.putString("PermanentPincode", obj.getString("PermanentPincode"));
            editor.putString("PermanentLandmark", obj.getString("PermanentLandmark"));
            editor.putString("PresentAddress", obj.getString("PresentAddress"));
            editor.putString("PresentPincode", obj.getString("PresentPincode"));
            editor.putString("PresentLandmark", obj.getString("PresentLandmark"));
            editor.putString("CityOfHiring", obj.getString("CityOfHiring"));
            editor.putString("RecruiterID", obj.getString("RecruiterID"));
            editor.putString("KeySkillIDs", obj.getString("JobSkils"));
            editor.putString("CityCode", obj.getString("CityCode"));
            editor.putString("StateCode", obj.getString("StateCode"));
            editor.putString("DLNo", obj.getString("DLNo"));
            editor.putString("DLExpiryDate", obj.getString("DLExpiryDate"));
            editor.putString("AppointmentURL", obj.getString("AppointmentURL"));
            editor.putString("CandidateType", obj.getString("CandidateType"));
            editor.putString("AadharNumber", obj.getString("AadharNumber"));
            // commit writes synchronously, so later reads of CandidateCode and CandidateID see
            // these values.
            editor.commit();
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * Sends a GET with the token, mobile number, OTP and Wi-Fi IP address as headers; a null or
     * empty reply is ignored without feedback.
     */
    public void GetVerifyOTP(final String otpNo)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/GetVerifyOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response!=null && !response.isEmpty()) {

                    try {

                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // A refused OTP carries "Error"; it is shown and the user stays here.
                        if (jsonObject.has("Error")) {
                            alertDialogManager.showDialog("Status", jsonObject.getString("Error"), false, null, null);
                        } else if (jsonObject.getString("Status").isEmpty()==false) {

                            // Only the first listener acts: it fetches the Aadhaar scan state,
                            // which decides the next screen. The second listener does nothing.
                            alertDialogManager.showDialog("Status", jsonObject.getString("Status"), false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    getAadharScannedInfo();
                                }
                            }, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                        }
                    } catch (Exception ex) {
                        // An unreadable reply verifies nothing, so OK leaves the user here.
                        alertDialogManager.showDialog("Status", ex.getMessage(), false, new ICustomClickListener() {
                            @Override
                            public void onClick() {

                            }
                        }, new ICustomClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server failures show the Volley message in a dialog and keep the user
                // here.
                alertDialogManager.showDialog("Status", error.getMessage(), false, new ICustomClickListener() {
                    @Override
                    public void onClick() {

                    }
                }, new ICustomClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Headers are built when Volley sends the request, so mobileNo is read at that
                // moment rather than when the request is created.
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("MobileNo", mobileNo);
                params.put("OTP",otpNo);
                params.put("IPAddress",Connectivity.getWifiIPAddress(OtpVerificationActivity.this));

                return params;
            }
        };

        // Adding request to volley request queue
        Application.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    /**
     * Asks whether the candidate's Aadhaar is scanned, identifying them by the CandidateID stored
     * in parseJsonResult.
     */
    public void getAadharScannedInfo()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/GetAadharScannedInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response!=null && !response.isEmpty()) {
                    try {

                        JSONArray array = new JSONArray(response);
                        JSONObject obj = array.getJSONObject(0);

                        // On an Error reply, status is still recorded. Only a candidate with an
                        // empty code is sent to ScanAadharActivity; everyone else stays here.
                        if (obj.has("Error")) {

                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("Initialized", status);
                            editor.commit();

                            if(spManager.getCandidateCode().equalsIgnoreCase("")) {

                                Intent intent = new Intent(OtpVerificationActivity.this, ScanAadharActivity.class);
                                intent.putExtra("otpMobileNo", mobileNo);
                                intent.putExtra("FromBackwards",true);
                                startActivity(intent);
                                finish();
                            }
                            return;
                        }

                        // A case-insensitive "true" routes an empty code to
                        // HomeNewCandidateActivity and a code starting with "C" to
                        // HomeCandidateActivity, and any other code stays put. Any other scan
                        // value goes through gotoChildActivity to the scan screen.
                        if(obj.getString("IsAdhaarScanned").equalsIgnoreCase("true"))
                        {
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("Initialized", status);
                            editor.commit();

                            if(spManager.getCandidateCode().equalsIgnoreCase("")) {

                                Intent intent = new Intent(OtpVerificationActivity.this, HomeNewCandidateActivity.class);
                                intent.putExtra("otpMobileNo", mobileNo);
                                intent.putExtra("FromBackwards",true);
                                startActivity(intent);
                                finish();
                            }
                            else if(spManager.getCandidateCode().startsWith("C"))
                            {
                                Intent intent = new Intent(OtpVerificationActivity.this, HomeCandidateActivity.class);
                                intent.putExtra("otpMobileNo", mobileNo);
                                intent.putExtra("FromBackwards",true);
                                startActivity(intent);
                                finish();
                            }


                        }
                        else
                        {
                            gotoChildActivity();
                        }

                    } catch (JSONException ex) {
                        // Unparseable replies or a missing IsAdhaarScanned key are only logged;
                        // the user sees no change.
                        ex.printStackTrace();

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures here are only logged, leaving the user on this screen with no
                // message.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IPAddress",  Connectivity.getWifiIPAddress(OtpVerificationActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                // EmpID is read when the request is sent, so it reflects whatever CandidateID is
                // stored at that time.
                params.put("EmpID",spManager.getCandidateID());

                return params;
            }
        };

        // Adding request to volley request queue
        Application.getInstance().addToRequestQueue(stringRequest, TAG);
    }
}
