/*
 * Lets the user change their password from three fields: the current one, a new one and a repeat
 * of the new one. Each field strips any typed space as it changes. The Save menu item runs
 * validation and checks the connection, and only then calls changePassword. That call sends the
 * old and new passwords, with a token and the employee's identity, as headers of a GET request on
 * the application's shared queue. The request is tagged so lifecycle callbacks can cancel it. A
 * progress dialog covers the request, gated by isActivityOnFront, and the server's reply message
 * is shown in an alert.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Progress dialog created by showDialog; it stays null until showDialog first runs while the
     * activity is in front.
     */
    Dialog pDialog;
    MenuItem action_save;
    EditText edit_old_password, edit_new_password, edit_confirm_password;
    AlertDialogManager alertDialogManager;
    SharedPreferenceManager spManager;
    ConnectionDetector cd;

    /**
     * Tag put on each request from this screen; onPause, onStop and onDestroy cancel every pending
     * request carrying it.
     */
    String tag_string_req = "ChangePasswordActivity";
    /**
     * Gates showing and dismissing the progress dialog. It becomes true in onStart and onResume and
     * false from onPause onward.
     */
    boolean isActivityOnFront;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        try {
            // getControls must run first, because the listeners below are attached to the fields
            // it fills.
            getControls();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Change Password");
            }
            spManager = new SharedPreferenceManager(this);
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            //Check old password doesn't contain space.
            edit_old_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Drops the last space by joining the text before and after it, then moves the
                    // cursor to the end. Example: "ab cd" has its last space at index 2, so "ab"
                    // and "cd" give "abcd". setText fires this watcher again, so text with several
                    // spaces, such as a pasted "a b c", loses one per pass ("a bc", then "abc"),
                    // with a toast each time.
                    if (edit_old_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String fullString = edit_old_password.getText().toString();
                        String upto = edit_old_password.getText().toString().substring(0, fullString.lastIndexOf(" "));
                        String substring = edit_old_password.getText().toString().substring(fullString.lastIndexOf(" ") + 1, fullString.length());
                        edit_old_password.setText(upto + substring);
                        edit_old_password.setSelection(edit_old_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            //Check new password doesn't contain space.
            edit_new_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Same last-space removal as the old-password watcher, applied to the new
                    // password.
                    if (edit_new_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String fullString = edit_new_password.getText().toString();
                        String upto = edit_new_password.getText().toString().substring(0, fullString.lastIndexOf(" "));
                        String substring = edit_new_password.getText().toString().substring(fullString.lastIndexOf(" ") + 1, fullString.length());
                        edit_new_password.setText(upto + substring);
                        edit_new_password.setSelection(edit_new_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            //Check confirm password doesn't contain space.
            edit_confirm_password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Same last-space removal as the old-password watcher, applied to the
                    // confirmation.
                    if (edit_confirm_password.getText().toString().contains(" ")) {
                        Toast.makeText(ChangePasswordActivity.this, "Space can not be entered as password", Toast.LENGTH_SHORT).show();
                        String fullString = edit_confirm_password.getText().toString();
                        String upto = edit_confirm_password.getText().toString().substring(0, fullString.lastIndexOf(" "));
                        String substring = edit_confirm_password.getText().toString().substring(fullString.lastIndexOf(" ") + 1, fullString.length());
                        edit_confirm_password.setText(upto + substring);
                        edit_confirm_password.setSelection(edit_confirm_password.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            // Any exception during setup only produces a toast; the screen stays open with
            // whatever was set up before it.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    //Get Controls from layout
    private void getControls() {
        edit_old_password = findViewById(R.id.edit_old_password);
        edit_new_password = findViewById(R.id.edit_new_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
    }

    //Make a menu on toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    //Click event for Save and back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen. Save is reported as handled even when validation fails
        // or there is no connection, so the default handling never sees it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_Save:
                if (validation()) {
                    if (cd.isConnectingToInternet()) {
                        // Both passwords are sent trimmed, the same form that validation checked.
                        changePassword(edit_old_password.getText().toString().trim(), edit_new_password.getText().toString().trim());
                    } else {                            //Condition for internet is connected or not.
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error),
                                false, null, null);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Validation method to check fields are filled and the new passwords match.
    public boolean validation() {
        if (edit_old_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.old_password_validation));
            edit_old_password.requestFocus();
            return false;
        }
        if (edit_new_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.new_password_validation));
            edit_new_password.requestFocus();
            return false;
        }
        if (edit_confirm_password.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.confirm_password_validation));
            edit_confirm_password.requestFocus();
            return false;
        }
        if (!edit_confirm_password.getText().toString().trim().equals(edit_new_password.getText().toString().trim())) {
            Application.showToast(getResources().getString(R.string.confirm_password_match_validation));
            edit_confirm_password.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog, then queues a GET whose reply is read as a JSON array. Only the
     * first object is used: its boolean State chooses between the success and the failure alert,
     * and Res supplies the message for both. An empty array, or a reply whose JSON can't be read,
     * shows no alert.
     */
    public void changePassword(final String oldpassword, final String newpassword) {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HrmsCare/ChangePassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Closed before parsing, so the progress dialog goes away even when
                            // the reply is empty or unreadable.
                            dismissDialog();
                            if (response != null) {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    if (jsonObject.getBoolean("State")) {
                                        //Alert dialog for Successfully message.
                                        alertDialogManager.showDialog("Change Password",
                                                jsonObject.getString("Res"),
                                                false, new ICustomClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                        // On the success alert's click, all three fields are
                                                        // cleared.
                                                        edit_old_password.getText().clear();
                                                        edit_new_password.getText().clear();
                                                        edit_confirm_password.getText().clear();
                                                    }
                                                }, null);
                                    } else {
                                        //Alert dialog for failure message.
                                        alertDialogManager.showDialog("Change Password",
                                                jsonObject.getString("Res"),
                                                false, null, null);
                                    }
                                }
                            }
                        } catch (JSONException jse) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error only closes the progress dialog; no message is
                        // shown.
                        dismissDialog();
                    }
                }) {
            //Passing headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All request data travels in headers: the address from
                // Connectivity.getWifiIPAddress, the app token, the employee id and code from
                // shared preferences, then both passwords. spManager must already be set, which
                // onCreate does.
                Map<String, String> params = new HashMap<String, String>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(ChangePasswordActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                params.put("EmpCode", spManager.getCandidateCode());
                params.put("OldPassword", oldpassword);
                params.put("NewPassword", newpassword);
                return params;
            }
        };
        // Queued on the application-wide queue rather than one owned by this activity, which is
        // why the lifecycle callbacks cancel it by tag.
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    //Show and Dismiss dialog methods.
    public void showDialog() {
        // When the activity is not in front, no dialog is created and pDialog keeps its earlier
        // value, possibly null.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();

        }
    }

    public void dismissDialog() {
        // The null and showing checks make this a no-op when no dialog was created or it is
        // already closed.
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in both onStart and onResume, so the flag is true again whenever the screen comes
        // back to the front.
        isActivityOnFront = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cancelled request never answers, so its progress dialog is closed here.
        dismissDialog();
        // Cleared only after dismissDialog, because dismissDialog does nothing once the flag is
        // false.
        isActivityOnFront = false;
        // Cancelling in onPause, onStop and onDestroy means no reply reaches this screen once it
        // has left the front. Repeating the cancel on a tag with nothing pending has no effect.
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

    @Override
    public void onBackPressed() {
        // Back ends the activity with finish, the same as the home arrow.
        finish();
    }
}
