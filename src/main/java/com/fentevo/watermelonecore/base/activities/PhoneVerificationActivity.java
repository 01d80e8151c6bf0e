/*
 * Collects a mobile number, checks connectivity and that the field holds exactly ten characters,
 * then posts the number with a token and the device's Wi-Fi IP address through the app's shared
 * Volley queue to request an OTP. A non-empty Status in the first object of the JSON array reply
 * stores the number in the "OTPMobileNo" preferences and opens OtpVerificationActivity. The SMS
 * Retriever is started on each successful reply so that an incoming code SMS can be caught. A
 * second path, otpTask, generates an OTP locally when none is given, sends it by SMS on a
 * background thread and hands the code and send result to gotoChildActivity. The lifecycle
 * callbacks maintain isActivityOnFront, so progress dialogs are only shown or dismissed while the
 * activity is visible.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.OtpGenerator;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;
import com.fentevo.watermelonecore.base.webservices.ServiceRequestResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneVerificationActivity extends AppCompatActivity {
    EditText edit_text_mobile_no;
    Button button_next;
    /**
     * Set to the most recently started instance in each onStart, so other code can reach it
     * statically; nothing here clears it.
     */
    public static PhoneVerificationActivity instance;

    /**
     * Tag attached to each request added to the application's request queue.
     */
    String tag_string_req = "PhoneVerificationActivity";
    Dialog pDialog;
    AlertDialogManager alertDialogManager;
    AlertDialog alertDialog;
    ConnectionDetector cd;
    /**
     * True from onStart or onResume until onPause, onStop or onDestroy; showDialog and
     * dismissDialog check it.
     */
    boolean isActivityOnFront;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);
        // Any exception while binding views or wiring the listener is shown as a toast instead of
        // ending onCreate abruptly.
        try
        {
            edit_text_mobile_no = findViewById(R.id.edit_text_mobile_no);
            button_next = findViewById(R.id.button_next);


            alertDialogManager = new AlertDialogManager(PhoneVerificationActivity.this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            cd = new ConnectionDetector(this);
            button_next.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checks run in order: connectivity, then an empty field, then a length of
                    // exactly 10. For example, 9876543210 passes, while 987654321 (nine
                    // characters) shows the same mobile_validation toast as an empty field.
                    if(!cd.isConnectingToInternet()){
                        Application.showToast(getResources().getString(R.string.internet_connection_error));
                    } else {
                        if(edit_text_mobile_no.getText().toString().isEmpty()){
                            Application.showToast(getResources().getString(R.string.mobile_validation));
                        } else {
                            if(edit_text_mobile_no.getText().toString().length()!=10){
                                Application.showToast(getResources().getString(R.string.mobile_validation));
                            } else {
                                mobileNumberAuthentication(edit_text_mobile_no.getText().toString().trim());
                            }
                        }
                    }
                }
            });
        }
        catch(Exception ex)
        {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also leads to LoginTypeActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginTypeActivity and finishes this screen instead of returning to
        // whatever was below it.
        startActivity(new Intent(PhoneVerificationActivity.this, LoginTypeActivity.class));
        finish();
    }

    /**
     * A null otpNo means a new code is generated and, once the SMS is sent, the screen moves on. A
     * given otpNo is resent as is, and only the dialog closes afterwards.
     */
    public void otpTask(String mobileNumber , final String otpNo)
    {
        new AsyncTask<String, Void, String[]>()
        {
            @Override
            protected void onPreExecute()
            {
                // Runs on the UI thread before doInBackground, so the retriever is already
                // listening when the SMS goes out.
                showDialog();
                startSmsRetriever();
            }

            @Override
            protected String[] doInBackground(String... params)
            {
                // Stays null when the caller supplied otpNo; the ternary below and onPostExecute
                // use that to tell the two cases apart.
                String generatedOtp = null;
                String mobileNo = params[0];
                //Generate Random Number
                if(otpNo == null)
                {
                    generatedOtp = OtpGenerator.getRandomOTPNumber();
                }



                //Send SMS
                String result = ServiceRequestResponse.sendSMS(mobileNo, (generatedOtp == null) ? otpNo : generatedOtp,
                                                        getResources().getString(R.string.sms_type_otp));

                // Index 0 holds the generated OTP (null when resending) and index 1 the raw
                // sendSMS result, which is the layout gotoChildActivity reads.
                return new String[]{generatedOtp,result};
            }
            @Override
            protected void onPostExecute(String[] result)
            {
                if(otpNo == null)
                {
                    gotoChildActivity(result, edit_text_mobile_no.getText().toString());
                }
                dismissDialog();
            }
        }.execute(mobileNumber);
    }

    private void startSmsRetriever() {
        // Listens for a matching SMS for a limited period; the success listener below does nothing
        // further.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure only raises a toast, and the flow continues without automatic SMS
                // reading.
                Toast.makeText(PhoneVerificationActivity.this, "Fail Add listener", Toast.LENGTH_SHORT).show();
                // failed to start sms retriever client
            }
        });
    }
    /**
     * Expects result in the form otpTask builds it: [0] is the OTP and [1] is the SMS result.
     */
    public void gotoChildActivity(String[] result , String mobileNumber)
    {
        Intent intent = new Intent(PhoneVerificationActivity.this, OtpVerificationActivity.class);
        intent.putExtra("otpNo", result[0]);
        SharedPreferences.Editor editor = getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).edit();
        editor.putString("MobileNo", mobileNumber);
        // Uses the same keys and values as the server path in mobileNumberAuthentication, so
        // OtpVerificationActivity finds the number either way; commit writes synchronously before
        // the next activity starts.
        editor.putString("OTPClear","0");
        editor.commit();
        intent.putExtra("mobileNo", mobileNumber);
        intent.putExtra("jsonResult", result[1]);

        startActivity(intent);
        // Finishing means back from the OTP screen does not return here.
        finish();
    }



    public void mobileNumberAuthentication(final String mobileNo)
    {
        // The dialog is shown before the request is queued, and both the success and error
        // listeners dismiss it.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.company.example/api/HRMSECare/SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        startSmsRetriever();
                        dismissDialog();
                        // A null or empty body ends here silently, with the dialog already closed.
                        if (response != null && !response.isEmpty()) {
                            try {
                                // Expects a JSON array whose first object has a Status string. A
                                // non-array body or a missing key throws, which is caught below
                                // and shown in an alert. For example, [{"Status":"OTP sent"}]
                                // toasts "OTP sent" and proceeds, while [{"Status":""}] does
                                // nothing.
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                if (!jsonObject.getString("Status").isEmpty()) {
                                    Toast.makeText(PhoneVerificationActivity.this, jsonObject.getString("Status"), Toast.LENGTH_SHORT).show();
                                    getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).edit().putString("MobileNo", mobileNo).putString("OTPClear", "0").commit();

                                    // Unlike gotoChildActivity, this passes the number under
                                    // "mobile" and does not finish, so back returns to this
                                    // screen.
                                    Intent intent = new Intent(PhoneVerificationActivity.this,OtpVerificationActivity.class);
                                    intent.putExtra("mobile",edit_text_mobile_no.getText().toString());
                                    startActivity(intent);
                                }

                            } catch (Exception e) {
                                // Both button callbacks are empty, so the alert only reports the
                                // parse error text.
                                alertDialogManager.showDialog("Status", e.getMessage(), false, new ICustomClickListener() {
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Receives network failures and HTTP error statuses; the Throwable message
                        // shown can be null.
                        dismissDialog();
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as form fields of the POST body; OTPNo and Message are empty
                // on this path.
                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("MobNo",mobileNo);
                params.put("OTPNo","");
                params.put("Message","");
                params.put("IPAddress", Connectivity.getWifiIPAddress(PhoneVerificationActivity.this));
                return params;
            }
        };

        // The shared queue runs the request off the UI thread and delivers both listeners back on
        // it.
        Application.getInstance().addToRequestQueue(stringRequest,tag_string_req);
    }

    //region Dialog Functions
    // =============================================================================================================
    public void showDialog()
    {
        // Skipped when the activity is not visible; pDialog then keeps whatever dialog it held
        // before.
        if(isActivityOnFront)
        {
            // Each call builds a new dialog and overwrites pDialog, so only the latest one can be
            // dismissed through it.
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    public void dismissDialog()
    {
        // When the activity is not in front nothing is dismissed, which is why onPause dismisses
        // before clearing the flag.
        if(isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

    }
    //endregion

    @Override
    public void onStart() {
        super.onStart();

        // Updated on each start, so the static reference follows the latest visible instance.
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A reply arriving after this no longer dismisses, so the progress dialog closes here.
        dismissDialog();
        // Cleared only after dismissDialog has run, since that call checks this flag.
        isActivityOnFront = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remains false until onStart runs again.
        isActivityOnFront = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept false so that no late callback shows or dismisses a dialog on a destroyed activity.
        isActivityOnFront = false;
    }

}
