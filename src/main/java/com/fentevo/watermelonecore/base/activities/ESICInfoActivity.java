/*
 * Loads the signed-in employee's ESIC rows from a server with one Volley GET and lists them as
 * cards. onCreate binds the views and hides the tab bar, then calls getESICDetail only when a
 * connection is detected. That call opens a progress dialog, builds the request and queues it
 * under tag_string_req. Its success listener parses a JSON array into ESICInfo objects in
 * esicInfos and binds EsicinfoAdapter. The lifecycle methods toggle isActivityOnFront, which
 * controls whether the progress dialog may be shown or dismissed, and cancel any request queued
 * under the same tag.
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
 * Shows the signed-in employee's ESIC rows in a list. They are fetched from onCreate, and again on
 * resume when a pause cancelled that fetch. The tab bar, the financial year and the ESI number
 * stay hidden until at least one row has been parsed.
 */
public class ESICInfoActivity extends AppCompatActivity {
    /**
     * Set true in onCreate, onStart and onResume and false in onPause, onStop and onDestroy;
     * showDialog and dismissDialog act only while it is true.
     */
    boolean isActivityOnFront;
    SharedPreferenceManager spManager;
    Dialog pDialog;
    /**
     * Volley tag for the fetch; the three cancelPendingRequests calls use this same value, so
     * changing it here changes what they cancel.
     */
    String tag_string_req = "ESICActivity";
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;

    TextView text_financial_year,text_employee_esi;
    LinearLayout llNoRecordFound, llTabBar;
    /**
     * Rows are only ever appended, in onResponse; the adapter is given this same list object.
     */
    List<ESICInfo> esicInfos;
    RecyclerView recycler_view_esic_pf;
    /**
     * Created only after at least one row has been parsed; until then the RecyclerView has no
     * adapter.
     */
    EsicinfoAdapter adapter;
    // The last fetch sent; cancelled by a pause before its answer came, it is sent again on resume.
    StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esicinfo);
        try {
            getControls();
            isActivityOnFront = true;
            // Hidden before any fetch; onResponse makes it visible once rows exist.
            llTabBar.setVisibility(View.GONE);
            cd = new ConnectionDetector(this);
            alertDialogManager = new AlertDialogManager(this);

            //Enable Support Action Bar to Display Home as Up
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("ESIC Info");
            }
            // getHeaders reads the employee ID from this manager when Volley sends the request, so
            // it must exist before getESICDetail runs.
            spManager = new SharedPreferenceManager(this);
            // Must exist before the fetch, because the success listener appends to it.
            esicInfos = new LinkedList<>();
            // Without a connection no request is built, so stringRequest stays null and onResume
            // never resends.
            if (cd.isConnectingToInternet()) {
                getESICDetail();
            } else {
                alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
            }

        } catch (Exception e) {
            // Any failure during setup is reported as a toast and the activity stays open.
            Application.showToast("Exception: " + e.getMessage());
        }
    }
    private void getControls() {
        text_financial_year = findViewById(R.id.text_financial_year);
        text_employee_esi= findViewById(R.id.text_employee_esi);
        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        llTabBar = findViewById(R.id.llTabBar);
        recycler_view_esic_pf = findViewById(R.id.recycler_view_esic_pf);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow closes the screen the same way the Back button does.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the request in stringRequest before queueing it, so onResume can later check whether
     * a pause cancelled it.
     */
    public void getESICDetail() {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetESICPFInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        try {
                            // A null body, or a body containing "Error" anywhere, is treated as
                            // "no records" without attempting to parse it.
                            if (response != null && !response.contains("Error")) {
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty array "[]" takes the else branch and shows the
                                // no-record view.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ESICInfo model = new ESICInfo();
                                        // The key strings must match the response exactly.
                                        // getString throws JSONException on a missing key, which
                                        // ends the loop before the adapter is bound, and the
                                        // no-record view is shown.
                                        model.Month = jsonObject.getString("MonthName");
                                        model.Year = jsonObject.getString("Year");
                                        model.Wages = jsonObject.getString("Wages");
                                        model.EmployeeContr = jsonObject.getString("EmployeeContr");
                                        model.EmployerContr = jsonObject.getString("EmployerContr");
                                        model.NetAmount = jsonObject.getString("NetAmount");
                                        model.FinancialYearFrom = jsonObject.getString("FinacialYearFrom");
                                        model.FinancialYearTo = jsonObject.getString("FinacialYearTo");
                                        // Set on every row, so the label ends up showing the
                                        // EMP_ESIC_PF value of the last row.
                                        text_employee_esi.setText("ESINo: " +jsonObject.getString("EMP_ESIC_PF"));
                                        esicInfos.add(model);

                                    }
                                    if (esicInfos.size() > 0) {
                                        llTabBar.setVisibility(View.VISIBLE);
                                        text_financial_year.setVisibility(View.VISIBLE);
                                        text_employee_esi.setVisibility(View.VISIBLE);
                                        // The financial year label comes from the first row only;
                                        // with FinacialYearFrom "A" and FinacialYearTo "B" it
                                        // reads "Financial Year: A - B".
                                        ESICInfo info = esicInfos.get(0);
                                        text_financial_year.setText("Financial Year: " + info.FinancialYearFrom + " - " + info.FinancialYearTo);
                                        adapter = new EsicinfoAdapter(ESICInfoActivity.this, esicInfos);
                                        // A new layout manager and adapter are attached each time
                                        // a response is parsed successfully.
                                        recycler_view_esic_pf.setLayoutManager(new LinearLayoutManager(ESICInfoActivity.this));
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
                        } catch (JSONException ex) {
                            // Rows parsed before a malformed entry stay in esicInfos, but the
                            // adapter is not bound for this response.
                            llTabBar.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }

                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the dialog; the views keep their
                        // previous visibility and no message is shown.
                        dismissDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when Volley performs the request, so the token, IP address and employee ID
                // are read at send time, not when getESICDetail runs.
                Map<String, String> headers = new HashMap<>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(ESICInfoActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("EmpID", spManager.getCandidateID());
                headers.put("Type", "ESIC");
                return headers;
            }

        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);

    }


    /**
     * Binds one card per ESICInfo in infoList, and the item count is the list's current size.
     */
    class EsicinfoAdapter extends RecyclerView.Adapter<EsicinfoAdapter.ViewHolder> {
        Context context;
        List<ESICInfo> infoList;

        public EsicinfoAdapter(Context context, List<ESICInfo> infoList) {
            this.context = context;
            this.infoList = infoList;
        }

        /**
         * The inflated root is cast to CardView, so the item layout's root must be a CardView or
         * inflation throws ClassCastException.
         */
        @Override
        public EsicinfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.esiccardcommonlist, parent, false);
            // create ViewHolder
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(EsicinfoAdapter.ViewHolder holder, int position) {
            // get data at this position and replace the contents of the view with it
            ESICInfo model = infoList.get(position);
            // Each field is shown exactly as the string received from the server, with no
            // formatting.
            holder.txt_month.setText(model.Month);
            holder.txt_year.setText(model.Year);
            holder.txt_wages.setText(model.Wages);
            holder.txt_emp_contr.setText(model.EmployeeContr);
            holder.txt_emplr_contr.setText(model.EmployerContr);
            holder.txt_net_amount.setText(model.NetAmount);
        }

        @Override
        public int getItemCount() {
            return infoList.size();
        }

        // inner class to hold a reference to each itemsData of RecyclerView

        class ViewHolder extends RecyclerView.ViewHolder  {
            /**
             * The six text views are looked up once per card here and reused on every rebind.
             */
            TextView txt_month, txt_year, txt_wages, txt_emp_contr, txt_emplr_contr, txt_net_amount;
            public ViewHolder(View itemLayoutView) {

                super(itemLayoutView);
                txt_month = itemLayoutView.findViewById(R.id.txt_month);
                txt_year = itemLayoutView.findViewById(R.id.txt_year);
                txt_wages = itemLayoutView.findViewById(R.id.txt_wages);
                txt_emp_contr = itemLayoutView.findViewById(R.id.txt_emp_contr);
                txt_emplr_contr = itemLayoutView.findViewById(R.id.txt_emplr_contr);
                txt_net_amount = itemLayoutView.findViewById(R.id.txt_net_amount);


            }

        }

    }






    /**
     * Each call creates a new dialog and replaces the pDialog reference; nothing is shown while
     * the activity is not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * Once onPause has cleared the flag, a dialog shown earlier is not dismissed here; onPause
     * dismisses it before clearing the flag.
     */
    public void dismissDialog() {
        if (isActivityOnFront) {
            // The null check covers calls made before showDialog has ever created a dialog.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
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
        // A null request means none was sent; a non-cancelled request is still pending or already
        // answered, and neither case is resent.
        if (stringRequest != null && stringRequest.isCanceled()) {
            getESICDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending fetch is cancelled on every pause, so its listener will not close the
        // dialog; it is closed here. onResume sends a cancelled fetch again.
        dismissDialog();
        // The flag is cleared only after dismissDialog, because dismissDialog does nothing once
        // the flag is false.
        isActivityOnFront = false;
        //Cancel All Pending Requests
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels again under the same tag, for a stop reached without this pause path having
        // cancelled the fetch.
        isActivityOnFront = false;
        //Cancel All Pending Requests
        Application.getInstance().cancelPendingRequests(tag_string_req);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by tag once more so that no listener runs against a destroyed activity.
        isActivityOnFront = false;
        //Cancel All Pending Requests
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }
}
