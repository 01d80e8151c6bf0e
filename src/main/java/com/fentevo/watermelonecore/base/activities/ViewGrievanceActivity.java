/*
 * Shows grievance tickets fetched from a server, filtered by a status spinner and an optional date
 * range. onCreate wires the views, a spinner that sets the shared status field, two date fields
 * and a submit button, then requests "Open" tickets once if online. getVOAData posts the employee
 * id, status, dates and token through the application's request queue. Its response listener
 * parses the JSON array into the shared voaDataList and binds a new inner adapter to the
 * RecyclerView. Tapping a card opens a dialog with that ticket's query and remarks.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.fentevo.watermelonecore.base.models.VOA;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.DatePickerDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGrievanceActivity extends AppCompatActivity {

    /**
     * Null until the first response that yields rows or carries an Error object; each such
     * response replaces it, and the listener checks for null before notifying it.
     */
    private VoiceOfAssociateAdapter adapter;

    RecyclerView rvVOA;
    LinearLayoutManager layoutManagerVOA;
    private DataBaseHandlerSelect dbSelect;
    private SharedPreferenceManager spManager;
    private ConnectionDetector cd;
    DatePickerDialogManager datePicker;
    ProgressDialog pd;
    Dialog pDialog;

    private static final String tag_string_req = "ViewGrievance";
    private AlertDialogManager alertDialogManager;
    /**
     * Reassigned on each card tap to the views of the newest dialog, so they only ever point at
     * the last dialog built.
     */
    TextView txtQuery, txtRemarks;

    EditText txtDateFrom, txtDateTo;
    Button btnsubmit;
    TextView txtQuerylist;
    /**
     * The adapter keeps this same list reference, not a copy, so clearing or filling it changes
     * what the adapter shows once it is notified.
     */
    List<VOA> voaDataList;
    Spinner spinner_type;
    /**
     * The spinner listener compares the selected item against these exact texts (ignoring case),
     * so renaming an entry here drops its branch there.
     */
    List<String> spnList = new ArrayList<String>();
    /**
     * Starts as "Open", the spinner's first item.
     */
    String status = "Open";
    LinearLayout lineartime;
    /**
     * Holds only the dialog from the most recent card tap.
     */
    AlertDialog alerts;
    MenuItem action_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_grievance);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("View Grievance");
            }

            voaDataList = new ArrayList<VOA>();
            dbSelect = new DataBaseHandlerSelect(this);
            spManager = new SharedPreferenceManager(this);
            cd = new ConnectionDetector(this);
            datePicker = new DatePickerDialogManager(this);

            pd = new ProgressDialog(this);
            // Must run before bindSpinner and the listener setup below, which use the fields it
            // fills; setContentView above must already have run.
            getControls();

            spnList.add("Open");
            spnList.add("Close");
            spnList.add("All");
            bindSpinner(spnList, spinner_type);
            spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                    // status only changes while online. Offline, it keeps its earlier value, which
                    // is "Open" until some selection succeeds, and the submit button sends that
                    // value.
                    if (spinner_type.getSelectedItem().toString()
                            .equalsIgnoreCase("Open")) {
                        // Hiding the date row does not clear its fields, so dates entered while
                        // Close or All was selected are still sent with an Open request by
                        // getParams.
                        lineartime.setVisibility(View.GONE);
                        if (cd.isConnectingToInternet()) {
                            status="Open";
                        } else {
                            Toast.makeText(ViewGrievanceActivity.this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                        }

                    } else if (spinner_type.getSelectedItem().toString()
                            .equalsIgnoreCase("Close")) {
                        lineartime.setVisibility(View.VISIBLE);

                        if (cd.isConnectingToInternet()) {
                            status="Close";
                        } else {
                            Toast.makeText(ViewGrievanceActivity.this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                        }

                    }else if (spinner_type.getSelectedItem().toString()
                            .equalsIgnoreCase("All")) {
                        lineartime.setVisibility(View.VISIBLE);

                        if (cd.isConnectingToInternet()) {
                            status="All";
                        } else {
                            Toast.makeText(ViewGrievanceActivity.this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
            // Both date fields are edited only through the picker manager; their trimmed text
            // becomes FromDate and ToDate when a request is built.
            txtDateFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(txtDateFrom);
                }
            });
            txtDateTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePicker.showDatePickerDialog(txtDateTo);
                }
            });
            btnsubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cd.isConnectingToInternet()) {
                        // Sends the status field as last set by the spinner listener, not the
                        // spinner's current text.
                        getVOAData(status);
                    } else {
                        Toast.makeText(ViewGrievanceActivity.this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();                    }
                }
            });

            if (cd.isConnectingToInternet()) {
                // The first load passes "Open" directly, matching the spinner's first item and the
                // status field's starting value.
                getVOAData("Open");
            } else {
                Toast.makeText(this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            // Any exception thrown during setup ends the remaining setup steps and is shown only
            // as a toast.
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Binds the given list directly as the adapter's data, with the platform's simple item layouts
     * for the closed view and the drop-down; failures are only logged.
     */
    protected void bindSpinner(List<String> list, Spinner spn) {
        try {

            ArrayAdapter dataAdapter = new ArrayAdapter(ViewGrievanceActivity.this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spn.setAdapter(dataAdapter);
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, as the home arrow does in onOptionsItemSelected.
        finish();
    }

    /**
     * Resolves the views of activity_view_grievance, so it needs setContentView to have run first.
     */
    private void getControls() {
        spinner_type = findViewById(R.id.spinner_type);
        rvVOA = findViewById(R.id.rvVOA);
        lineartime = findViewById(R.id.lineartime);
        txtQuerylist = findViewById(R.id.txtQuerylist);
        txtDateFrom = findViewById(R.id.txtDateFrom);
        txtDateTo = findViewById(R.id.txtDateTo);
        btnsubmit = findViewById(R.id.btnsubmit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives under this id and closes the activity.
            case android.R.id.home:
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The parameter shadows the status field, so getParams sends the value passed in here. The
     * progress dialog cannot be cancelled by the user and is dismissed in both the success and
     * error listeners.
     */
    public void getVOAData(final String status) {

        if (pd != null) {
            pd.setMessage("Please Wait ...");
            pd.setCancelable(false);
            pd.show();
        }

        StringRequest voiceofassociatereq = new StringRequest(Request.Method.POST, "https://api.ecare.example/api/HRMSECare/GetTicketDetails", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Cleared at the start of every success response, so an empty body leaves the list
                // empty and the bottom of this method shows "Total Records : 0".
                voaDataList.clear();

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (response != null && !response.isEmpty()) {

                    try {

                        // The body must be a JSON array; any other text throws JSONException,
                        // caught below, leaving the list already cleared.
                        JSONArray jArray = new JSONArray(response);

                        // An empty array "[]" also lands in the catch, because getJSONObject(0)
                        // throws when index 0 is out of range. When the first element carries an
                        // "Error" key, the early return skips the count update at the end, so this
                        // branch sets the count and a new adapter itself.
                        if (jArray.getJSONObject(0).has("Error")) {
                            voaDataList.clear();

                            txtQuerylist.setText("LIST - Total Records : " + voaDataList.size());
                            layoutManagerVOA = new LinearLayoutManager(ViewGrievanceActivity.this);
                            rvVOA.setLayoutManager(layoutManagerVOA);

                            adapter = new VoiceOfAssociateAdapter(ViewGrievanceActivity.this, voaDataList);
                            rvVOA.setAdapter(adapter);

                            return;
                        }

                        if (jArray.length() > 0) {

                            txtQuerylist.setVisibility(View.VISIBLE);
                            rvVOA.setVisibility(View.VISIBLE);

                            // Each element becomes one VOA, with TicketNo stored in DESCRIPTION. A
                            // JSON null value comes back from getString as the text "null", which
                            // onBindViewHolder checks for QueryDate. A missing key throws
                            // mid-loop, so rows added before it stay in the list.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);

                                VOA vaObj = new VOA();
                                vaObj .STATUS = (jObj.getString("Status"));
                                vaObj .DESCRIPTION = (jObj.getString("TicketNo"));
                                vaObj .QueryDate = (jObj.getString("QueryDate"));
                                vaObj .Query = (jObj.getString("Query"));
                                vaObj .REMARKS = (jObj.getString("Remarks"));
                                voaDataList.add(vaObj);

                            }
                        }

                        // The list is only rebound when at least one row was parsed. Otherwise the
                        // current adapter is told below that its list changed.
                        if (voaDataList.size() > 0) {

                            txtQuerylist.setText("LIST - Total Records : " + voaDataList.size());
                            // A new layout manager and adapter are built for every response with
                            // rows, rather than reusing the existing ones.
                            layoutManagerVOA = new LinearLayoutManager(ViewGrievanceActivity.this);
                            rvVOA.setLayoutManager(layoutManagerVOA);

                            adapter = new VoiceOfAssociateAdapter(ViewGrievanceActivity.this, voaDataList);
                            rvVOA.setAdapter(adapter);

                        }

                    } catch (JSONException e) {
                        // Parse failures are only printed; the screen still falls through to the
                        // count update below.
                        e.printStackTrace();
                    }
                }
                // The shared list may have been cleared or partly refilled above without a new
                // adapter; the count and the shown rows follow it.
                txtQuerylist.setText("LIST - Total Records : " + voaDataList.size());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // On a network or server error only the progress dialog is closed; the list, count
                // and adapter keep the previous response's rows.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                error.getMessage();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("EmpID", spManager.getCandidateID());
                params.put("Status",status);
                // A blank or whitespace-only field is sent as an empty string; otherwise the
                // trimmed text is sent, for example " 01-02-2020 " becomes "01-02-2020".
                params.put("FromDate", (txtDateFrom.getText().toString().trim().equals("") ? "" : txtDateFrom.getText().toString().trim()));
                params.put("ToDate", (txtDateTo.getText().toString().trim().equals("") ? "" : txtDateTo.getText().toString().trim()));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Queued under this class's tag through the application's shared request queue.
        Application.getInstance().addToRequestQueue(voiceofassociatereq, tag_string_req);
    }

    /**
     * Renders each VOA as a card showing status, ticket number and query date; query and remarks
     * appear only in the tap dialog.
     */
    public class VoiceOfAssociateAdapter extends RecyclerView.Adapter<VoiceOfAssociateAdapter.ViewHolder> {

        List<VOA> voaList;
        Context context;

        public VoiceOfAssociateAdapter(Context context, List<VOA> voaList) {

            this.context = context;
            this.voaList = voaList;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The root of cardvoiceassociate must be a CardView, or this cast throws.
            CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardvoiceassociate, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            CardView cardView = holder.cardView;
            VOA vaObj = voaList.get(position);

            holder.txtStatus.setText("Status: " + vaObj.STATUS);
            holder.txtDescription.setText("TicketNo: " + vaObj.DESCRIPTION);
            // Shows an empty date instead of the literal "null" produced when the server sends a
            // JSON null.
            holder.txtQueryDate.setText("QueryDate: " + (vaObj.QueryDate.equalsIgnoreCase("null") ? "" : vaObj.QueryDate));


            // The listener captures the position from this bind; notifyDataSetChanged rebinds the
            // cards, so positions follow the refreshed list.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the row at tap time from the shared list rather than using the
                    // object read during binding.
                    VOA vaObj = voaList.get(position);

                    new AlertDialog.Builder(context);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewGrievanceActivity.this);
                    // Get the layout inflater
                    LayoutInflater inflater = getLayoutInflater();

                    // Inflated without a parent because the dialog builder hosts it via setView;
                    // the ids looked up next must exist in the radiobutton layout.
                    View dialogView = inflater.inflate(R.layout.radiobutton, null);

                    txtRemarks = dialogView.findViewById(R.id.txtRemaks);
                    txtQuery= dialogView.findViewById(R.id.txtQuery);

                    builder.setView(dialogView);

                    txtQuery.setText(vaObj.Query);
                    txtRemarks.setText(vaObj.REMARKS);

                    alerts = builder.create();
                    alerts.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return voaList.size();
        }

        /**
         * Looks up the three text views once per inflated card so that onBindViewHolder only sets
         * their text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView txtStatus;
            TextView txtDescription;
            TextView txtQueryDate;
            public ViewHolder(CardView cardView) {
                super(cardView);

                this.cardView = cardView;
                txtStatus = cardView.findViewById(R.id.txtStatus);
                txtDescription = cardView.findViewById(R.id.txtDescription);
                txtQueryDate = cardView.findViewById(R.id.txtQuryDate);

            }
        }

    }
}
