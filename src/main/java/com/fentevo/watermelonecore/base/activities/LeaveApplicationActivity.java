/*
 * Collects one leave application and posts it to a remote endpoint. The screen has two spinners
 * (application type, and leave reasons read from the local database), plus from and to date fields
 * that open date pickers. The add button validates the form and expands the date range into one
 * row per day, each defaulting to "Full Day". Each row has its own spinner that writes its choice
 * back into the shared row list. The save menu item validates again, requires rows and a
 * connection, then sends the form fields with the rows as a JSON array. The progress dialog is
 * gated by isActivityOnFront, and pending requests are cancelled by tag when the activity pauses,
 * stops or is destroyed.
 */
package com.fentevo.watermelonecore.base.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.fentevo.watermelonecore.base.models.LeaveType;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.CommonFunction;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.DatePickerDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplicationActivity extends AppCompatActivity {

    Spinner spinner_application_type, spinner_leave_reason;
    /**
     * Index 0 of both spinner lists holds a placeholder; validateForm treats a selected position
     * of 0 as "nothing chosen".
     */
    List<String> listApplicationType = new ArrayList<>();
    List<String> listLeaveReason = new ArrayList<>();
    EditText edit_text_fromDate, edit_text_toDate;
    RecyclerView recycler_view_leave;
    Button btnAddLeaveDates;
    LinearLayout llRecycler;
    DataBaseHandlerSelect dbSelect;
    DatePickerDialogManager datePicker;
    /**
     * Set true in onCreate, onStart and onResume, and false in onPause, onStop and onDestroy;
     * showDialog and dismissDialog do nothing while it is false.
     */
    boolean isActivityOnFront;
    ConnectionDetector cd;
    AlertDialogManager alertDialog;
    SharedPreferenceManager spManager;
    Dialog pDialog;
    /**
     * Assigned the current activity in onCreate, after getControls has run.
     */
    public static LeaveApplicationActivity instance;
    LeaveApplicationAdapter leaveAdapter;
    /**
     * Used both to queue the save request and to cancel it in the lifecycle callbacks, so the two
     * uses must stay the same string.
     */
    String tag_string_req = "LeaveApplicationActivity";

    /**
     * Builds one row per calendar day from startdate to enddate inclusive, both in dd-MMM-yyyy
     * form; for example, a to date two days after the from date gives three rows with POSITION 0,
     * 1 and 2.
     */
    public static List<LeaveType> getDaysBetweenDates(String startdate, String enddate) {
        List<LeaveType> list_leave = new ArrayList<>();

        // The first row is added before any parsing and keeps the input string exactly as typed,
        // so the list is never empty; if either date fails to parse, or the end is not after the
        // start, this is the only row.
        LeaveType leaveType = new LeaveType();
        leaveType.POSITION = 0;
        leaveType.LEAVE_DATE = startdate;
        leaveType.LEAVE_TYPE = "Full Day";
        list_leave.add(leaveType);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf.parse(startdate));

            int i = 1;
            // The end date is parsed again on every pass. The calendar starts at the parsed start,
            // so it advances one day per pass until it reaches the end, and the last row added
            // equals enddate.
            while (calendar.getTime().before(sdf.parse(enddate))) {
                LeaveType leaveType1 = new LeaveType();
                calendar.add(Calendar.DATE, 1);
                leaveType1.POSITION = i;
                leaveType1.LEAVE_DATE = sdf.format(calendar.getTime());
                leaveType1.LEAVE_TYPE = "Full Day";
                list_leave.add(leaveType1);
                i += 1;
                System.out.println(calendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return list_leave;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);
        try {
            // Must run first because the listeners below are attached to the views it looks up.
            getControls();
            instance = this;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Leave Application");
            }
            isActivityOnFront = true;
            dbSelect = new DataBaseHandlerSelect(this);
            datePicker = new DatePickerDialogManager(this);
            cd = new ConnectionDetector(this);
            spManager = new SharedPreferenceManager(this);
            alertDialog = new AlertDialogManager(this);
            // Leave reasons come from the local database filtered by "Leave" and are sorted
            // ignoring case.
            listLeaveReason = dbSelect.getLeaveReason("Leave");

            Collections.sort(listLeaveReason, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.toLowerCase().compareTo(s2.toLowerCase());
                }
            });

            //Adding Default value
            listLeaveReason.add(0, "Select Leave Reason");
            listApplicationType.add("Select Application Type");
            listApplicationType.add("Against Absenteeism");
            listApplicationType.add("Planned Leave");

            bindSpinner(listApplicationType, spinner_application_type);
            bindSpinner(listLeaveReason, spinner_leave_reason);
            edit_text_toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePicker.showDatePickerDialog(edit_text_toDate);
                }
            });

            edit_text_fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePicker.showDatePickerDialog(edit_text_fromDate);
                }
            });

            btnAddLeaveDates.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each valid press builds a fresh row list and a fresh adapter, which discards
                    // rows and per-day choices from any earlier press.
                    if (validateForm()) {
                        llRecycler.setVisibility(View.VISIBLE);
                        List<LeaveType> data = getDaysBetweenDates(edit_text_fromDate.getText().toString().trim(), edit_text_toDate.getText().toString().trim());
                        recycler_view_leave.setLayoutManager(new LinearLayoutManager(LeaveApplicationActivity.this));
                        notifyDataChanged(data);
                    }
                }
            });

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * The adapter shows the given list, so the spinner's item positions match the list's indices.
     */
    protected void bindSpinner(List<String> spinnerList, Spinner spinner) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } catch (Exception ex) {

        }

    }

    private void getControls() {
        spinner_application_type = findViewById(R.id.spinner_application_type);
        spinner_leave_reason = findViewById(R.id.spinner_leave_reason);
        edit_text_fromDate = findViewById(R.id.edit_text_fromDate);
        edit_text_toDate = findViewById(R.id.edit_text_toDate);
        btnAddLeaveDates = findViewById(R.id.btnAddLeaveDates);
        recycler_view_leave = findViewById(R.id.recycler_view_leave);
        llRecycler = findViewById(R.id.llRecycler);
    }

    /**
     * Replaces the adapter on every call, so leaveAdapter always refers to the list currently
     * shown, and getParams reads from it.
     */
    public void notifyDataChanged(List<LeaveType> list) {
        leaveAdapter = new LeaveApplicationAdapter(this, list);
        recycler_view_leave.setAdapter(leaveAdapter);
        leaveAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the same list object it is given. The row spinners write into that list and the save
     * request reads it, so it is the single record of the per-day leave types.
     */
    class LeaveApplicationAdapter extends RecyclerView.Adapter<LeaveApplicationAdapter.ViewHolder> {
        private List<LeaveType> leaveTypeList;
        Context context;

        public LeaveApplicationAdapter(Context context, List<LeaveType> dataList) {
            this.context = context;
            this.leaveTypeList = dataList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CardView cardview = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardleaveapplication, parent, false);
            return new ViewHolder(cardview);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final LeaveType data = leaveTypeList.get(position);
            // The holder keeps the row's own POSITION rather than the adapter position, and
            // saveSpinnerState matches rows by that value.
            holder.position = data.POSITION;
            holder.text_view_leave_date.setText(data.LEAVE_DATE);
            // Restores the stored leave type by finding its index in the row spinner through
            // CommonFunction.getIndex.
            holder.spinner_leave_type.setSelection(CommonFunction.getIndex(holder.spinner_leave_type, data.LEAVE_TYPE));

            // The listener reads the holder from the spinner's tag at selection time, so the write
            // goes to whichever row the recycled holder is showing now.
            holder.spinner_leave_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int newSelectedItemIndex, long l) {
                    // the bound view holder is stored as the spinner's tag
                    ViewHolder vh = (ViewHolder) adapterView.getTag();
                    saveSpinnerState(vh.position, vh.spinner_leave_type.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The tag is set after the listener is attached, and it is updated on every bind so
            // recycled views point to their current holder.
            holder.spinner_leave_type.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return leaveTypeList.size();
        }

        /**
         * Scans the whole list and updates every row whose POSITION matches; getDaysBetweenDates
         * gives each row a distinct POSITION, so one row changes.
         */
        public void saveSpinnerState(int position, String leaveType) {
            for (int i = 0; i < leaveTypeList.size(); i++) {
                if (position == leaveTypeList.get(i).POSITION) {
                    leaveTypeList.get(i).LEAVE_TYPE = leaveType;
                }
            }
        }

        /**
         * Returns the adapter's own list, including any changes made through the row spinners.
         */
        public List<LeaveType> getProcessedLeaveList() {
            return leaveTypeList;
        }

        /**
         * Empties the list in place and returns that same object, which clearField passes on to a
         * new adapter.
         */
        public List<LeaveType> clearList() {
            leaveTypeList.clear();
            return leaveTypeList;
        }

        public int getListSize() {
            return leaveTypeList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text_view_leave_date;
            Spinner spinner_leave_type;
            CardView cardView;
            int position;

            public ViewHolder(CardView cardview) {
                super(cardview);
                cardView = cardview;
                text_view_leave_date = cardview.findViewById(R.id.text_view_leave_date);
                spinner_leave_type = cardView.findViewById(R.id.spinner_leave_type);

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Save first repeats the form validation, then requires at least one generated row,
            // then checks connectivity before posting.
            case R.id.action_Save:
                if (validateForm()) {
                    // Leave dates must have been added at least once with the add button, or no
                    // adapter exists yet.
                    if (leaveAdapter == null) {
                        Application.showToast(getResources().getString(R.string.leave_add_dates));
                    } else if (leaveAdapter.getListSize() == 0) {
                        Application.showToast(getResources().getString(R.string.leave_add_dates));

                    } else if (cd.isConnectingToInternet()) {
                        saveLeaveDetail();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }

                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog, then queues a form-encoded POST. The body is produced by
     * getParams, and the reply is handled by one of the two listeners below.
     */
    public void saveLeaveDetail() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HrmsCare/LeaveEntry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        String data;
                        boolean isSaved = false;
                        if (response != null) {
                            try {

                                // The reply must be a JSON array, and only its first object is
                                // read. An empty array, text that is not JSON, or a missing key in
                                // the branches below all end in the generic error message.
                                JSONArray jsonArray = new JSONArray(response);
                                if(jsonArray.length()!=0){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    // A State of 1 means saved and shows Res. A State of 0 shows
                                    // Msg, and any other value shows Error.
                                    if (jsonObject.getInt("State") == 1) {
                                        try {
                                            data = jsonObject.getString("Res");
                                        } catch (JSONException ex) {
                                            data = "Error while saving data, Please try again later";
                                        }
                                        // A missing Res still counts as saved: the generic text is
                                        // shown, but the form is cleared.
                                        isSaved = true;
                                    } else if (jsonObject.getInt("State") == 0) {
                                        data = jsonObject.getString("Msg");
                                    } else {
                                        data = jsonObject.getString("Error");
                                    }
                                }else {
                                    data = "Error while saving data, Please try again later";
                                }

                            } catch (org.json.JSONException ex) {
                                data = "Error while saving data, Please try again later";
                            }
                        } else {
                            data = "Error while saving data, Please try again later";
                        }

                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                                data, false, null, null);
                        // The form is cleared only after the status dialog is shown, and only when
                        // State was 1.
                        if (isSaved) {
                            clearField();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors show the same generic message and leave the form
                // unchanged.
                dismissDialog();
                alertDialog.showDialog(getResources().getString(R.string.record_save_status_title),
                        "Error while saving data, Please try again later", false, null, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs when Volley builds the body, so it reads the rows and fields as they are at
                // that moment.
                List<LeaveType> list_leave = leaveAdapter.getProcessedLeaveList();
                // LEAVE_DAYS is the row count; for example, three rows send "3" whatever leave
                // type each row holds.
                int days = list_leave.size();
                JSONArray jsonArrayData = new JSONArray();
                JSONObject jsonObjectData;

                for (int i = 0; i < list_leave.size(); i++) {
                    try {
                        jsonObjectData = new JSONObject();
                        jsonObjectData.put("LeaveDate", list_leave.get(i).LEAVE_DATE);
                        jsonObjectData.put("LeaveType", list_leave.get(i).LEAVE_TYPE);
                        jsonArrayData.put(jsonObjectData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Map<String, String> param = new HashMap<>();
                param.put("EMPID", spManager.getCandidateID());
                param.put("LEAVE_APPLICATION_TYPE", spinner_application_type.getSelectedItem().toString().trim());
                param.put("LEAVE_DAYS", String.valueOf(days));
                // LEAVE_FROM and LEAVE_TO are read from the text fields, not from the rows, so
                // they reflect any edit made after the rows were generated.
                param.put("LEAVE_FROM", edit_text_fromDate.getText().toString().trim());
                param.put("LEAVE_TO", edit_text_toDate.getText().toString().trim());
                param.put("LEAVE_REASON", spinner_leave_reason.getSelectedItem().toString().trim());
                // Each row is sent as an object with LeaveDate and LeaveType, packed into one JSON
                // string parameter.
                param.put("LIST_LEAVE_DETAIL", jsonArrayData.toString());
                param.put("IPAddress", Connectivity.getWifiIPAddress(LeaveApplicationActivity.this));
                param.put("Token", ApplicationConfiguration.GetToken());
                return param;
            }
        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Resets both spinners to their placeholders, empties the date fields, hides the row list and
     * shows an emptied adapter, so a later save is blocked until dates are added again.
     */
    public void clearField() {
        spinner_application_type.setSelection(0);
        spinner_leave_reason.setSelection(0);
        edit_text_fromDate.getText().clear();
        edit_text_toDate.getText().clear();
        llRecycler.setVisibility(View.GONE);
        notifyDataChanged(leaveAdapter.clearList());
    }

    /**
     * Checks run in order, and only the first failure shows a toast; true is returned only when
     * every check passes.
     */
    public boolean validateForm() {
        boolean isValidate = false;
        if (spinner_application_type.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.leave_application_type));
        } else if (spinner_leave_reason.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.leave_reason));
        } else if (edit_text_fromDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_from_date));
        } else if (edit_text_toDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_to_date));
        } else {
            // A negative difference from CommonFunction.getDateDifference rejects the range; a
            // difference of zero (same day) is allowed.
            long differenceday = CommonFunction.getDateDifference(edit_text_fromDate.getText().toString().trim(), edit_text_toDate.getText().toString().trim());
            if (differenceday < 0) {
                Application.showToast(getResources().getString(R.string.leave_from_to_date_difference));
            } else {
                // The form is rejected when CommonFunction.getFromDateDifference returns true for
                // the from date.
                if (CommonFunction.getFromDateDifference(edit_text_fromDate.getText().toString().trim())) {
                    Application.showToast(getResources().getString(R.string.leave_from_date_difference));
                } else {
                    isValidate = true;
                }
            }
        }
        return isValidate;
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        // The cancelled request will not dismiss its dialog, so it is dismissed here.
        dismissDialog();
        // The flag is cleared only after dismissDialog, because dismissDialog does nothing once
        // the flag is false.
        isActivityOnFront = false;
        // Leaving the foreground cancels an in-flight save, so its reply is not shown.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Repeats the cancellation in case the request was queued after onPause.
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
     * Does nothing in the background; each call creates a new dialog and stores it in pDialog,
     * replacing the previous reference.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Only dismisses while the activity is in front and the stored dialog is still showing, so it
     * can be called after any outcome.
     */
    public void dismissDialog() {
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Closes the screen directly; any entered data is not kept.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
