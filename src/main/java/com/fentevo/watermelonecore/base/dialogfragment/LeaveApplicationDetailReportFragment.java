/*
 * Shows the entries of one leave application in a dialog list. onCreate reads the application ID
 * from the arguments, onCreateView starts a GET whose headers carry the token, that ID and the
 * Wi-Fi IP address, and the response is parsed into listLeaveReport and bound through the inner
 * adapter. On pause or stop every request under the fragment's tag is cancelled, and onResume
 * sends the load again only if that cancel hit it. Server errors, empty results and network
 * failures each end in an alert instead of a list.
 */
package com.fentevo.watermelonecore.base.dialogfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.appurls.ApplicationURLs;
import com.fentevo.watermelonecore.base.models.LeaveType;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog listing the details of a single leave application.
 */
public class LeaveApplicationDetailReportFragment extends DialogFragment {
    ProgressDialog pDialog;
    /**
     * Cleared at the start of each response so a resent request does not duplicate rows; the
     * adapter keeps a reference to this same list.
     */
    List<LeaveType> listLeaveReport = new ArrayList<>();
    /**
     * The same tag queues the request and cancels it in onPause and onStop, so both must use this
     * value.
     */
    String tag_string_req = "LeaveAppDetailReport";
    RecyclerView recycler_view_leave;
    AlertDialogManager alertDialog;
    /**
     * Set true in onCreateView and onStart, false in onPause and onStop.
     */
    boolean isActivityOnFront;
    // The last load sent; cancelled by a pause before its answer came, it is sent again on resume.
    StringRequest strReq;


    /**
     * Callers must put the application ID string under this key in the fragment's arguments.
     */
    private static final String ARG_LEAVE_APPLICATION_ID = "LeaveApplicationID";
    String leaveApplicationID;


    public LeaveApplicationDetailReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments leaveApplicationID stays null and that is what the request header
        // carries.
        if (getArguments() != null) {
            leaveApplicationID = getArguments().getString(ARG_LEAVE_APPLICATION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_leave_application_report, container, false);
        // Called here, before the dialog's content view is set, which requestWindowFeature
        // requires; getDialog() is non-null only when the fragment is shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        recycler_view_leave = fragmentView.findViewById(R.id.recycler_view_leave);

        alertDialog = new AlertDialogManager(getActivity());
        isActivityOnFront = true;

        // A load starts each time the view is created, e.g. after a configuration change.
        getLeaveDetailReport();

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getLeaveDetailReport() {
        strReq = new StringRequest(Request.Method.GET,
                ApplicationURLs.GET_LEAVE_DETAIL_REPORT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                listLeaveReport.clear();
                // Default message, replaced only when the server sends an Error field.
                String errorMessage = getResources().getString(R.string.no_record);
                if (response == null) {
                    return;
                }

                JSONArray jsonResultArray;
                try {
                    jsonResultArray = new JSONArray(response);
                    // The server signals failure as a first element with an Error key. An empty
                    // array throws JSONException here instead; it is caught below, the list stays
                    // empty and the no-record alert shows.
                    if (jsonResultArray.getJSONObject(0).has("Error")) {
                        errorMessage = jsonResultArray.getJSONObject(0).getString("Error");
                    } else {
                        if (jsonResultArray.length() != 0) {
                            for (int i = 0; i < jsonResultArray.length(); i++) {
                                JSONObject jsonResultObject = jsonResultArray.getJSONObject(i);
                                LeaveType leaveType = new LeaveType();
                                // A missing key throws and ends the loop; rows added before it are
                                // still shown.
                                leaveType.LEAVE_DATE = jsonResultObject.getString("LeaveDate");
                                leaveType.LEAVE_TYPE = jsonResultObject.getString("LeaveType");
                                leaveType.LEAVE_STATUS = jsonResultObject.getString("Status");
                                leaveType.APPLIED_DATE = jsonResultObject.getString("AppliedDate");

                                listLeaveReport.add(leaveType);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With at least one row the list is shown; otherwise the alert shows either the
                // server's Error text or the default message.
                if (listLeaveReport.size() > 0) {
                    recycler_view_leave.setLayoutManager(new LinearLayoutManager(getActivity()));
                    notifyDataChanged(listLeaveReport);
                } else {
                    alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), errorMessage, false, null, null);
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an error status, shows the same
                // connection alert.
                alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                        getResources().getString(R.string.internet_connection_error), false, null, null);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when it sends the request, so the current
                // leaveApplicationID is used.
                HashMap<String, String> headerParams = new HashMap<>();
                headerParams.put("Token", ApplicationConfiguration.GetToken());
                headerParams.put("LeaveApplicationID", leaveApplicationID);
                headerParams.put("IPAddress", Connectivity.getWifiIPAddress(getActivity()));
                headerParams.put("Token", ApplicationConfiguration.GetToken());

                return headerParams;
            }

        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * A new adapter is made on each call, wrapping the list passed in.
     */
    public void notifyDataChanged(List<LeaveType> listLeave) {
        LeaveDetailReport_Recycler_Adapter adapter = new LeaveDetailReport_Recycler_Adapter(getActivity(), listLeave);
        recycler_view_leave.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityOnFront = false;
        // Cancels at stop as well as at pause, so a request still queued when the dialog goes to
        // the background never delivers its answer.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the request just sent by onCreateView is not cancelled, so it is not
        // sent twice.
        if (strReq != null && strReq.isCanceled()) {
            getLeaveDetailReport();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Binds one card per LeaveType, reading fields straight from the list it was given.
     */
    class LeaveDetailReport_Recycler_Adapter extends RecyclerView.Adapter<LeaveDetailReport_Recycler_Adapter.ViewHolder>
    {
        Context context;
        List<LeaveType> listLeave;

        public LeaveDetailReport_Recycler_Adapter(Context context, List<LeaveType> listLeave) {
            this.context = context;
            this.listLeave = listLeave;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The template's root must be a CardView, otherwise this cast throws.
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.leave_detail_report_template, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            LeaveType leaveType = listLeave.get(position);

            // Each label is a fixed English prefix joined to the raw server value.
            holder.text_view_leave_date.setText(  "Leave Date: " + leaveType.LEAVE_DATE);
            holder.text_view_leave_type.setText(  "Leave Type: " + leaveType.LEAVE_TYPE);
            holder.text_view_leave_status.setText("Leave Status: " + leaveType.LEAVE_STATUS);
            holder.text_view_applied_date.setText("Applied Date: " + leaveType.APPLIED_DATE);

        }

        @Override
        public int getItemCount() {
            return listLeave.size();
        }

        /**
         * Looks each text view up once per card so binding does no further searches.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView text_view_leave_date;
            TextView text_view_leave_type;
            TextView text_view_leave_status;
            TextView text_view_applied_date;
            CardView cardView;

            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                text_view_leave_date = cardView.findViewById(R.id.text_view_leave_date);
                text_view_leave_type = this.cardView.findViewById(R.id.text_view_leave_type);
                text_view_leave_status = this.cardView.findViewById(R.id.text_view_leave_status);
                text_view_applied_date = this.cardView.findViewById(R.id.text_view_applied_date);

            }
        }
    }
}
