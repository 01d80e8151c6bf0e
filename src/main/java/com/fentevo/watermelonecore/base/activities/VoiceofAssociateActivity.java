/*
 * Runs a screen where an associate raises a query against a category and subcategory and lists
 * their own queries filtered by open or closed status. Setup in onCreate finds the views, requests
 * the categories and wires three spinners: the type spinner requests its subcategories, and the
 * status spinner requests the query list. The inner adapter displays voaDataList, which the list
 * response clears and refills in place. Save validates the form, maps the chosen names back to
 * numeric ids through categoryInfo and subcategoryInfo, and posts a ticket. Every request goes
 * through the application's Volley queue under one tag, and Volley runs its callbacks on the main
 * thread after onCreate has returned.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.fentevo.watermelonecore.base.models.CategoryInfo;
import com.fentevo.watermelonecore.base.models.SubCategoryInfo;
import com.fentevo.watermelonecore.base.models.VOA;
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
 * Keeps all form state in fields, because the Volley callbacks and the spinner listeners run later
 * and share it.
 */
public class VoiceofAssociateActivity extends AppCompatActivity {

    /**
     * Starts null and is replaced by a new adapter whenever the list response rebuilds the
     * RecyclerView, so the code that notifies it checks for null first.
     */
    private VoiceOfAssociateAdapter adapter;
    /**
     * spinner_type holds categories, spinner_Subtype holds the current category's subcategories,
     * and spnVOA holds the status filter.
     */
    Spinner spinner_type, spinner_Subtype, spnVOA;
    EditText edit_text_remarks;
    List<String> spnList;
    private AlertDialogManager alertDialog;
    private List<String> listQueryType = new ArrayList<String>();
    /**
     * Every request is queued under this one tag.
     */
    private final String tag_string_req = "Complaince";
    /**
     * Assigned in onCreate after getCategory is queued. Because Volley posts its callbacks to the
     * main thread, they cannot run before onCreate finishes, so this field is set by the time any
     * response arrives.
     */
    private AlertDialogManager alertDialogManager;

    private SharedPreferenceManager spManager;
    RecyclerView rvVOA;
    /**
     * Both are null until a name is matched. They are sent with String.valueOf, so the id 4 goes
     * out as "4.0" and a null id goes out as "null".
     */
    Double cid,subid;
    Dialog pDialog;
    private ConnectionDetector cd;
    /**
     * Set true in onStart and onResume and false in onStop and onDestroy. It decides whether the
     * progress dialog may be shown or dismissed.
     */
    boolean isActivityOnFront;
    private DataBaseHandlerSelect dbSelect;
    /**
     * This is the same list object the adapter holds, so clearing or adding rows here changes what
     * the RecyclerView shows once it is notified.
     */
    List<VOA> voaDataList;
    LinearLayoutManager layoutManagerVOA;
    TextView txtQuerylist;
    MenuItem action_save;
    /**
     * Parallel lists: categoryNameList holds "--Select--" at index 0, then the names in the same
     * order as categoryInfo. The subcategory pair follows the same layout.
     */
    List<CategoryInfo> categoryInfo = new ArrayList<>();
    List<String> categoryNameList = new ArrayList<>();
    List<SubCategoryInfo> subcategoryInfo = new ArrayList<>();
    List<String> subcategoryNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceof_associate);
        try {
            // Must run first, because the listeners and bindSpinner below dereference the view
            // fields it assigns.
            getControls();
            // Only queues the request. The type spinner gets its entries later, in the response
            // callback.
            getCategory();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Complaince");
            }

            // Created before the status spinner is bound, because the initial "Open" selection
            // triggers getVOAData, whose callback clears this list.
            voaDataList = new ArrayList<>();

            spnList = new ArrayList<>();
            dbSelect = new DataBaseHandlerSelect(this);
            spManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);

            // "Open" is at position 0, so it is the initial selection. The spinner reports that
            // selection to its listener once laid out, which loads the open queries below without
            // any user action.
            spnList.add("Open");
            spnList.add("Close");

            bindSpinner(spnList, spnVOA);

            // Also fires for the automatic selection of "--Select--" when categories are bound.
            // That name matches no category, so the subtype spinner is emptied and no subcategory
            // request is made.
            spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!spinner_type.getSelectedItem().toString().isEmpty() && categoryInfo.size() > 0) {
                        // The previous category's subcategories are emptied until this one's arrive.
                        subcategoryInfo.clear();
                        subcategoryNameList.clear();
                        bindSpinner(subcategoryNameList, spinner_Subtype);
                        // The loop does not stop at the first hit. Every category whose name
                        // matches starts its own request, and the last match is what cid keeps.
                        for (CategoryInfo item : categoryInfo) {
                            // Matching ignores case, and the selected text is trimmed before it is
                            // compared.
                            if (item.CategoryName.equalsIgnoreCase(spinner_type.getSelectedItem().toString().trim())) {
                                cid = item.ID;
                                getSubCategory(String.valueOf(cid));
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Fires for the initial "Open" and for every later choice, and each time it reloads
            // the list for the chosen status.
            spnVOA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // When there is no connection, only a toast is shown and the list keeps its
                    // previous contents.
                    if (!cd.isConnectingToInternet()) {
                        Toast.makeText(VoiceofAssociateActivity.this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
                    } else {
                        getVOAData(spnVOA.getSelectedItem().toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Warns once at startup. The category request has already been queued regardless.
            if (!cd.isConnectingToInternet()) {
                Toast.makeText(this, "No Internet Connection, Please try again after enabling internet.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception during setup ends setup at that point and shows a toast, so later
            // listeners may be left unregistered.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Every id must exist in activity_voiceof_associate. A missing one leaves its field null, and
     * the first use of that field fails.
     */
    private void getControls() {
        spinner_type = findViewById(R.id.spinner_type);
        spinner_Subtype = findViewById(R.id.spinner_Subtype);
        spnVOA = findViewById(R.id.spnVOA);
        edit_text_remarks = findViewById(R.id.edit_text_remarks);
        rvVOA = findViewById(R.id.rvVOA);
        txtQuerylist = findViewById(R.id.txtQuerylist);
    }

    /**
     * onStart and onResume both set the flag, so it is true whenever the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    /**
     * Closes this screen directly instead of going through the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Kept in a field, but the menu code shown here never reads it again.
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Saving needs the form to pass validation first and a connection second. Either
            // failure shows a message and nothing is sent. The event is consumed in every case.
            case R.id.action_Save:
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        saveQuery();
                    } else {
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            // The up arrow enabled in onCreate closes this screen like back does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order: type, subtype, then remarks. Only the first failure is shown. Only
     * blank remarks move focus. A spinner whose list has not arrived has no selection, which counts
     * as the placeholder.
     */
    public boolean validateForm() {

        if (spinner_type.getSelectedItem() == null || spinner_type.getSelectedItem().toString().trim().equalsIgnoreCase("--Select--")) {
            Application.showToast(getResources().getString(R.string.query_type_validation));
            return false;
        } else if (spinner_Subtype.getSelectedItem() == null || spinner_Subtype.getSelectedItem().toString().trim().equalsIgnoreCase("--Select--")) {
            Application.showToast(getResources().getString(R.string.query_type_validations));
            return false;
        } else if (edit_text_remarks.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.query_type_remarks_validation));
            edit_text_remarks.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds a new adapter over the given list each time. Setting it moves the spinner back to
     * position 0, which fires that spinner's selection listener again. An empty list leaves the
     * spinner with no selection.
     */
    protected void bindSpinner(List<String> list, Spinner filterSpinner) {
        try {
            ArrayAdapter<String> adp;
            adp = new ArrayAdapter<>(VoiceofAssociateActivity.this, android.R.layout.simple_spinner_item, list);
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterSpinner.setAdapter(adp);
        } catch (Exception e) {
            // Failures are only logged, and the spinner keeps whatever adapter it had before.
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Converts the selected names back to ids at the moment of saving, then posts the ticket.
     * Validation has already ruled out the placeholder and a null selection.
     */
    public void saveQuery() {
        // When no category name matches, cid keeps the value set earlier by the type listener.
        if(categoryInfo.size()>0){
            for(CategoryInfo item:categoryInfo){
                if(item.CategoryName.equalsIgnoreCase(spinner_type.getSelectedItem().toString().trim())){
                    cid=item.ID;
                }
            }
        }
        // Same name-to-id lookup against subcategoryInfo. The last matching name sets subid.
        if(subcategoryInfo.size()>0){
            for (SubCategoryInfo item:subcategoryInfo){
                if(item.SubCategoryName.equalsIgnoreCase(spinner_Subtype.getSelectedItem().toString().trim())){
                    subid=item.ID;
                }
            }
        }
        // Shown before the request is queued, and dismissed at the start of both the success
        // callback and the error callback.
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/ECare/GenerateTicket",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissDialog();
                    if (response != null) {
                        try {
                            // Expects an object with a "Table" array. Only the first row is read.
                            // A Status of 1 counts as success, and any other value counts as
                            // failure.
                            JSONArray array = new JSONObject(response).getJSONArray("Table");
                            if (array.length() != 0) {
                                JSONObject object = array.getJSONObject(0);
                                if (object.getDouble("Status") == 1.0) {
                                    // On success the server's Msg is shown, and the first button
                                    // opens HomeEmpolyeeActivity.
                                    alertDialogManager.showDialog("Status", object.getString("Msg"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent(VoiceofAssociateActivity.this, HomeEmpolyeeActivity.class);
                                            startActivity(intent);
                                        }
                                    }, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });
                                } else {
                                    alertDialogManager.showDialog("Status", "Query Failed", false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    }, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });
                                }
                            } else {
                                // An empty Table array is reported as a plain error.
                                alertDialogManager.showDialog("Status", "Error", false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                }, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    // Any network or HTTP failure shows the same text as a rejected ticket.
                    alertDialogManager.showDialog("Status", "Query Failed", false, null, null);
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The ticket uses the candidate ID, while the list request in getVOAData uses the
                // candidate code.
                params.put("EmpID", spManager.getCandidateID());
                params.put("CallCategory", String.valueOf(cid));
                params.put("CallSubCategory", String.valueOf(subid));
                params.put("Query", edit_text_remarks.getText().toString().trim());
                params.put("IPAddress", Connectivity.getWifiIPAddress(VoiceofAssociateActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void showDialog() {
        // When the screen is not in front, nothing is shown and pDialog keeps its previous
        // reference.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(VoiceofAssociateActivity.this);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // Dismisses only a dialog that is actually showing, so a second call, or a call after the
        // screen has lost the front, does nothing.
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * status is the text shown in spnVOA, "Open" or "Close". It travels in a request header with
     * the employee code and the token.
     */
    public void getVOAData(String status) {
        // Captured once, when the request is built, for use in the headers.
        final String empId = spManager.getCandidateCode();
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/ECare/GetVoiceOfAssociateData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing so rows from a previous status never mix with the new
                // ones. A response that fails to parse therefore leaves the list empty.
                voaDataList.clear();
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(response);
                        // An "Error" key on the first element means there are no rows. An empty
                        // array makes getJSONObject(0) throw, the catch below runs, and the list
                        // stays cleared.
                        if (array.getJSONObject(0).has("Error")) {
                            voaDataList.clear();

                            txtQuerylist.setText("QUERY LIST" + " - Total Records : " + voaDataList.size());
                            // A new layout manager and adapter are bound here so the RecyclerView
                            // shows the now empty list.
                            layoutManagerVOA = new LinearLayoutManager(VoiceofAssociateActivity.this);
                            rvVOA.setLayoutManager(layoutManagerVOA);
                            adapter = new VoiceOfAssociateAdapter(VoiceofAssociateActivity.this, voaDataList);
                            rvVOA.setAdapter(adapter);
                        } else {

                            if (array.length() > 0) {
                                // Each element becomes a VOA built from Status, Query and
                                // LastRemarks. A missing key throws, which stops the loop and
                                // keeps the rows added so far.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    VOA data = new VOA();
                                    data.STATUS = jsonObject.getString("Status");
                                    data.DESCRIPTION = jsonObject.getString("Query");
                                    data.REMARKS = jsonObject.getString("LastRemarks");
                                    voaDataList.add(data);
                                }
                            }

                            // Nothing is rebound when the array had no rows; the current adapter is
                            // told below that its list changed.
                            if (voaDataList.size() > 0) {
                                // This branch runs only when at least one row was added. It sets
                                // the count, for example "QUERY LIST - Total Records : 3".
                                txtQuerylist.setText("QUERY LIST" + " - Total Records : " + voaDataList.size());
                                layoutManagerVOA = new LinearLayoutManager(VoiceofAssociateActivity.this);
                                rvVOA.setLayoutManager(layoutManagerVOA);
                                adapter = new VoiceOfAssociateAdapter(VoiceofAssociateActivity.this, voaDataList);
                                rvVOA.setAdapter(adapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The shared list may have been cleared or partly refilled above without a new
                // adapter; the count and the shown rows follow it.
                txtQuerylist.setText("QUERY LIST" + " - Total Records : " + voaDataList.size());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("EmpID", empId);
                headers.put("Status", status);
                headers.put("Token", ApplicationConfiguration.GetToken());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Holds the list it is given rather than copying it, so changes made to voaDataList appear
     * after notifyDataSetChanged.
     */
    public class VoiceOfAssociateAdapter extends RecyclerView.Adapter<VoiceOfAssociateAdapter.ViewHolder> {

        Context context;
        List<VOA> voaList;

        public VoiceOfAssociateAdapter(Context context, List<VOA> voaList) {
            this.context = context;
            this.voaList = voaList;
        }

        @Override
        public VoiceOfAssociateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root view of cardvoiceassociate must be a CardView, because the next line casts
            // it.
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardvoiceassociate, parent, false);
            return new VoiceOfAssociateAdapter.ViewHolder((CardView) cardView);
        }

        @Override
        public void onBindViewHolder(VoiceOfAssociateAdapter.ViewHolder holder, int position) {
            VOA data = voaList.get(position);

            holder.txtStatus.setText("STATUS: " + data.STATUS);
            holder.txtDescription.setText("DESCRIPTION: " + data.DESCRIPTION);
            // org.json returns the text "null" for a JSON null, so that value is shown as an empty
            // remark. For example, a null LastRemarks displays as "REMARKS: ".
            holder.txtRemarks.setText("REMARKS: " + (data.REMARKS.equalsIgnoreCase("null") ? "" : data.REMARKS));
        }

        @Override
        public int getItemCount() {
            // Reads the live list size, so the count always follows voaDataList.
            return voaList.size();
        }

        /**
         * Looks up the three text views once per card so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtStatus;
            TextView txtDescription;
            TextView txtRemarks;
            CardView cardView;

            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                txtStatus = cardView.findViewById(R.id.txtStatus);
                txtDescription = cardView.findViewById(R.id.txtDescription);
                txtRemarks = cardView.findViewById(R.id.txtRemarks);
            }
        }
    }

    /**
     * Posts Type=Category with the token and fills the type spinner from the response. No progress
     * dialog is shown for this request.
     */
    private void getCategory() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/ECare/GetCallCategoryAndSubCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray array = new JSONArray(response);
                        // The server's error marker only shows a dialog. Parsing of the rows
                        // continues after it.
                        if (array.getJSONObject(0).has("Error")) {
                            alertDialogManager.showDialog("Status", "Error", false, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                        }
                        // Each element contributes an ID and a Name. categoryInfo is appended to,
                        // not cleared, before this loop runs.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CategoryInfo information = new CategoryInfo();
                            information.ID = object.getDouble("ID");
                            information.CategoryName = object.getString("Name");
                            categoryInfo.add(information);
                        }
                        // The placeholder is added only when at least one category arrived, so an
                        // empty response leaves the type spinner unbound.
                        if (categoryInfo.size() > 0) {
                            categoryNameList.add("--Select--");
                            for (CategoryInfo i : categoryInfo) {
                                categoryNameList.add(i.CategoryName);
                            }
                        }
                        if (categoryNameList.size() > 0) {
                            // Binding selects "--Select--" at position 0, which fires the type
                            // listener and empties the subtype spinner.
                            bindSpinner(categoryNameList, spinner_type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's message for the failure, which may be null for some errors.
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
            // Sent as the form body: the token and the request type only.
            @Override

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("Type", "Category");
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);

    }
    /**
     * categoryID is cid as text, for example "4.0". Each call replaces the previous subcategory lists.
     */
    private void getSubCategory(final String categoryID) {

        // Results are sent to the subtype spinner. If the type changes quickly, whichever response
        // arrives last decides the subcategory lists.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/ECare/GetSubCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        // Cleared again on the response, because other requests may have refilled
                        // these lists since the type listener emptied them.
                        subcategoryInfo.clear();
                        subcategoryNameList.clear();
                        JSONArray array = new JSONArray(response);
                        if (array.getJSONObject(0).has("Error")) {
                            // Shows the server's own error text from the first element, then tries
                            // to parse the rows anyway.
                            alertDialogManager.showDialog("Status", array.getJSONObject(0).getString("Error"), false, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }, new ICustomClickListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                        }
                        // Each element becomes a SubCategoryInfo from ID and Name, in server
                        // order, after the placeholder.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            SubCategoryInfo information = new SubCategoryInfo();
                            information.ID = object.getDouble("ID");
                            information.SubCategoryName = object.getString("Name");
                            subcategoryInfo.add(information);
                        }
                        if (subcategoryInfo.size() > 0) {
                            subcategoryNameList.add("--Select--");
                            for (SubCategoryInfo i : subcategoryInfo) {
                                subcategoryNameList.add(i.SubCategoryName);
                            }
                        }
                        // With no rows the spinner is not rebound. It stays empty from the type
                        // listener, so validation reports the missing subtype.
                        if (subcategoryNameList.size() > 0) {
                            bindSpinner(subcategoryNameList, spinner_Subtype);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the category id exactly as it was passed in, together with
                // Type=SubCategory and the token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("Type", "SubCategory");
                params.put("CategoryID", categoryID);
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
