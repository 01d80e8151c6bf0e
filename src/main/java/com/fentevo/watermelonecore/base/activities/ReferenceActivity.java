/*
 * Lets an employee or candidate submit a person as a reference and see the references already
 * sent, on one screen with a form tab and a list tab. onCreate fills the city autocomplete and the
 * preferred-location spinner from the local database. It also starts two GET loads: one fills the
 * job-category spinner and one fills the list tab. Saving validates the form and POSTs it, and a
 * successful save clears the form and reloads the list. Every request carries one shared tag, so
 * the lifecycle methods cancel them all at once, and onResume resends a load whose stored request
 * was cancelled. A progress dialog opens and closes around the calls only while isActivityOnFront
 * is true.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.models.EmployeeReferenceInfo;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for both tab headers, which onClick tells apart by view
 * id.
 */
public class ReferenceActivity extends AppCompatActivity implements View.OnClickListener {
    Spinner spnJobCategory, spnPreferredLocation;
    /**
     * Filled by getEmployeeReferenceDetail; the same list object is handed to each new
     * Reference_Recycler_Adapter, which reads it directly.
     */
    List<EmployeeReferenceInfo> listReference = new ArrayList<>();
    AlertDialogManager alertDialogManager;
    SharedPreferenceManager spManager;
    LinearLayout linearEmpRefForm, linearEmpRefList, llNoRecordFound, linearTextView;
    View viewEmpRefList, viewEmpRefForm, linearempRefForm, linearempReflist;
    TextView tvEmpRefForm, tvEmpRefList;
    EditText txtRefName, txtRefMobileNo;
    AutoCompleteTextView txtCity;
    ConnectionDetector cd;
    MenuItem action_save;
    Dialog pDialog;
    /**
     * True from onStart or onResume until onPause, onStop or onDestroy; showDialog and
     * dismissDialog do nothing while it is false.
     */
    boolean isActivityOnFront = false;
    Reference_Recycler_Adapter adapter;
    RecyclerView recycler_reference;
    LinearLayoutManager linearLayoutManager;
    /**
     * One tag shared by every request sent from this screen, so one cancelPendingRequests call on
     * it stops all of them together.
     */
    String tag_string_req = ReferenceActivity.class.getSimpleName();
    // The last loads sent; cancelled by a pause before their answers came, they are sent again on
    // resume.
    StringRequest designationRequest, listRequest;
    DataBaseHandlerSelect dbSelect;
    /**
     * designationList exists from construction; cityList and preferredLocationList are set only in
     * onCreate from the local database.
     */
    List<String> cityList, preferredLocationList, designationList = new ArrayList<>(), stateList = new ArrayList<>();
    /**
     * Records whether the city text came from the dropdown: onTextChanged sets it false and an
     * item click sets it true.
     */
    boolean isClickedFromList = false;
    /**
     * Last city picked from the dropdown; validate compares the field text with it, and clearing
     * the field does not reset it.
     */
    String citySelected = "";

    /**
     * Wires the views, starts the list load, fills the city sources from the database, then asks
     * the server for job categories; an exception anywhere stops the remaining steps and shows a
     * toast instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);
        try {
            getControls();
            dbSelect = new DataBaseHandlerSelect(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Reference");
            }
            // Opens on the form tab, styled the same way as the form branch of onClick.
            tvEmpRefForm.setTextColor(Color.WHITE);
            tvEmpRefList.setTextColor(Color.argb(255, 6, 132, 250));
            viewEmpRefForm.setBackgroundColor(Color.WHITE);
            viewEmpRefList.setBackgroundColor(Color.TRANSPARENT);
            linearEmpRefForm.setOnClickListener(this);
            linearEmpRefList.setOnClickListener(this);
            cd = new ConnectionDetector(ReferenceActivity.this);
            alertDialogManager = new AlertDialogManager(ReferenceActivity.this);
            spManager = new SharedPreferenceManager(ReferenceActivity.this);
            // getHeaders of this request reads spManager, so spManager is created before it is
            // sent.
            getEmployeeReferenceDetail();
            cityList = dbSelect.getCityForReference();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cityList);
            // A threshold of 1 offers suggestions from the first typed character.
            txtCity.setThreshold(1);
            txtCity.setAdapter(adapter);
            txtCity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters just inserted, so a paste of two or more
                    // characters also opens the list; single keystrokes rely on the threshold
                    // above.
                    if (count > 1) {
                        txtCity.showDropDown();
                    }
                    // Any edit, even one letter added after a pick, marks the text as not chosen
                    // from the list.
                    isClickedFromList = false;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // AutoCompleteTextView writes the chosen item into the field, which fires
            // onTextChanged, before it calls this listener, so isClickedFromList ends true after a
            // pick.
            txtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    isClickedFromList = true;
                    // adapter here is the local ArrayAdapter of cities, which shadows the recycler
                    // adapter field; getItem reads the filtered suggestions on screen, so position
                    // matches the tapped row.
                    citySelected = adapter.getItem(position);
                }
            });
            // A city typed by hand (not picked from the list) is discarded when focus leaves
            txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (!isClickedFromList) {
                            txtCity.getText().clear();
                        }
                    }
                }
            });
            preferredLocationList = dbSelect.getCityForReference();
            // Index 0 becomes the placeholder; saveReferenceInfo sends an empty value while it is
            // selected, and clearForm returns the spinner to it.
            preferredLocationList.add(0, "Preferred Location");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, preferredLocationList);
            spnPreferredLocation.setAdapter(dataAdapter);
            getDesignation();
        } catch (Exception ex) {
            // Failures from view lookup or database reads land here, and any later steps in the
            // try, such as getDesignation, are skipped.
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Binds every field view once; the layout must contain all these ids, as the fields are used
     * afterwards without null checks.
     */
    private void getControls() {
        linearEmpRefForm = findViewById(R.id.linearEmpRefForm);
        linearEmpRefList = findViewById(R.id.linearEmpRefList);
        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        linearTextView = findViewById(R.id.linearTextView);
        viewEmpRefList = findViewById(R.id.viewEmpRefList);
        viewEmpRefForm = findViewById(R.id.viewEmpRefForm);
        linearempRefForm = findViewById(R.id.linearempRefForm);
        linearempReflist = findViewById(R.id.linearempReflist);
        tvEmpRefForm = findViewById(R.id.tvEmpRefForm);
        tvEmpRefList = findViewById(R.id.tvEmpRefList);
        txtRefName = findViewById(R.id.txtRefName);
        txtRefMobileNo = findViewById(R.id.txtRefMobileNo);
        txtCity = findViewById(R.id.txtCity);
        spnPreferredLocation = findViewById(R.id.spnPreferredLocation);
        spnJobCategory = findViewById(R.id.spnJobCategory);
        recycler_reference = findViewById(R.id.recycler_reference);
    }

    /**
     * The chosen header gets white text and a white underline, the other gets blue text and no
     * underline, and only the chosen panel is visible; Save shows only on the form tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearEmpRefForm:
                tvEmpRefForm.setTextColor(Color.WHITE);
                tvEmpRefList.setTextColor(Color.argb(255, 6, 132, 250));
                viewEmpRefForm.setBackgroundColor(Color.WHITE);
                viewEmpRefList.setBackgroundColor(Color.TRANSPARENT);
                linearempRefForm.setVisibility(View.VISIBLE);
                linearempReflist.setVisibility(View.GONE);
                action_save.setVisible(true);
                break;
            case R.id.linearEmpRefList:
                tvEmpRefForm.setTextColor(Color.argb(255, 6, 132, 250));
                action_save.setVisible(false);
                tvEmpRefList.setTextColor(Color.WHITE);
                viewEmpRefForm.setBackgroundColor(Color.TRANSPARENT);
                viewEmpRefList.setBackgroundColor(Color.WHITE);
                linearempRefForm.setVisibility(View.GONE);
                linearempReflist.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Loads job categories into spnJobCategory. With no connection it only shows a toast: nothing
     * is sent and designationRequest is not replaced.
     */
    public void getDesignation() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.company.example/api/HRMSECare/GetDesignation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        // The list is rebuilt on every answer with 'Job Category' at index 0, the
                        // position saveReferenceInfo treats as no choice.
                        designationList.clear();
                        designationList.add(0, "Job Category");
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray designationArray = obj.getJSONArray("DesignationMaster");
                                for (int i = 0; i < designationArray.length(); i++) {
                                    JSONObject designationObj = designationArray.getJSONObject(i);
                                    // Each item reads 'ID : Name', for example '12 : Driver' from
                                    // DesignationID 12 and DesignationName Driver, and
                                    // saveReferenceInfo splits it back to 12. A non-numeric
                                    // DesignationID throws here, and the spinner then keeps its
                                    // old adapter.
                                    String designationID = String.valueOf(designationObj.getInt("DesignationID"));
                                    String designationName = designationObj.getString("DesignationName");
                                    designationList.add(designationID + " : " + designationName);
                                }
                                if (designationList.size() > 0) {
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ReferenceActivity.this, android.R.layout.simple_spinner_dropdown_item, designationList);
                                    spnJobCategory.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed load only closes the dialog, and spnJobCategory keeps whatever adapter
                // it had.
                dismissDialog();
                volleyError.printStackTrace();
            }
        }) {
            // Volley calls this when it sends the request, so the token and Wi-Fi address are the
            // ones current at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(ReferenceActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
        designationRequest = stringRequest;
    }

    /**
     * Keeps the Save item so onClick can show or hide it with the tabs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs only with a connection and a form that passes validate; without a connection it
     * shows an alert and sends nothing. Up navigation just finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_Save: {
                if (cd.isConnectingToInternet()) {
                    if (validate()) {
                        saveReferenceInfo();
                    }
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                }
                return true;
            }
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back closes the screen directly, the same as the Up button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called after a successful save, and both spinners go back to their placeholder at index 0.
     * Clearing txtCity fires onTextChanged, which sets isClickedFromList false, while citySelected
     * keeps the last pick.
     */
    public void clearForm() {
        txtRefName.getText().clear();
        txtRefMobileNo.getText().clear();
        txtCity.getText().clear();
        spnJobCategory.setSelection(0);
        spnPreferredLocation.setSelection(0);
    }

    /**
     * Checks the fields in order and stops at the first failure, showing a toast and moving focus
     * there. The mobile number must be exactly 10 characters, so '98765' fails with
     * mobile_validation, and digits are not checked here. Job category and preferred location are
     * optional.
     */
    public boolean validate() {
        if (txtRefName.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.emp_reference_name_validation));
            txtRefName.requestFocus();
            return false;
        } else if (txtRefMobileNo.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.emp_reference_mobile_validation));
            txtRefMobileNo.requestFocus();
            return false;
        } else if (txtRefMobileNo.getText().toString().length() != 10) {
            Application.showToast(getResources().getString(R.string.mobile_validation));
            txtRefMobileNo.requestFocus();
            return false;
        } else if (txtCity.getText().toString().isEmpty()) {
            Application.showToast("Please fill city.");
            txtCity.requestFocusFromTouch();
            return false;
        } else if (!txtCity.getText().toString().equals(citySelected)) {
            Application.showToast("Please enter valid city from drill down list only.");
            txtCity.requestFocusFromTouch();
            txtCity.showDropDown();
            return false;
        }
        return true;
    }

    /**
     * Sends the form as POST parameters. The caller checks the connection and validate first, as
     * onOptionsItemSelected does. The request is not stored in a field, so a save cancelled by
     * onPause is not sent again on resume.
     */
    public void saveReferenceInfo() {
        showDialog();
        final String candidateType;
        // The stored type is compared ignoring case: 'EMPLOYEE' is sent as 'Employee', and any
        // other value is sent as 'Candidate'.
        if (spManager.getCandidateType().equalsIgnoreCase("Employee")) {
            candidateType = "Employee";
        } else {
            candidateType = "Candidate";
        }
        final String jobCat;
        // Position 0 is the 'Job Category' placeholder, sent as an empty JOB_CATEGORY.
        if (spnJobCategory != null && spnJobCategory.getSelectedItemPosition() != 0) {
            // Only the part before the first ':' is sent: "12" for "12 : Driver".
            String[] values = spnJobCategory.getSelectedItem().toString().trim().split(":");
            jobCat = values[0].trim();
        } else {
            jobCat = "";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.company.example/api/HRMSECare/SaveEmployeeReference",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        boolean isSuccess = false;
                        // Starts as the failure text, so a null answer or an empty array still
                        // reports failure.
                        String msg = getResources().getString(R.string.record_save_status_fail);
                        if (response != null) {
                            try {
                                // The answer must be a JSON array whose first object holds either
                                // Error, or State and Res; only State true counts as success. A
                                // parse error shows the exception message in the dialog.
                                JSONArray parentArray = new JSONArray(response);
                                if (parentArray.length() > 0) {
                                    JSONObject result = parentArray.getJSONObject(0);
                                    if (!result.has("Error")) {
                                        isSuccess = result.getBoolean("State");
                                        msg = result.getString("Res");
                                    } else {
                                        msg = result.getString("Error");
                                    }
                                }
                            } catch (JSONException e) {
                                msg = e.getMessage();
                            }
                        }
                        if (isSuccess) {
                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), msg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    // Only the success dialog's button clears the form and reloads
                                    // the list, so the new reference then appears in the list tab.
                                    clearForm();
                                    getEmployeeReferenceDetail();
                                }
                            }, null);
                        } else {
                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), msg, false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                }
                            }, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog: no message is shown and the form keeps
                // its values.
                dismissDialog();
            }
        }) {
            // jobCat and candidateType were fixed when saveReferenceInfo ran, while name, mobile
            // number, city and preferred location are read from the views when Volley builds the
            // body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("REFERENCE_NAME", txtRefName.getText().toString().trim());
                params.put("REFERENCE_MOBILE_NO", txtRefMobileNo.getText().toString().trim());
                params.put("EMP_ID", spManager.getCandidateID());
                params.put("EMP_TYPE", candidateType);
                params.put("REFERENCE_CITY", txtCity.getText().toString().trim());
                // Index 0 is the placeholder, sent as an empty PREFERRED_LOCATION.
                if (spnPreferredLocation.getSelectedItemPosition() == 0)
                    params.put("PREFERRED_LOCATION", "");
                else
                    params.put("PREFERRED_LOCATION", spnPreferredLocation.getSelectedItem().toString());
                params.put("JOB_CATEGORY", jobCat);
                params.put("IPAddress", Connectivity.getWifiIPAddress(ReferenceActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Fetches the references for the candidate named in the CandidateID header and shows them in
     * the list tab or in the no-record panel.
     */
    public void getEmployeeReferenceDetail() {
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.company.example/api/HRMSECare/GetEmployeeReferenceDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null) {
                            try {
                                // Any answer that contains the text 'Error' anywhere is taken as
                                // no records and is not parsed.
                                if (!response.contains("Error")) {
                                    try {
                                        JSONArray parentArray = new JSONArray(response);
                                        // A non-empty array replaces the contents of listReference
                                        // in place, and the panels below follow the size of
                                        // listReference. CreatedBy must be numeric for getInt, and
                                        // UserID and CreatedDate are stored but not shown on the
                                        // cards.
                                        if (parentArray.length() > 0) {
                                            listReference.clear();
                                            for (int i = 0; i < parentArray.length(); i++) {
                                                JSONObject result = parentArray.getJSONObject(i);
                                                EmployeeReferenceInfo erInfo = new EmployeeReferenceInfo();
                                                erInfo.ReferenceName = result.getString("ReferenceName");
                                                erInfo.ReferenceMobileNo = result.getString("ReferenceMobileNo");
                                                erInfo.UserID = String.valueOf(result.getInt("CreatedBy"));
                                                erInfo.CreatedDate = result.getString("CreatedDate");
                                                erInfo.Status = result.getString("Status");
                                                erInfo.City = result.getString("City");
                                                listReference.add(erInfo);
                                            }
                                        }
                                        if (listReference.size() > 0) {
                                            llNoRecordFound.setVisibility(View.GONE);
                                            linearTextView.setVisibility(View.VISIBLE);
                                            // Every successful load sets a new adapter and layout
                                            // manager, so the recycler shows the refreshed list
                                            // without a notify call.
                                            adapter = new Reference_Recycler_Adapter(ReferenceActivity.this, listReference);
                                            recycler_reference.setAdapter(adapter);
                                            linearLayoutManager = new LinearLayoutManager(ReferenceActivity.this);
                                            recycler_reference.setLayoutManager(linearLayoutManager);
                                        } else {
                                            llNoRecordFound.setVisibility(View.VISIBLE);
                                            linearTextView.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON hides both the list header and the
                                        // no-record panel.
                                        llNoRecordFound.setVisibility(View.GONE);
                                        linearTextView.setVisibility(View.GONE);
                                        Log.e("Error", e.getMessage());
                                    }
                                } else {
                                    // An answer that contains 'Error' shows the no-record panel.
                                    llNoRecordFound.setVisibility(View.VISIBLE);
                                    linearTextView.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            // Unlike getDesignation, this request also sends CandidateID from shared preferences,
            // which selects whose references come back.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(ReferenceActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("CandidateID", spManager.getCandidateID());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
        listRequest = stringRequest;
    }

    public void showDialog() {
        // isActivityOnFront only turns true in onStart and onResume, so the calls made from
        // onCreate show no progress dialog. A dialog still showing is kept, so the two loads sent
        // again on resume share one, which the first answer closes.
        if (isActivityOnFront && (pDialog == null || !pDialog.isShowing())) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Closes the dialog only while the screen is in front; onPause calls this before clearing the
     * flag, so the dialog still closes there.
     */
    public void dismissDialog() {
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Marks the screen as in front so that showDialog and dismissDialog act.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    /**
     * Resends each load whose last stored request was cancelled; a load that finished, or was
     * never sent, is left alone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
        if (designationRequest != null && designationRequest.isCanceled()) {
            getDesignation();
        }
        if (listRequest != null && listRequest.isCanceled()) {
            getEmployeeReferenceDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every request in this screen shares tag_string_req, so leaving the foreground cancels
        // all of them, and their listeners, including dismissDialog, do not run: the dialog is
        // closed here.
        dismissDialog();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Stop and destroy cancel the shared tag again, dropping any of this screen's requests still
     * pending.
     */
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
     * Shows each reference as a card, reading from the list it was given, which is the activity's
     * listReference.
     */
    class Reference_Recycler_Adapter extends RecyclerView.Adapter<Reference_Recycler_Adapter.ViewHolder> {
        List<EmployeeReferenceInfo> referenceList;
        Context context;

        public Reference_Recycler_Adapter(Context context, List<EmployeeReferenceInfo> referenceList) {
            this.context = context;
            this.referenceList = referenceList;
        }

        /**
         * The root of the card layout must be a CardView, since the inflated view is cast to it.
         */
        @Override
        public ReferenceActivity.Reference_Recycler_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.referencecard, parent, false);
            return new ReferenceActivity.Reference_Recycler_Adapter.ViewHolder(v);
        }

        /**
         * Fills in name, mobile number, status and city; the other fields of the reference are not
         * displayed.
         */
        @Override
        public void onBindViewHolder(ReferenceActivity.Reference_Recycler_Adapter.ViewHolder holder, int position) {
            EmployeeReferenceInfo ref = referenceList.get(position);
            holder.text_view_Ref_Name.setText(ref.ReferenceName);
            holder.text_view_Ref_Mobile_No.setText(ref.ReferenceMobileNo);
            holder.text_view_Status.setText(ref.Status);
            holder.text_view_city.setText(ref.City);
        }

        @Override
        public int getItemCount() {
            return referenceList.size();
        }

        /**
         * Finds the four text views once per card, so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text_view_Ref_Name, text_view_Ref_Mobile_No, text_view_city, text_view_Status;
            CardView cardView;

            public ViewHolder(CardView cv) {
                super(cv);
                this.cardView = cv;
                text_view_Ref_Name = cardView.findViewById(R.id.text_view_Ref_Name);
                text_view_Ref_Mobile_No = cardView.findViewById(R.id.text_view_Ref_Mobile_No);
                text_view_city = cardView.findViewById(R.id.text_view_city);
                text_view_Status = cardView.findViewById(R.id.text_view_Status);
            }
        }
    }
}
