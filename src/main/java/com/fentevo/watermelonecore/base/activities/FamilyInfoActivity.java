/*
 * Shows and edits an employee's family members in two tabs, a form and a list. onCreate fills the
 * state and relation spinners from lookup tables in the local database, then requests the member
 * list over HTTP through Volley; each answer refills listFamily and sets a new FamilyInfoAdapter
 * over it. The adapter's edit and delete buttons call back through the static instance field,
 * either filling the form with a row or asking to delete it, and saving posts the form together
 * with employeeFamilyDetailID. All requests share tag_string_req, so pausing, stopping or
 * destroying the activity cancels them, and onResume resends a list load that was cancelled. A
 * progress dialog spans each request and is shown or closed only while isActivityOnFront is true.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.fentevo.watermelonecore.base.models.EmployeeRelationInfo;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.CommonFunction;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.DatePickerDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two tab headers, the date field and the nominee checkbox, all
 * routed through onClick by view id.
 */
public class FamilyInfoActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Static handle that the adapter's row buttons use to reach the activity; it is assigned in
     * onCreate and again in onStart.
     */
    public static FamilyInfoActivity instance;

    LinearLayout linearfamilyForm, linearfamilyList;

    View familyForm, familylist,viewFamilyInfoForm,viewFamilyInfoList;

    EditText edit_text_name, edit_text_dob, edit_text_address, edit_text_district,edit_text_aadhar_number,edit_text_percentage;

    Spinner spinner_relation, spinner_residing_with_employee, spinner_state;

    CheckBox checkbox_nominee;

    /**
     * Spinner display list: state names sorted case-insensitively, with a placeholder at index 0
     * that matches no lookup entry.
     */
    List<String> listState = new ArrayList<>();

    List<String> listRelation = new ArrayList<>();

    /**
     * Rows from the last successful list load; the adapter wraps this same list object, and each
     * load clears and refills it.
     */
    List<EmployeeRelationInfo> listFamily = new ArrayList<>();

    /**
     * State lookup from the local database; its keys are the names shown in spinner_state, and the
     * value stored under the chosen key is posted as STATE_CODE.
     */
    HashMap<String, String> hashMapState = new HashMap<>();

    /**
     * Relation lookup used the other way round: its values are the names shown in
     * spinner_relation, and the key whose value matches the choice is posted as RELATION.
     */
    HashMap<String, String> hashMapRelation = new HashMap<>();

    DatePickerDialogManager datePicker;

    ConnectionDetector cd;

    AlertDialogManager alertDialogManager;

    private FamilyInfoAdapter relation_recycler_adapter;

    private RecyclerView recycler_relation;

    private LinearLayout llNoRecordFound;

    LinearLayoutManager linearLayoutManager;

    /**
     * Most recent progress dialog; each showDialog call stores a new one here for dismissDialog to
     * close.
     */
    Dialog pDialog;

    SharedPreferenceManager spManager;

    DataBaseHandlerSelect dbSelect;

    /**
     * Save menu item, set once the menu is inflated; the tab handler shows it for the form and
     * hides it for the list.
     */
    MenuItem action_save;

    TextView tvFamilyInfoForm,tvFamilyInfoList;

    /**
     * True from onStart until onPause; it gates both showing and dismissing the progress dialog.
     */
    boolean isActivityOnFront;

    // The last list load sent; cancelled by a pause before its answer came, it is sent again on
    // resume.
    StringRequest loadRequest;

    /**
     * Posted as EMPLOYEE_FAMILY_DETAIL_ID. It is "0" on a fresh form and after clearForm, and it
     * takes a row's id when that row is loaded for editing, so the next save carries that id.
     */
    String employeeFamilyDetailID="0";

    /**
     * Builds the screen in a fixed order: views, tab styling, helpers, spinner data from the local
     * database, then the first list load; an exception at any step skips all the steps after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_info);
        try {
            // Views are looked up first because every later step touches them.
            getControls();

            instance = this;

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Family Info");
            }

            // Starts with the form tab highlighted, using the same colours onClick applies for
            // linearfamilyForm.
            tvFamilyInfoForm.setTextColor(Color.WHITE);
            tvFamilyInfoList.setTextColor(Color.argb(255, 6, 132, 250));

            viewFamilyInfoForm.setBackgroundColor(Color.WHITE);
            viewFamilyInfoList.setBackgroundColor(Color.TRANSPARENT);

            linearfamilyForm.setOnClickListener(this);
            linearfamilyList.setOnClickListener(this);

            cd = new ConnectionDetector(this);

            datePicker = new DatePickerDialogManager(this);

            alertDialogManager = new AlertDialogManager(this);

            spManager = new SharedPreferenceManager(this);

            dbSelect = new DataBaseHandlerSelect(this);

            hashMapState = dbSelect.getState();

            // The placeholder is inserted after sorting so it stays at index 0, which clearForm
            // relies on when it resets the spinner with setSelection(0).
            listState = new ArrayList<String>(hashMapState.keySet());
            Collections.sort(listState, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.toLowerCase().compareTo(rhs.toLowerCase());
                }
            });
            listState.add(0, "--Select State--");
            bindSpinner(listState, spinner_state);

            hashMapRelation = dbSelect.getRelation();


            // Relation names come from the map's values, whereas the state names come from its
            // keys.
            listRelation = new ArrayList<String>(hashMapRelation.values());
            Collections.sort(listRelation, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.toLowerCase().compareTo(rhs.toLowerCase());
                }
            });
            listRelation.add(0, "--Select Relation--");
            bindSpinner(listRelation, spinner_relation);

            // This first load runs while isActivityOnFront is still false, since the flag turns
            // true only in onStart. As a result no progress dialog appears for it, and the dismiss
            // call in its listener does nothing.
            getEmployeeFamilyDetail();

            edit_text_dob.setOnClickListener(this);
            checkbox_nominee.setOnClickListener(this);
        }
        catch (Exception e){
            e.getMessage();
        }

    }

    // True when the given date lies more than 18 years in the past.
    public static boolean getDateDifference(String fromDate) {
        boolean validDate = false;

        // Expects day, three-letter month and four-digit year joined by hyphens; Locale.ENGLISH
        // keeps month names English whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);

        try {
            Date date1 = simpleDateFormat.parse(fromDate);

            // The cutoff is now minus 18 years, including the current time of day, while a parsed
            // date falls at midnight. So a date on the same calendar day 18 years back already
            // counts as older. Text that fails to parse lands in the catch and yields false.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -18);
            Date eighteenBack = c.getTime();

            if (date1.before(eighteenBack)) {
                validDate = true;
            }
        } catch (Exception e) {
            Log.d("", "");
        }

        return validDate;
    }

    /**
     * Binds every field to its view in activity_family_info; onCreate calls it before anything
     * else uses these fields.
     */
    private void getControls() {

        linearfamilyForm = findViewById(R.id.linearfamilyForm);

        linearfamilyList = findViewById(R.id.linearfamilyList);

        llNoRecordFound = findViewById(R.id.llNoRecordFound);

        familyForm = findViewById(R.id.familyForm);

        familylist = findViewById(R.id.familylist);

        viewFamilyInfoList = findViewById(R.id.viewFamilyInfoList);

        viewFamilyInfoForm = findViewById(R.id.viewFamilyInfoForm);

        tvFamilyInfoForm = findViewById(R.id.tvFamilyInfoForm);

        tvFamilyInfoList = findViewById(R.id.tvFamilyInfoList);

        edit_text_name = findViewById(R.id.edit_text_name);

        edit_text_dob = findViewById(R.id.edit_text_dob);

        edit_text_address = findViewById(R.id.edit_text_address);

        edit_text_district = findViewById(R.id.edit_text_district);

        edit_text_percentage = findViewById(R.id.edit_text_percentage);

        edit_text_aadhar_number = findViewById(R.id.edit_text_aadhar_number);

        spinner_relation = findViewById(R.id.spinner_relation);

        spinner_residing_with_employee = findViewById(R.id.spinner_residing_with_employee);

        spinner_state = findViewById(R.id.spinner_state);

        checkbox_nominee = findViewById(R.id.checkbox_nominee);

        recycler_relation = findViewById(R.id.recycler_relation);

    }

    /**
     * Dispatches by view id for the four views registered with this listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            // Form tab: highlights its label and underline, shows the form and the save action,
            // and hides the list.
            case R.id.linearfamilyForm:

                tvFamilyInfoForm.setTextColor(Color.WHITE);
                tvFamilyInfoList.setTextColor(Color.argb(255, 6, 132, 250));

                viewFamilyInfoForm.setBackgroundColor(Color.WHITE);
                viewFamilyInfoList.setBackgroundColor(Color.TRANSPARENT);

                familyForm.setVisibility(View.VISIBLE);
                familylist.setVisibility(View.GONE);

                action_save.setVisible(true);

                break;

            // List tab mirrors the form case; save is hidden because it acts only on the form.
            case R.id.linearfamilyList:

                tvFamilyInfoForm.setTextColor(Color.argb(255, 6, 132, 250));
                tvFamilyInfoList.setTextColor(Color.WHITE);

                viewFamilyInfoForm.setBackgroundColor(Color.TRANSPARENT);
                viewFamilyInfoList.setBackgroundColor(Color.WHITE);

                familyForm.setVisibility(View.GONE);

                action_save.setVisible(false);

                familylist.setVisibility(View.VISIBLE);

                break;

            // Hands the date field to the date picker dialog instead of taking typed input.
            case R.id.edit_text_dob:

                datePicker.showDatePickerDialog(edit_text_dob);

                break;

            // The percentage field follows the checkbox, enabled and visible only while it is
            // checked.
            case R.id.checkbox_nominee:
                if (checkbox_nominee.isChecked())
                {
                    edit_text_percentage.setEnabled(true);
                    edit_text_percentage.setVisibility(View.VISIBLE);
                }
                else
                {
                    edit_text_percentage.setEnabled(false);
                    edit_text_percentage.setVisibility(View.GONE);
                }
        }

    }

    /**
     * Loads a list row into the form for editing; the adapter's edit button calls it. Each spinner
     * is positioned at the index CommonFunction.getIndex returns for the row's text, and the row's
     * id is kept so the next save posts it.
     */
    public void setRecordInFields(EmployeeRelationInfo employeeRelationInfo) {

        employeeFamilyDetailID=employeeRelationInfo.EmpFamilyDetailID;

        edit_text_name.setText(employeeRelationInfo.Name);

        spinner_relation.setSelection(CommonFunction.getIndex(spinner_relation, employeeRelationInfo.Relation));

        edit_text_dob.setText(employeeRelationInfo.DOB);

        spinner_residing_with_employee.setSelection(CommonFunction.getIndex(spinner_residing_with_employee, employeeRelationInfo.IsResidingWithEmp));

        edit_text_address.setText(employeeRelationInfo.Address);

        edit_text_district.setText(employeeRelationInfo.District);

        edit_text_aadhar_number.setText(employeeRelationInfo.AadharNumber);

        spinner_state.setSelection(CommonFunction.getIndex(spinner_state, employeeRelationInfo.State));

        // The row carries nominee status as text, matched case-insensitively against YES, while
        // saving posts 1 or 0 from the checkbox.
        checkbox_nominee.setChecked(employeeRelationInfo.IsNominee.equalsIgnoreCase("YES"));

        // Percentage is only shown and filled for nominees; for others it is hidden and emptied.
        if (checkbox_nominee.isChecked())
        {
            edit_text_percentage.setEnabled(true);
            edit_text_percentage.setVisibility(View.VISIBLE);
            edit_text_percentage.setText(employeeRelationInfo.Percentage);
        }
        else
        {
            edit_text_percentage.setEnabled(false);
            edit_text_percentage.setVisibility(View.GONE);
            edit_text_percentage.getText().clear();
        }
    }

    /**
     * Wraps the list in a plain ArrayAdapter with the platform spinner layouts, so positions
     * follow list order and index 0 is the placeholder; any failure is only logged.
     */
    protected void bindSpinner(List<String> list, Spinner spinner) {
        try {
            ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("Error", " " + e.getMessage());
        }
    }

    /**
     * Keeps the save item so that onClick can show or hide it as the tabs change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save proceeds only when ConnectionDetector reports a connection; otherwise an alert is shown
     * and nothing is sent. Home finishes the activity, and any other item falls through to the
     * superclass, whose result is returned instead of true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_Save:

                if (cd.isConnectingToInternet())
                {
                    saveFamilyInfo();
                }
                else
                {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                            getResources().getString(R.string.internet_connection_error), false, null, null);
                }

                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Reverse lookup that returns the trimmed key whose value equals the given text, or an empty
     * string when none does. Every entry is scanned and a later match overwrites an earlier one,
     * so with duplicate values the key returned depends on HashMap iteration order. The relation
     * placeholder matches nothing and so yields an empty RELATION.
     */
    public String matchValueFromHashmap(HashMap<String, String> hashMap, String value) {

        String key = "";

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {

            if (entry.getValue().equals(value)) {

                key = entry.getKey();

            }
        }

        return key.trim();
    }

    /**
     * Returns the trimmed value stored under the key, or an empty string when the key is absent;
     * the state placeholder, for example, gives an empty STATE_CODE.
     */
    public String matchKeyFromHashmap(HashMap<String, String> hashMap, String key) {
        String value = "";

        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getKey().equals(key)) {
                value = entry.getValue();
            }
        }
        return value.trim();
    }

    /**
     * Fetches the employee's family rows with a GET that carries identity in its headers, then
     * shows either the recycler or the no-record layout. Called from onCreate, from onResume after
     * a cancelled load, and after a successful save or delete is acknowledged.
     */
    public void getEmployeeFamilyDetail() {
        showDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetEmployeeFamilyDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        if (response != null) {
                            // Any response that contains the text Error anywhere is treated as
                            // having no records, without parsing.
                            if (!response.contains("Error")) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // The array replaces the contents of listFamily; an empty
                                    // one leaves it empty.
                                    listFamily.clear();
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            EmployeeRelationInfo employeeRelationInfo = new EmployeeRelationInfo();
                                            // Each of these reads throws JSONException if its key
                                            // is missing, which ends the loop in the catch below.
                                            // EmpFamilyDetailID must be numeric and is stored as a
                                            // string.
                                            employeeRelationInfo.EmpFamilyDetailID = String.valueOf(jsonObject.getInt("EmpFamilyDetailID"));
                                            employeeRelationInfo.Name = jsonObject.getString("Name");
                                            employeeRelationInfo.Relation = jsonObject.getString("Relation");
                                            employeeRelationInfo.DOB = jsonObject.getString("DOB");
                                            employeeRelationInfo.IsResidingWithEmp = jsonObject.getString("IsResidingWithEmp");
                                            employeeRelationInfo.District = jsonObject.getString("District");
                                            employeeRelationInfo.State = jsonObject.getString("StateName");
                                            employeeRelationInfo.Address = jsonObject.getString("Address");
                                            employeeRelationInfo.IsNominee = jsonObject.getString("IsNominee");
                                            employeeRelationInfo.Percentage = jsonObject.getString("Percentage");
                                            employeeRelationInfo.AadharNumber = jsonObject.getString("AadharNumber");

                                            listFamily.add(employeeRelationInfo);
                                        }
                                    }

                                    // Each successful load sets a new adapter and layout manager,
                                    // both wrapping the same listFamily object.
                                    if (listFamily.size() > 0) {
                                        llNoRecordFound.setVisibility(View.GONE);
                                        recycler_relation.setVisibility(View.VISIBLE);
                                        relation_recycler_adapter = new FamilyInfoAdapter(FamilyInfoActivity.this, listFamily);
                                        recycler_relation.setAdapter(relation_recycler_adapter);
                                        linearLayoutManager = new LinearLayoutManager(FamilyInfoActivity.this);
                                        recycler_relation.setLayoutManager(linearLayoutManager);
                                    } else {
                                        llNoRecordFound.setVisibility(View.VISIBLE);
                                        recycler_relation.setVisibility(View.GONE);
                                    }
                                    bindSpinner(listRelation, spinner_relation);
                                } catch (JSONException e) {
                                    // On malformed JSON only the no-record layout is hidden, and
                                    // the recycler keeps whatever adapter it had before.
                                    llNoRecordFound.setVisibility(View.GONE);
                                    Log.e("Error", " " + e.getMessage());
                                }
                            } else {
                                llNoRecordFound.setVisibility(View.VISIBLE);
                                recycler_relation.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP failures only close the progress dialog; the list stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            // Volley calls this when the request is sent. The headers carry the device's Wi-Fi IP,
            // the token and the employee id kept in shared preferences.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(FamilyInfoActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("EmpID", spManager.getCandidateID());

                return headers;
            }
        };
        // The shared tag lets the lifecycle methods cancel this request, and loadRequest keeps it
        // so onResume can tell whether it was cancelled.
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
        loadRequest = stringRequest;
    }

    /**
     * Reclaims the static instance for this activity and marks it as in front before onResume
     * runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
        // Resends the list only when the last load was cancelled. After a fresh onCreate that load
        // is still pending or already answered, so it is not sent twice.
        if (loadRequest != null && loadRequest.isCanceled()) {
            getEmployeeFamilyDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests still in flight are cancelled once the screen leaves the foreground, so their
        // listeners, and the dismissDialog in them, do not run: the dialog is closed here.
        dismissDialog();
        // The flag is cleared only after dismissDialog, because that call does nothing once the
        // flag is false.
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Cancels again so that requests queued after onPause are dropped too; the flag stays false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Final cancellation under the shared tag as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Confirms with the user, then asks the server to delete one family row. The progress dialog
     * opens before the confirmation and is closed either by the cancel choice or by the answer. A
     * successful delete reloads the list once its result alert is acknowledged.
     */
    public void deleteFamilyInfo(final String familyDetailID,final String empID)
    {
        showDialog();

        alertDialogManager.showDialog(getResources().getString(R.string.delete_confirmation_title),
                getResources().getString(R.string.delete_confirmation_family_msg), true, new ICustomClickListener() {
                    @Override
                    public void onClick() {

                        // The row id and the employee id travel as headers of a GET request, not
                        // in a body.
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/DeleteFamilyInfo",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        dismissDialog();

                                        // Only the first array element is read. An Error key
                                        // supplies the message; otherwise State decides success
                                        // and Res supplies the message. An empty array keeps the
                                        // default failure string, and malformed JSON shows the
                                        // parser's message.
                                        boolean success = false;
                                        String message = getResources().getString(R.string.record_save_status_fail);

                                        if (response != null) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(response);

                                                if (jsonArray.length() > 0) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                    if (!jsonObject.has("Error")) {
                                                        if (jsonObject.getBoolean("State")) {
                                                            success = true;
                                                            message = jsonObject.getString("Res");
                                                        } else {
                                                            message = jsonObject.getString("Res");
                                                        }
                                                    } else {
                                                        message = jsonObject.getString("Error");
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                message = e.getMessage();
                                            }
                                        }

                                        // Both alerts call dismissDialog again when acknowledged;
                                        // only the success path reloads the list.
                                        if (success) {
                                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                                                @Override
                                                public void onClick() {
                                                    dismissDialog();
                                                    getEmployeeFamilyDetail();
                                                }
                                            }, null);
                                        } else {
                                            alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                                                @Override
                                                public void onClick() {
                                                    dismissDialog();
                                                }
                                            }, null);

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
                                Map<String, String> headers = new HashMap<>();
                                headers.put("IPAddress", Connectivity.getWifiIPAddress(FamilyInfoActivity.this));
                                headers.put("Token", ApplicationConfiguration.GetToken());
                                headers.put("EmpFamilyDetailID",familyDetailID);
                                headers.put("EmpID", empID);

                                return headers;
                            }
                        };

                        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);

                    }
                }, new ICustomClickListener() {
                    // Cancelling the confirmation closes the progress dialog opened at the start
                    // of deleteFamilyInfo.
                    @Override
                    public void onClick() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Progress dialogs are shown and dismissed only while the activity is between onStart or
     * onResume and onPause.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            // A new dialog is obtained on each call and stored in pDialog, which dismissDialog
            // later closes.
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Closes pDialog if it exists and is showing; nothing happens while the activity is not in
     * front.
     */
    public void dismissDialog() {
        if (isActivityOnFront)
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
    }

    /**
     * Back finishes the activity directly, the same as the home button.
     */
    @Override
    public void onBackPressed() {
            finish();
    }



    /**
     * Posts the form as one record. Every value is read from the views now, before the request is
     * queued, into finals that getParams captures, so edits made while the request waits do not
     * change what is sent. employeeFamilyDetailID is read inside getParams, when Volley builds the
     * body.
     */
    public void saveFamilyInfo() {

        showDialog();

        final String empID = spManager.getCandidateID();

        final String relative_name = edit_text_name.getText().toString().trim();

        // Spinner text is turned into the relation key and the state value through the lookup
        // maps; a placeholder selection gives an empty string.
        final String relation= matchValueFromHashmap(hashMapRelation,spinner_relation.getSelectedItem().toString());

        final String dob = edit_text_dob.getText().toString().trim();

        // The residing choice is sent exactly as its displayed text.
        final String residing_with_employee = spinner_residing_with_employee.getSelectedItem().toString();

        final String address = edit_text_address.getText().toString().trim();

        final String district = edit_text_district.getText().toString().trim();

        final String state_code = matchKeyFromHashmap(hashMapState, spinner_state.getSelectedItem().toString());

        final String isNominee = checkbox_nominee.isChecked() ? "1" : "0";

        // An empty percentage is sent as 0; otherwise the trimmed text is sent. Text made only of
        // spaces passes the emptiness test, so it is sent as an empty string, not as 0.
        final String percentage = edit_text_percentage.getText().toString().isEmpty() ? "0" : edit_text_percentage.getText().toString().trim();

        // The Aadhaar number is sent trimmed, and as an empty string when the field is blank.
        final String aadharnumber=edit_text_aadhar_number.getText().toString().isEmpty() ? "" : edit_text_aadhar_number.getText().toString().trim();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/SaveFamilyInfo",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            dismissDialog();

                            boolean success = false;
                            String message = getResources().getString(R.string.record_save_status_fail);

                            if (response != null) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);

                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        if (!jsonObject.has("Error")) {
                                            if (jsonObject.getBoolean("State")) {
                                                success = true;
                                                message = jsonObject.getString("Res");
                                            } else {
                                                message = jsonObject.getString("Res");
                                            }
                                        } else {
                                            message = jsonObject.getString("Error");
                                        }
                                    }

                                } catch (JSONException e) {
                                    message = e.getMessage();
                                }
                            }

                            // On success, acknowledging the alert clears the form, which resets
                            // the id to "0", and reloads the list. On failure the form is left
                            // untouched so it can be corrected and saved again.
                            if (success) {
                                alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {
                                        clearForm();
                                            getEmployeeFamilyDetail();
                                    }
                                }, null);
                            } else {
                                alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                }, null);

                            }
                        }
                    }, new Response.ErrorListener() {
                // Transport failures only close the progress dialog, with no alert.
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                }
            }) {
                // Form values go in the POST body together with the IP address and token, which
                // the list and delete requests send as headers instead.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("EMPLOYEE_FAMILY_DETAIL_ID",employeeFamilyDetailID);
                    params.put("EMP_ID", empID);
                    params.put("NAME", relative_name);
                    params.put("RELATION", relation);
                    params.put("DOB", dob);
                    params.put("IS_RESIDING_WITH_EMP", residing_with_employee);
                    params.put("ADDRESS", address);
                    params.put("DISTRICT", district);
                    params.put("STATE_CODE", state_code);
                    params.put("IS_NOMINEE", isNominee);
                    params.put("PERCENTAGE", percentage);
                    params.put("AADHARCARDNUMBER",aadharnumber);

                    params.put("IPAddress", Connectivity.getWifiIPAddress(FamilyInfoActivity.this));
                    params.put("Token", ApplicationConfiguration.GetToken());
                    return params;
                }
            };

        // Queued under the shared tag, so leaving the foreground cancels a save that has not been
        // answered yet.
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Returns the form to its new-record state. The id goes back to "0", every spinner goes to its
     * first entry (the placeholder for state and relation), all text is emptied, and the
     * percentage field is hidden.
     */
    public void clearForm(){

        employeeFamilyDetailID="0";

        edit_text_name.getText().clear();

        spinner_relation.setSelection(0);

        edit_text_dob.getText().clear();

        spinner_residing_with_employee.setSelection(0);

        edit_text_address.getText().clear();

        edit_text_district.getText().clear();

        spinner_state.setSelection(0);

        edit_text_aadhar_number.getText().clear();

        checkbox_nominee.setChecked(false);

        edit_text_percentage.setEnabled(false);
        edit_text_percentage.setVisibility(View.GONE);
        edit_text_percentage.getText().clear();

    }

    /**
     * Request tag shared by every request in this activity; as an instance field it is set at
     * construction, before onCreate runs.
     */
    String tag_string_req = FamilyInfoActivity.class.getSimpleName();

    /**
     * Renders each EmployeeRelationInfo as a card with labelled fields plus edit and delete
     * buttons. It stores the list it is given rather than a copy, so it reads from listFamily.
     */
    class FamilyInfoAdapter extends RecyclerView.Adapter<FamilyInfoAdapter.ViewHolder>
    {
        List<EmployeeRelationInfo> relationList;
        Context context;

        public FamilyInfoAdapter(Context context, List<EmployeeRelationInfo> relationList) {
            this.context = context;
            this.relationList = relationList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of the card layout must be a CardView, or this cast fails.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.familyinfocardview, parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            EmployeeRelationInfo relation = relationList.get(position);

            holder.text_view_relative_name.setText("Name: " + relation.Name);
            holder.text_view_relation.setText("Relation: " + relation.Relation);
            holder.text_view_dob.setText("DOB: " + relation.DOB);
            holder.text_view_is_residing.setText("Residing With Emp: " + relation.IsResidingWithEmp);
            holder.text_view_Address.setText("Address: " + relation.Address);
            holder.text_view_district.setText("District: " + relation.District);
            holder.text_view_State.setText("State: " + relation.State);
            holder.text_view_IsNominee.setText("IsNominee: " + relation.IsNominee);
            holder.text_view_Percentage.setText("Percentage: "+ relation.Percentage);
            // Each button carries its row's object as a tag, so the click handlers read the row
            // from the clicked view rather than from the bound position.
            holder.img_edit.setTag(relation);
            holder.img_delete.setTag(relation);
            holder.img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmployeeRelationInfo item = (EmployeeRelationInfo) v.getTag();
                    // Calls reach the activity through the static instance and are skipped when it
                    // is null.
                    if (FamilyInfoActivity.instance != null) {
                        FamilyInfoActivity.instance.setRecordInFields(item);
                    }
                }
            });
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmployeeRelationInfo item = (EmployeeRelationInfo) v.getTag();
                    if (FamilyInfoActivity.instance != null) {
                        // The employee id is read from shared preferences through the adapter's
                        // context each time delete is pressed.
                        FamilyInfoActivity.instance.deleteFamilyInfo(item.EmpFamilyDetailID, new SharedPreferenceManager(context).getCandidateID());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return relationList.size();
        }

        /**
         * Holds the card's text views and buttons, looked up once per inflated card so binding
         * does not search the view tree again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView text_view_relative_name,text_view_relation,text_view_dob,text_view_is_residing,text_view_Address,text_view_district,text_view_State,text_view_IsNominee,text_view_Percentage;

            ImageButton img_delete,img_edit;

            public ViewHolder(View itemView) {
                super(itemView);
                text_view_relative_name = itemView.findViewById(R.id.text_view_relative_name);
                text_view_relation = itemView.findViewById(R.id.text_view_relation);
                text_view_dob = itemView.findViewById(R.id.text_view_dob);
                text_view_is_residing = itemView.findViewById(R.id.text_view_is_residing);
                text_view_Address = itemView.findViewById(R.id.text_view_Address);
                text_view_district = itemView.findViewById(R.id.text_view_district);
                text_view_State = itemView.findViewById(R.id.text_view_State);
                text_view_IsNominee = itemView.findViewById(R.id.text_view_IsNominee);
                text_view_Percentage = itemView.findViewById(R.id.text_view_Percentage);

                img_delete = itemView.findViewById(R.id.img_delete);
                img_edit = itemView.findViewById(R.id.img_edit);
            }
        }

    }
}
