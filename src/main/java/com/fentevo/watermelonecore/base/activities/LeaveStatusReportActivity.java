/*
 * Shows an employee's leave applications filtered by a date range and a status. The user picks
 * from and to dates through date-picker dialogs and a status from a spinner; the save menu action
 * then validates the form, checks connectivity and sends a GET request whose filters travel as
 * HTTP headers. The JSON reply is parsed into LeaveType rows held in listLeaveReport and shown
 * through the inner adapter, whose detail button reaches back through the static instance field to
 * open a detail dialog fragment. The isActivityOnFront flag, kept by the lifecycle callbacks,
 * decides whether the progress dialog is shown or dismissed. Pending requests tagged with
 * tag_string_req are cancelled when the screen pauses, stops or is destroyed.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.dialogfragment.LeaveApplicationDetailReportFragment;
import com.fentevo.watermelonecore.base.models.LeaveType;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.CommonFunction;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.DatePickerDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStatusReportActivity extends AppCompatActivity {

    /**
     * Static handle to the current screen, set in onCreate and onStart; adapter rows use it to
     * open the detail dialog, and nothing here sets it back to null.
     */
    public static LeaveStatusReportActivity instance = null;
    EditText edit_text_fromDate, edit_text_toDate;
    Spinner spinner_leave_status;
    AlertDialogManager alertDialog;
    RecyclerView recycler_view_leave;
    DatePickerDialogManager datePicker;
    TextView text_view_leave_report_total;
    LinearLayout llRecycler;
    /**
     * Spinner entries; index 0 is a prompt that validateForm rejects, so the real statuses start
     * at index 1.
     */
    List<String> listLeaveStatus = new ArrayList<>();
    ConnectionDetector cd;
    SharedPreferenceManager spManager;
    Dialog pDialog;
    /**
     * Volley tag for this screen's requests, used both when queuing in getLeaveReport and when
     * cancelling in the lifecycle callbacks.
     */
    String tag_string_req = "LeaveStatusReportActivity";
    /**
     * Rows of the last response; cleared at the start of each response and passed by reference to
     * each new adapter.
     */
    List<LeaveType> listLeaveReport = new ArrayList<>();
    /**
     * True after onCreate, onStart or onResume and false after onPause, onStop or onDestroy;
     * showDialog and dismissDialog do nothing while it is false.
     */
    boolean isActivityOnFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_status_report);

        // getControls runs first so the views are bound before the listeners and the spinner
        // adapter use them; any exception during setup is shown as a toast instead of ending the
        // activity.
        try {
            getControls();
            instance = this;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Leave Status");
            }
            isActivityOnFront = true;
            datePicker = new DatePickerDialogManager(this);
            cd = new ConnectionDetector(this);
            spManager = new SharedPreferenceManager(this);
            alertDialog = new AlertDialogManager(this);
            // The order fixes the spinner positions: 0 prompt, 1 All, 2 Approved, 3 Pending, 4
            // Rejected; getLeaveReport sends the selected text, not the position.
            listLeaveStatus.add("Select Leave Status");
            listLeaveStatus.add("All");
            listLeaveStatus.add("Approved");
            listLeaveStatus.add("Pending");
            listLeaveStatus.add("Rejected");
            bindSpinner(listLeaveStatus, spinner_leave_status);

            // Each date field opens a picker on click, and the picker is handed that field to
            // write its result into.
            edit_text_fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(edit_text_fromDate);
                }
            });

            edit_text_toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(edit_text_toDate);
                }
            });
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Shows the strings with the platform's simple spinner layouts; a failure is only logged,
     * leaving the spinner without an adapter.
     */
    protected void bindSpinner(List<String> list, Spinner spinner) {
        try {
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    private void getControls() {
        edit_text_fromDate = findViewById(R.id.edit_text_fromDate);
        edit_text_toDate = findViewById(R.id.edit_text_toDate);
        spinner_leave_status = findViewById(R.id.spinner_leave_status);
        recycler_view_leave = findViewById(R.id.recycler_view_leave);
        text_view_leave_report_total = findViewById(R.id.text_view_leave_report_total);
        llRecycler = findViewById(R.id.llRecycler);
    }

    /**
     * The save menu item acts as the search button handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // The request is sent only when all form checks pass and a connection is detected;
            // otherwise a toast or the connection dialog explains why, and the item is still
            // reported as handled.
            case R.id.action_Save:
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        getLeaveReport();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: empty from date, empty
     * to date, prompt still selected, then a negative CommonFunction.getDateDifference result for
     * the from and to dates.
     */
    public boolean validateForm() {
        if (edit_text_fromDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_from_date));
            return false;
        }
        if (edit_text_toDate.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.leave_to_date));
            return false;
        }
        if (spinner_leave_status.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.leave_status));
            return false;
        }
        if (CommonFunction.getDateDifference(edit_text_fromDate.getText().toString().trim(), edit_text_toDate.getText().toString().trim()) < 0) {
            Application.showToast(getResources().getString(R.string.leave_from_to_date_difference));
            return false;
        }
        return true;
    }

    /**
     * Queues the search through Volley; the progress dialog opened here is closed in both the
     * success and the error listener.
     */
    public void getLeaveReport() {
        showDialog();
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET, "https://api.hrms.example/api/ECareService/GetLeaveReport",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing first stops the rows of a previous search from piling up with
                        // the new ones.
                        listLeaveReport.clear();
                        dismissDialog();
                        String errorMessage = getResources().getString(R.string.no_record);
                        // A null reply leaves the earlier views as they were, although the backing
                        // list is already empty.
                        if (response == null) {
                            return;
                        }
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response);
                            // A server error arrives as an object with an "Error" key in the first
                            // element; its text replaces the default no-record message and no rows
                            // are read. An empty array makes getJSONObject(0) throw JSONException,
                            // which is caught, so the no-record message is shown.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                errorMessage = jsonArray.getJSONObject(0).getString("Error");
                            } else {
                                if (jsonArray.length() != 0) {
                                    // Each element maps to one LeaveType; a missing key throws
                                    // JSONException, and the rows parsed before it stay in the
                                    // list and are shown.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        LeaveType leaveType = new LeaveType();
                                        leaveType.LEAVE_APPLICATION_ID = jsonObject.getInt("LeaveApplicationID");
                                        leaveType.APPLIED_DATE = jsonObject.getString("AppliedDate");
                                        leaveType.LEAVE_TYPE = jsonObject.getString("LeaveType");
                                        leaveType.LEAVE_DATE = jsonObject.getString("LeavePeriod");
                                        leaveType.LEAVE_DAYS = jsonObject.getString("LeaveDays");
                                        leaveType.LEAVE_STATUS = jsonObject.getString("isApproved");
                                        listLeaveReport.add(leaveType);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For example, three parsed rows show "Total Record(s): 3" and the list;
                        // zero rows hide the list and show errorMessage in a dialog.
                        if (listLeaveReport.size() > 0) {
                            text_view_leave_report_total.setText("Total Record(s): " + listLeaveReport.size());
                            llRecycler.setVisibility(View.VISIBLE);
                            // A fresh layout manager and a fresh adapter are set on each reply
                            // that has rows.
                            recycler_view_leave.setLayoutManager(new LinearLayoutManager(LeaveStatusReportActivity.this));
                            notifyDataChanged(listLeaveReport);
                        } else {
                            llRecycler.setVisibility(View.GONE);
                            alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), errorMessage, false, null, null);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the progress dialog, hides the previous list and tells the user.
                dismissDialog();
                llRecycler.setVisibility(View.GONE);
                alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                        getResources().getString(R.string.internet_connection_error), false, null, null);
            }
        }) {
            // The token, filter values, employee ID and Wi-Fi IP address go as request headers;
            // they are read from the views when Volley asks for the headers, not when the request
            // object is created.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("FromDate", edit_text_fromDate.getText().toString().trim());
                params.put("ToDate", edit_text_toDate.getText().toString().trim());
                params.put("Status", spinner_leave_status.getSelectedItem().toString().trim());
                params.put("EmpID", spManager.getCandidateID());
                params.put("IPAddress", Connectivity.getWifiIPAddress(LeaveStatusReportActivity.this));
                return params;
            }
        };
        // The tag lets onPause, onStop and onDestroy cancel this request through tag_string_req.
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds a new adapter over the given list on every call instead of updating an existing one.
     */
    public void notifyDataChanged(List<LeaveType> listLeave) {
        LeaveStatusAdapter leaveStatusAdapter = new LeaveStatusAdapter(this, listLeave);
        recycler_view_leave.setAdapter(leaveStatusAdapter);
        leaveStatusAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        instance = this;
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
        // The flag is cleared only after dismissDialog, which checks it and would otherwise skip
        // the dismissal.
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
     * Each call creates a new dialog and replaces pDialog; when the screen is not in front nothing
     * is shown and pDialog keeps its previous value.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Passes the ID as a string argument under "LeaveApplicationID" for the fragment to read.
     */
    public void openLeaveDetailDialog(String leaveApplicationID) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LeaveApplicationDetailReportFragment dialogFragment = new LeaveApplicationDetailReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LeaveApplicationID", leaveApplicationID);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(fragmentManager, "Query Fragment");
    }

    /**
     * Dismisses only the dialog last stored in pDialog, and only while the screen is in front.
     */
    public void dismissDialog() {
        if (isActivityOnFront && pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Back closes the screen directly with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds LeaveType rows to cards inflated from cardleavestatus; it keeps the list it was given,
     * so later changes to that list appear only after a notify call.
     */
    class LeaveStatusAdapter extends RecyclerView.Adapter<LeaveStatusAdapter.ViewHolder> {
        Context context;
        List<LeaveType> listLeave;

        public LeaveStatusAdapter(Context context, List<LeaveType> listLeave) {
            this.context = context;
            this.listLeave = listLeave;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cardleavestatus, viewGroup, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final LeaveType leaveType = listLeave.get(i);
            viewHolder.text_view_applied_date.setText("Applied Date: " + leaveType.APPLIED_DATE);
            viewHolder.text_view_leave_type.setText("Leave Type: " + leaveType.LEAVE_TYPE);
            viewHolder.text_view_leave_date.setText("Leave Date: " + leaveType.LEAVE_DATE);
            viewHolder.text_view_leave_days.setText("Leave Days: " + leaveType.LEAVE_DAYS);
            viewHolder.text_view_leave_status.setText("Leave Status: " + leaveType.LEAVE_STATUS);
            // The listener takes the row from the button's tag, which is set on every bind, so a
            // recycled card opens the row it currently shows.
            viewHolder.btnViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeaveType clickedLeave = (LeaveType) v.getTag();
                    if (LeaveStatusReportActivity.instance != null) {
                        LeaveStatusReportActivity.instance.openLeaveDetailDialog(String.valueOf(clickedLeave.LEAVE_APPLICATION_ID));
                    }
                }
            });
            viewHolder.btnViewDetail.setTag(leaveType);
        }

        @Override
        public int getItemCount() {
            return listLeave.size();
        }

        /**
         * Finds the card's text views and detail button once per card, so binding only has to set
         * text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_view_applied_date, text_view_leave_type, text_view_leave_date, text_view_leave_days, text_view_leave_status;
            Button btnViewDetail;

            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                text_view_applied_date = cardView.findViewById(R.id.text_view_applied_date);
                text_view_leave_type = this.cardView.findViewById(R.id.text_view_leave_type);
                text_view_leave_date = this.cardView.findViewById(R.id.text_view_leave_date);
                text_view_leave_days = this.cardView.findViewById(R.id.text_view_leave_days);
                text_view_leave_status = this.cardView.findViewById(R.id.text_view_leave_status);
                btnViewDetail = this.cardView.findViewById(R.id.btnViewDetail);
            }
        }
    }
}
