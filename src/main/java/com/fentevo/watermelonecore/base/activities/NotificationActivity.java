/*
 * Fetches the signed-in user's notifications once, when the screen opens, and lists them in a
 * RecyclerView. getNotificationData picks Employee or Candidate from the stored candidate type and
 * sends it, with the candidate code, as headers. On a response it rebuilds notificationList from
 * each object's EntryDate and Notifiaction fields. The inner NotificationAdapter shares that list
 * by reference and renders each entry in a card, blanking values that are the literal text "null"
 * and alternating the background colours. The progress dialog is created in onCreate before the
 * request and is closed on both response and error.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.fentevo.watermelonecore.base.models.Notification;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView rvNotification;
    Dialog progressDialog;
    /**
     * Filled by the response listener and passed by reference to the adapter, so the adapter reads
     * this same list.
     */
    List<Notification> notificationList = new ArrayList<>();
    NotificationAdapter nAdapter;
    LinearLayoutManager llm;

    SharedPreferenceManager spMan;
    public static final String TAG = NotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        try {
            rvNotification = findViewById(R.id.rvNotification);
            spMan = new SharedPreferenceManager(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Notification");
            }
            // The dialog must exist before getNotificationData runs, because that method shows it
            // straight away.
            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);
            getNotificationData();
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog, queues one GET tagged TAG and fills the list from the response; the
     * adapter is rebuilt on each successful response.
     */
    public void getNotificationData() {

        progressDialog.show();

        String candidateType = "";

        // Only a stored type equal to Employee, ignoring case, is sent as Employee. Any other
        // value, for example an empty string, becomes Candidate.
        if (!spMan.getCandidateType().equalsIgnoreCase("Employee"))
        {
            candidateType = "Candidate";
        }
        else
        {
            candidateType = "Employee";
        }


        // Copied into a final local so the anonymous request subclass can read it in getHeaders.
        final String type = candidateType;

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetNotificationData",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared first, so an empty response leaves no stale entries.
                        // If a JSONException occurs mid-loop, the entries parsed so far stay in
                        // the list but are not displayed, because the adapter is only attached
                        // after the loop.
                        notificationList.clear();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject c;

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        c = jsonArray.getJSONObject(i);
                                        Notification notification = new Notification();
                                        notification.DATE = c.getString("EntryDate");
                                        // The key is spelled Notifiaction, matching the server
                                        // response; if any object lacks either key, getString
                                        // throws and nothing is displayed.
                                        notification.NOTIFICATION = c.getString("Notifiaction");
                                        notificationList.add(notification);
                                    }
                                }

                                if (notificationList.size() > 0) {
                                    // A new layout manager and adapter are attached on every
                                    // non-empty response, rather than the existing adapter being
                                    // updated.
                                    llm = new LinearLayoutManager(NotificationActivity.this);
                                    rvNotification.setLayoutManager(llm);
                                    nAdapter = new NotificationAdapter(NotificationActivity.this, notificationList);
                                    rvNotification.setAdapter(nAdapter);
                                    nAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(NotificationActivity.this, "No notifications for you.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Every Volley error is reported with the connection-error text, whatever its
                // cause.
                Toast.makeText(NotificationActivity.this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(NotificationActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                // EmployeeID and EmpCode both carry the candidate code.
                params.put("EmployeeID", spMan.getCandidateCode());
                params.put("EmpCode", spMan.getCandidateCode());
                params.put("Type", type);

                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * Binds Notification entries to cardnotification rows. The list passed in is kept by
     * reference, not copied, so later changes appear after a notify call.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
        Context context;
        List<Notification> notifyList;

        public NotificationAdapter(Context context, List<Notification> notifyList) {
            this.context = context;
            this.notifyList = notifyList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardnotification, parent, false);
            // The cast requires the root of cardnotification to be a CardView; the ViewHolder
            // keeps that card so the row colour can be set.
            return new ViewHolder((CardView) v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Notification note = notifyList.get(position);
            CardView cardview = holder.cardview;
            // A date or message that is the literal text "null" from the server is displayed as an
            // empty field.
            holder.txtDate.setText(note.DATE.equalsIgnoreCase("null") ? "" : note.DATE);
            holder.txtNotification.setText(!note.NOTIFICATION.equalsIgnoreCase("null") ? note.NOTIFICATION : "");

            // Rows alternate by position: for example, positions 0 and 2 are light grey and
            // positions 1 and 3 are white.
            if (position % 2 == 0) {
                cardview.setBackgroundColor(Color.LTGRAY);
            } else {
                cardview.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public int getItemCount() {
            return notifyList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public CardView cardview;
            TextView txtDate, txtNotification;

            public ViewHolder(CardView c) {
                super(c);

                cardview = c;

                txtDate = c.findViewById(R.id.txtDate);
                txtNotification = c.findViewById(R.id.txtNotification);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen and returns to whatever screen launched it.
        finish();
    }
}
