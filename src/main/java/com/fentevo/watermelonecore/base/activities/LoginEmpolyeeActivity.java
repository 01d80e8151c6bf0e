/*
 * Signs an employee in with a code and password, pre-filling both from stored preferences and
 * optionally saving them through the remember-me checkbox. Tapping sign-in checks connectivity and
 * validateForm, then loginEmployee sends the credentials as request headers. On a successful State
 * with a usable CandidateCode, the result goes to spManager and getAadharScannedInfo opens either
 * the employee home or the scan screen. The forgot-password link needs only the code and reports
 * the server's status text. A progress dialog is shown and dismissed around each request, gated by
 * isActivityOnFront, which the lifecycle callbacks keep up to date.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fentevo.watermelonecore.base.firebase.MyFirebaseInstanceIDService;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmpolyeeActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edit_text_employee_code, edit_text_password;
    Button button_sign_in;
    TextView button_forget_password;
    SharedPreferenceManager spManager;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    /**
     * Volley tag for the login and forgot-password requests; onStop and onDestroy cancel pending
     * requests queued under this tag.
     */
    String tag_string_req = "LoginEmpolyeeActivity";
    public static final String TAG = LoginEmpolyeeActivity.class.getSimpleName();
    /**
     * Set true in onStart and false in onPause, onStop and onDestroy; showDialog and dismissDialog
     * do nothing while it is false.
     */
    boolean isActivityOnFront;
    /**
     * Holds the dialog made by the latest showDialog call, so dismissDialog can only close that
     * most recent one.
     */
    Dialog pDialog;
    CheckBox checkbox_Remeber_Me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_empolyee);
        try {
            getControls();
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            spManager = new SharedPreferenceManager(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // The fields are pre-filled before the checkbox listener is attached below, so the
            // setChecked(true) here does not fire the listener and does not re-save anything.
            if (!spManager.getEmpolyeeCode().equalsIgnoreCase(""))
            {
                edit_text_employee_code.setText(spManager.getEmpolyeeCode());
                checkbox_Remeber_Me.setChecked(true);
            }
            if (!spManager.getEmpolyeePassword().equalsIgnoreCase(""))
            {
                edit_text_password.setText(spManager.getEmpolyeePassword());
            }
            button_sign_in.setOnClickListener(this);
            button_forget_password.setOnClickListener(this);

            // Save the entered credentials when "remember me" is checked and the form is valid;
            // unchecking it forgets the saved ones
            checkbox_Remeber_Me.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // If validation fails the box stays checked but nothing is stored, and
                    // validateForm's toast names the empty field. The stored text is untrimmed,
                    // unlike the trimmed values sent in the login headers.
                    if (checkbox_Remeber_Me.isChecked())
                    {
                        if (validateForm())
                        {
                            SharedPreferences saveprefs;
                            SharedPreferences.Editor editor;
                            saveprefs = getSharedPreferences("Empolyee",
                                    Context.MODE_PRIVATE);
                            editor = saveprefs.edit();

                            editor.putString("Ecode", edit_text_employee_code.getText().toString());
                            editor.putString("Password", edit_text_password.getText().toString());
                            // commit() writes synchronously, so the values are stored before the
                            // listener returns.
                            editor.commit();

                        }
                    } else {
                        getSharedPreferences("Empolyee", Context.MODE_PRIVATE).edit().remove("Ecode").remove("Password").commit();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup becomes a toast, and the setup steps after the failing
            // one are skipped.
            Application.showToast("Exception: " + e.getMessage());
        }

    }

    private void getControls() {
        edit_text_employee_code = findViewById(R.id.edit_text_employee_code);
        edit_text_password = findViewById(R.id.edit_text_password);
        button_sign_in = findViewById(R.id.button_sign_in);
        button_forget_password = findViewById(R.id.button_forget_password);
        checkbox_Remeber_Me = findViewById(R.id.checkbox_Remeber_Me);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so it also returns to
                // LoginTypeActivity instead of only closing this screen.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // LoginTypeActivity finishes itself when it opens this screen, so back must start it again
        // rather than pop the stack.
        startActivity(new Intent(this, LoginTypeActivity.class));
        finish();
    }


    /**
     * Checks the trimmed code first, then the password, and stops at the first empty one. For
     * example, with both fields blank only the employee-code toast appears and focus moves to that
     * field.
     */
    private boolean validateForm()
    {
        if (edit_text_employee_code.getText().toString().trim().isEmpty())
        {
            Application.showToast("Please Enter Employee Code.");
            edit_text_employee_code.requestFocusFromTouch();
            return false;
        }
        if (edit_text_password.getText().toString().trim().isEmpty())
        {
            Application.showToast("Please Enter Password.");
            edit_text_password.requestFocusFromTouch();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_forget_password:
                // Forgot-password needs only a non-blank employee code; unlike sign-in, it skips
                // the connectivity check.
                if (edit_text_employee_code.getText().toString().trim().isEmpty())
                {
                    Application.showToast(getResources().getString(R.string.employee_code_validation));
                    edit_text_employee_code.requestFocusFromTouch();
                }else
                {
                    forgetPassword();
                }
                break;
            case R.id.button_sign_in:
                // Connectivity is checked before validation, so an offline user sees the
                // connection dialog even when the fields are empty.
                if (!cd.isConnectingToInternet()) {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    return;
                }
                if (validateForm()) {
                    loginEmployee();
                }
                break;
        }
    }
    /**
     * Sends the login as a GET with the credentials in headers. On success it hands the response
     * object to spManager and chains into getAadharScannedInfo.
     */
    public void loginEmployee() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/Login", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so every outcome below ends without a
                // spinner, including an empty array, which shows no message at all.
                dismissDialog();
                if (response != null) {
                    JSONArray jsonArrayResponse = null;
                    JSONObject jsonResponse = null;
                    try {
                        jsonArrayResponse = new JSONArray(response);
                        if (jsonArrayResponse.length() != 0) {
                            jsonResponse = jsonArrayResponse.getJSONObject(0);
                            // Only the first array element is read. An Error key takes precedence
                            // over State; if neither key is present, getBoolean throws and the
                            // catch below shows the exception message.
                            if (jsonResponse.has("Error")) {
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonResponse.getString("Error"), false, null, null);
                                return;
                            } else if (jsonResponse.getBoolean("State")) {

                                // CandidateCode must be neither the literal text "null" nor empty;
                                // either of those cases shows a retry toast and stays on this
                                // screen.
                                if (!jsonResponse.getString("CandidateCode").equalsIgnoreCase("null")) {
                                    if (!jsonResponse.getString("CandidateCode").isEmpty()) {

                                        // The response is handed to spManager before
                                        // getAadharScannedInfo runs, because that request's
                                        // headers read spManager.getCandidateID().
                                        spManager.parseJsonResult(jsonResponse.toString());
                                       getAadharScannedInfo();
                                    } else {
                                        Toast.makeText(LoginEmpolyeeActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(LoginEmpolyeeActivity.this, "Please try again.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // State is false here, so the server's Res text is shown as the
                                // reason.
                                Toast.makeText(LoginEmpolyeeActivity.this, jsonResponse.getString("Res"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Both click listeners are empty, so the alert only informs and takes no
                        // action when dismissed.
                        alertDialogManager.showDialog("Alert", e.getMessage(), false, new ICustomClickListener() {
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
                // A network error only closes the dialog; the user gets no message.
                dismissDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from the current field text. IMEINo is always sent empty, and
                // DeviceID comes from a new MyFirebaseInstanceIDService instance.
                Map<String, String> params = new HashMap<String, String>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(LoginEmpolyeeActivity.this));
                params.put("IMEINo","");
                params.put("UserCode", edit_text_employee_code.getText().toString().trim());
                params.put("Password", edit_text_password.getText().toString().trim());
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("DeviceID", new MyFirebaseInstanceIDService().getDeviceToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Each call builds a fresh dialog from ProgressDialogManager and shows it only while
     * isActivityOnFront is true.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * The null and isShowing checks mean a repeat call, or a call when no dialog was ever shown,
     * does nothing.
     */
    public void dismissDialog() {
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        isActivityOnFront = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        isActivityOnFront = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isActivityOnFront = false;
        super.onStop();
        // Requests under tag_string_req are cancelled when the screen stops, so their listeners
        // are not delivered to a stopped activity.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onDestroy() {
        isActivityOnFront = false;
        super.onDestroy();
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }
    /**
     * Requests a password reset for the entered code and shows the server's Error or Status text
     * in the status dialog. A response with neither key, an empty array or unparsable JSON shows
     * nothing.
     */
    public void forgetPassword() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/ForgetPassword", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    JSONArray jsonArrayResponse = null;
                    JSONObject jsonResponse = null;
                    try {
                        jsonArrayResponse = new JSONArray(response);
                        if (jsonArrayResponse.length() != 0) {
                            jsonResponse = jsonArrayResponse.getJSONObject(0);
                            if (jsonResponse.has("Error")) {
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonResponse.getString("Error"), false, null, null);
                            } else if (jsonResponse.has("Status")) {
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonResponse.getString("Status"), false, null, null);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpCode", edit_text_employee_code.getText().toString().trim());
                params.put("IPAddress", Connectivity.getWifiIPAddress(LoginEmpolyeeActivity.this));
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Routes to HomeEmpolyeeActivity when IsAdhaarScanned reads true, ignoring case, and otherwise
     * to ScanAadharActivity; both paths finish this screen. It is queued under TAG rather than
     * tag_string_req.
     */
    public void getAadharScannedInfo() {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetAadharScannedInfo",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null && !response.isEmpty()) {

                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                // getJSONObject(0) throws on an empty array, which ends in the
                                // catch with only a stack trace and leaves the user on this
                                // screen.
                                if(jsonArray.getJSONObject(0).has("Error"))
                                {
                                    Toast.makeText(LoginEmpolyeeActivity.this, "Error, Record not found.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // getString turns a JSON boolean true into the text "true", so
                                // both a boolean value and a string value match here.
                                if (jsonArray.getJSONObject(0).getString("IsAdhaarScanned").equalsIgnoreCase("true"))
                                {
                                    startActivity(new Intent(LoginEmpolyeeActivity.this, HomeEmpolyeeActivity.class));
                                    finish();
                                }
                                else
                                {
                                    startActivity(new Intent(LoginEmpolyeeActivity.this, ScanAadharActivity.class));
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                error.printStackTrace();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(LoginEmpolyeeActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                // EmpID is read from spManager rather than from the form, so it reflects what the
                // login response stored.
                params.put("EmpID", spManager.getCandidateID());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, TAG);
    }
}
