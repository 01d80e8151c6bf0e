/*
 * Fetches the signed-in employee's PF rows from one GET endpoint through the app's Volley queue
 * and shows them as cards. onCreate binds the views and calls getPFDetail only when connected.
 * getPFDetail shows a progress dialog and sends the request with identity headers that are built
 * at send time. Its response listener parses the JSON array into esicInfos, fills the header
 * labels and attaches PfinfoAdapter, or else shows the no-record view. isActivityOnFront is shared
 * by the lifecycle callbacks and both dialog methods, which do nothing while it is false, and
 * tag_string_req lets those callbacks cancel the request.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.fentevo.watermelonecore.base.models.ESICInfo;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the employee's PF contribution rows for one financial year. It fetches them in onCreate,
 * and again on resume when a pause cancelled that fetch, and lists them in a RecyclerView.
 */
public class PFInfoActivity extends AppCompatActivity {

    LinearLayout llTabBar;

    //Dialog
    Dialog pDialog;
    AlertDialogManager alertDialogManager;
    ConnectionDetector cd;
    /**
     * True from onCreate, onStart or onResume until onPause, onStop or onDestroy clears it;
     * showDialog and dismissDialog check it so no dialog is shown or touched while the screen is
     * not in front.
     */
    boolean isActivityOnFront;

    //SharedPreference Manager
    SharedPreferenceManager spManager;

    //Tag used to cancel the request
    String tag_string_req = "PFInfoActivity";
    /**
     * text_employee_esi is labelled with the PF number; both it and text_employee_UAN are filled
     * from the response rows.
     */
    TextView text_financial_year, text_employee_esi, text_employee_UAN;

    /**
     * Made visible when the response holds an Error text, an empty array, or JSON that fails to
     * parse.
     */
    LinearLayout llNoRecordFound;
    List<ESICInfo> esicInfos;

    PfinfoAdapter adapter;

    // The last fetch sent; cancelled by a pause before its answer came, it is sent again on resume.
    StringRequest strReq;

    RecyclerView recycler_view_esic_pf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfinfo);
        try {
            getControls();
            isActivityOnFront = true;
            // The tab bar stays hidden until a response with at least one row makes it visible.
            llTabBar.setVisibility(View.GONE);
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);
            // getSupportActionBar returns null when the theme provides no action bar, so the up
            // arrow and title are set only when one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("PF Info");
            }
            spManager = new SharedPreferenceManager(this);
            // Created before the request is sent because the response handler only appends to it.
            // Each call to getPFDetail adds its rows after any already present.
            esicInfos = new LinkedList<>();
            // With no connection no request is built, so strReq stays null and onResume will not
            // retry; only the offline dialog is shown.
            if (cd.isConnectingToInternet()) {
                getPFDetail();
            } else
                alertDialogManager.showDialog(
                        getResources().getString(
                                R.string.internet_connection_error_title),
                        getResources().getString(
                                R.string.internet_connection_error), false,
                        null, null);

        } catch (Exception e) {
            // Any exception during setup is reported as a toast, and the activity stays open with
            // whatever views were already bound.
            Application.showToast("Exception: " + e.getMessage());
        }

    }

    private void getControls() {
        text_financial_year = findViewById(R.id.text_financial_year);
        text_employee_esi = findViewById(R.id.text_employee_esi);
        text_employee_UAN = findViewById(R.id.text_employee_UAN);
        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        llTabBar = findViewById(R.id.llTabBar);

        recycler_view_esic_pf = findViewById(R.id.recycler_view_esic_pf);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar up arrow closes this screen; any other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void getPFDetail() {
        // The dialog opened here is closed by either listener, or by onPause if the request is
        // cancelled first.
        showDialog();
        strReq = new StringRequest(Request.Method.GET, "https://api.hrms-portal.example/api/HRMSECare/GetESICPFInfo", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                try {
                    // A body containing the substring Error anywhere, even inside a field value,
                    // is treated as a failed reply and is not parsed.
                    if (response != null && response.contains("Error") == false) {
                        JSONArray pfArray = new JSONArray(response);
                        // An empty array, as in [], means there are no rows and shows the
                        // no-record view.
                        if (pfArray.length() > 0) {
                            for (int i = 0; i < pfArray.length(); i++) {
                                JSONObject object = pfArray.getJSONObject(i);
                                ESICInfo info = new ESICInfo();
                                // Every key is required. getString throws JSONException when one
                                // is absent, the rest of the array is then left unread, and the
                                // no-record view is shown.
                                info.Month = object.getString("MonthName");
                                info.Year = object.getString("Year");
                                info.Wages = object.getString("Wages");
                                info.EmployeeContr = object.getString("EmployeeContr");
                                info.EmployerContr = object.getString("EmployerContr");
                                info.NetAmount = object.getString("NetAmount");
                                info.FinancialYearFrom = object.getString("FinacialYearFrom");
                                info.FinancialYearTo = object.getString("FinacialYearTo");
                                // These labels are rewritten for every row, so after the loop they
                                // show the last row's PF and UAN numbers; a missing key here also
                                // throws before that row is added.
                                text_employee_esi.setText("PF No.: " + object.getString("EMP_ESIC_PF"));
                                text_employee_UAN.setText("UAN No.: " + object.getString("EMP_UANNo"));
                                esicInfos.add(info);
                            }
                            if (esicInfos.size() > 0) {
                                llTabBar.setVisibility(View.VISIBLE);
                                text_financial_year.setVisibility(View.VISIBLE);
                                text_employee_esi.setVisibility(View.VISIBLE);
                                text_employee_UAN.setVisibility(View.VISIBLE);
                                // The financial-year label uses only the first row; for example
                                // FinacialYearFrom A and FinacialYearTo B give Financial Year: A -
                                // B.
                                ESICInfo info = esicInfos.get(0);
                                text_financial_year.setText("Financial Year: " + info.FinancialYearFrom + " - " + info.FinancialYearTo);
                                // A new adapter wraps the same esicInfos list on each successful
                                // response, so the RecyclerView shows the whole list as it now
                                // stands.
                                adapter = new PfinfoAdapter(PFInfoActivity.this, esicInfos);
                                recycler_view_esic_pf.setLayoutManager(new LinearLayoutManager(PFInfoActivity.this));
                                recycler_view_esic_pf.setAdapter(adapter);
                            }
                        } else {
                            llTabBar.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llTabBar.setVisibility(View.GONE);
                        llNoRecordFound.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    llTabBar.setVisibility(View.GONE);
                    llNoRecordFound.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only closes the dialog; the tab bar stays hidden from
                // onCreate, and neither a message nor the no-record view appears.
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(PFInfoActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EmpID", spManager.getCandidateID());
                params.put("Type", "PF");
                return params;
            }
        };
        // Queued under tag_string_req so that onPause, onStop and onDestroy can cancel it by that
        // tag.
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    public void showDialog() {
        // Each call stores a new dialog in pDialog; while the activity is not in front, none is
        // created.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance()
                    .progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Skipped once the flag is cleared. That happens together with cancelling the request, whose
     * listeners are the callers, so onPause calls this first.
     */
    public void dismissDialog() {
        if (isActivityOnFront) {
            // pDialog is null when the request was sent while the activity was not in front,
            // because showDialog then created no dialog.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause followed directly by a resume does not pass through onStart.
        isActivityOnFront = true;
        // Only a request that was sent and then cancelled is resent; strReq stays null when
        // onCreate found no connection.
        if (strReq != null && strReq.isCanceled()) {
            getPFDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cancelled request's listener will not close the dialog, so it is closed here.
        dismissDialog();
        isActivityOnFront = false;
        // Because the cancel happens on pause and not only on stop, anything that merely pauses
        // the screen also drops the fetch, which onResume then sends again.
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
        // Drops a still-pending request so its listener does not update the views of a destroyed
        // activity.
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Binds the rows in their server order. infoList is the activity's esicInfos list itself.
     */
    class PfinfoAdapter extends RecyclerView.Adapter<PfinfoAdapter.ViewHolder> {
        Context context;
        List<ESICInfo> infoList;

        public PfinfoAdapter(Context context, List<ESICInfo> infoList) {
            this.context = context;
            this.infoList = infoList;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_month, txt_year, txt_wages, txt_emp_contr, txt_emplr_contr, txt_net_amount;

            public ViewHolder(View v) {
                super(v);
                txt_month = v.findViewById(R.id.txt_month);
                txt_year = v.findViewById(R.id.txt_year);
                txt_wages = v.findViewById(R.id.txt_wages);
                txt_emp_contr = v.findViewById(R.id.txt_emp_contr);
                txt_emplr_contr = v.findViewById(R.id.txt_emplr_contr);
                txt_net_amount = v.findViewById(R.id.txt_net_amount);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The root of the row layout must be a CardView, or this cast throws
            // ClassCastException.
            CardView v = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.esiccardcommonlist, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Position i indexes esicInfos directly, in the order the server listed the rows.
            ESICInfo info = infoList.get(i);
            viewHolder.txt_month.setText(info.Month);
            viewHolder.txt_year.setText(info.Year);
            viewHolder.txt_wages.setText(info.Wages);
            viewHolder.txt_emp_contr.setText(info.EmployeeContr);
            viewHolder.txt_emplr_contr.setText(info.EmployerContr);
            viewHolder.txt_net_amount.setText(info.NetAmount);
        }

        @Override
        public int getItemCount() {
            // Reads the live list size on every call rather than a stored count.
            return infoList.size();
        }

    }

}
