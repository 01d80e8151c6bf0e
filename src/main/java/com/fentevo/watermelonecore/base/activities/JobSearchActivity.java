/*
 * Shows a list of job openings fetched from a remote service with Volley, lets the user filter it
 * through a search dialog, and opens a detail dialog or sends an apply request for each card.
 * getJobs queues the list request, and its listener refills the one jobInfoList that every adapter
 * shares, then swaps the visible panel. showDialog and dismissDialog, gated by isActivityOnFront,
 * manage one progress dialog for both the search and the apply requests. All requests carry the
 * same tag, so onPause, onStop and onDestroy cancel them together. An unanswered search is
 * remembered in onPause and sent again in onResume.
 */
package com.fentevo.watermelonecore.base.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.fentevo.watermelonecore.base.models.JobInfo;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchActivity extends AppCompatActivity {
    /**
     * Holds only the most recent dialog from showDialog; dismissDialog closes whatever this refers
     * to.
     */
    Dialog pDialog;
    /**
     * Gates both showing and closing the progress dialog, so no dialog is touched while the
     * activity is not in front.
     */
    boolean isActivityOnFront;
    /**
     * Tag given to every request this screen queues; the lifecycle methods cancel by this tag.
     */
    String tag_string_req="JobSearchActivity";
    RecyclerView recycler_view_job_info;
    /**
     * Created once in onCreate and passed by reference to every adapter, so the response
     * listener's clear and add calls change what the adapter shows.
     */
    List<JobInfo> jobInfoList;
    AlertDialogManager alertDialogManager;
    /**
     * A parsed response shows one of these panels and hides the other; a JSON parse failure leaves
     * both as they were.
     */
    LinearLayout llNoRecordFound,llRecycler;
    /**
     * The search of the list request in flight (null once answered), and the one a pause cut off,
     * which onResume sends again.
     */
    String pendingSearch,cutSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_search);
        try{
            getControls();
            if (getSupportActionBar()!=null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Jobs");
            }

            // The list must exist before getJobs, because its response listener clears and fills
            // it.
            jobInfoList =new ArrayList<>();
            // An empty condition is sent as the SearchCond header, unlike the search dialog, which
            // never sends an empty one.
            getJobs("");
        }catch (Exception ex){
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls() {
        recycler_view_job_info = findViewById(R.id.recycler_view_job_info);
        llNoRecordFound=findViewById(R.id.llNoRecordFound);
        llRecycler=findViewById(R.id.llRecycler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set true here and in onResume; onPause, onStop and onDestroy set it false.
        isActivityOnFront=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront=true;
        // cutSearch is non-null only when onPause cut off a list request that was still
        // unanswered, so only that search is repeated.
        if (cutSearch!=null){
            getJobs(cutSearch);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cancelled requests' listeners never run, so their progress dialog is closed here.
        dismissDialog();
        // Cleared after dismissDialog because dismissDialog does nothing once this flag is false.
        isActivityOnFront=false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
        // pendingSearch is still set only if the list request got no answer before the cancel, so
        // a finished or failed search is not repeated on resume.
        cutSearch=pendingSearch;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront=false;
        // Cancels by the same tag again, which also covers any request queued after onPause.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront=false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_detail_info_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow and the search item come from the action bar set up in onCreate and the
        // inflated menu; other items go to the default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_search:
                showJobSearchDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


   private void showJobSearchDialog(){
       AlertDialog.Builder builder=new AlertDialog.Builder(this);
       builder.setTitle("Job Search");

        final EditText input =new EditText(this);
       // The height is given in pixels, not density-independent units.
       input.setHeight(90);
       builder.setView(input);
       // This empty listener only makes the builder add an OK button; its real click handler is
       // set below, once the dialog is shown.
       builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
           }
       });

       builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
           }
       });

       final AlertDialog alertDialog=builder.create();
       alertDialog.show();

       // Replace the default handler so the dialog stays open while the input is empty
       Button positiveButton=alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

       positiveButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Input that is empty or only whitespace leaves the dialog open. For example, "
               // dev " sends the search "dev".
               if (!input.getEditableText().toString().trim().equals("")){
                   getJobs(input.getText().toString().trim());
                   alertDialog.dismiss();
               }
           }
       });

    }

    /**
     * Queues the list request for searchCond and shows the progress dialog. Each answer, success
     * or error, closes the dialog and clears pendingSearch.
     */
    public void getJobs(final String searchCond){
        // Recorded so that onPause can tell an unanswered search from one already answered.
        pendingSearch=searchCond;
        showDialog();
        // This is a GET with no query string; the search condition travels as a request header
        // built in getHeaders.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "https://api.jobportal.example/api/HrmsCare/GetJobInfo"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                pendingSearch=null;
                try{
                    // A body that is not a JSON array throws here, before the list is cleared, so
                    // the rows shown stay as they were.
                    JSONArray jsonArray=new JSONArray(response);
                    // An empty array hides the list without clearing it, so the old rows stay in
                    // memory behind the no-record panel.
                    if (jsonArray.length()>0){
                        jobInfoList.clear();
                        for (int i=0;i<=jsonArray.length()-1;i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            // A row with an Error key adds nothing and shows the no-record panel.
                            // The size check after the loop settles the final panel, so
                            // [{"Error":..}] shows no-record, while an error row next to a valid
                            // row still shows the list.
                            if (!jsonObject.has("Error")){
                                JobInfo jobInfo=new JobInfo();
                                // getInt throws JSONException for a missing or non-numeric JobID,
                                // so the "null" test on the converted int never matches.
                                jobInfo.JobID=String.valueOf(jsonObject.getInt("JobID")).equalsIgnoreCase("null")?"":String.valueOf(jsonObject.getInt("JobID"));
                                // A JSON null comes back from getString as the text "null" and is
                                // stored as "". A missing key throws and ends the loop early.
                                jobInfo.RefCode=jsonObject.getString("RefCode").equalsIgnoreCase("null")?"":jsonObject.getString("RefCode");
                                jobInfo.JobTitle=jsonObject.getString("JobTitle").equalsIgnoreCase("null")?"":jsonObject.getString("JobTitle");
                                jobInfo.JobDescription=jsonObject.getString("JobDescription").equalsIgnoreCase("null")?"":jsonObject.getString("JobDescription");
                                jobInfo.ExperienceYear=jsonObject.getString("ExperienceYear").equalsIgnoreCase("null")?"":jsonObject.getString("ExperienceYear");
                                jobInfo.ExperienceMonth=jsonObject.getString("ExperienceMonth").equalsIgnoreCase("null")?"":jsonObject.getString("ExperienceMonth");
                                jobInfo.JobType=jsonObject.getString("JobType").equalsIgnoreCase("null")?"":jsonObject.getString("JobType");
                                jobInfo.SalaryType=jsonObject.getString("SalaryType").equalsIgnoreCase("null")?"":jsonObject.getString("SalaryType");
                                jobInfo.EmploymentType=jsonObject.getString("EmploymentType").equalsIgnoreCase("null")?"":jsonObject.getString("EmploymentType");
                                jobInfo.FromSalary=jsonObject.getString("FromSalary").equalsIgnoreCase("null")?"":jsonObject.getString("FromSalary");
                                jobInfo.ToSalary=jsonObject.getString("ToSalary").equalsIgnoreCase("null")?"":jsonObject.getString("ToSalary");
                                jobInfo.NoOfVacancies=jsonObject.getString("NoOfVacancies").equalsIgnoreCase("null")?"":jsonObject.getString("NoOfVacancies");
                                jobInfo.Venue=jsonObject.getString("Venue").equalsIgnoreCase("null")?"":jsonObject.getString("Venue");
                                jobInfo.InterviewFrom=jsonObject.getString("InterviewFrom").equalsIgnoreCase("null")?"":jsonObject.getString("InterviewFrom");
                                jobInfo.InterviewTo=jsonObject.getString("InterviewTo").equalsIgnoreCase("null")?"":jsonObject.getString("InterviewTo");
                                jobInfo.DesignationName=jsonObject.getString("DesignationName").equalsIgnoreCase("null")?"":jsonObject.getString("DesignationName");
                                jobInfoList.add(jobInfo);
                            }else{
                                llRecycler.setVisibility(View.GONE);
                                llNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        }
                        if (jobInfoList.size()>0){
                            llNoRecordFound.setVisibility(View.GONE);
                            llRecycler.setVisibility(View.VISIBLE);
                            // Every successful response makes a new layout manager and adapter
                            // over the same shared list, which also resets the scroll position.
                            recycler_view_job_info.setLayoutManager(new LinearLayoutManager(JobSearchActivity.this));
                            recycler_view_job_info.setAdapter(new Job_Info_Recycler_Adapter(JobSearchActivity.this, jobInfoList));
                        }else{
                            llRecycler.setVisibility(View.GONE);
                            llNoRecordFound.setVisibility(View.VISIBLE);
                        }
                    }else{
                        llRecycler.setVisibility(View.GONE);
                        llNoRecordFound.setVisibility(View.VISIBLE);
                    }
                }catch (JSONException ex){
                    // Rows parsed before the bad one stay in the shared list; the shown adapter
                    // is told.
                    if (recycler_view_job_info.getAdapter()!=null){
                        recycler_view_job_info.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows no message; it only closes the dialog and stops the
                // search from being repeated on resume.
                dismissDialog();
                pendingSearch=null;
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{

                // Volley calls this when it sends the request, so the IP address and token are
                // read at send time rather than when getJobs runs.
                Map<String, String > params = new HashMap<>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(JobSearchActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("SearchCond",searchCond);
                return params;
            }

        };
        Application.getInstance().addToRequestQueue(stringRequest,tag_string_req);
    }

    /**
     * A new progress dialog is created for each call and only while the activity is in front, so a
     * request started in the background shows none.
     */
    public void showDialog() {
        if (isActivityOnFront){
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * This is skipped when the activity is not in front. onPause has then closed the dialog
     * already.
     */
    public void dismissDialog() {
        if (isActivityOnFront){
            if (pDialog!=null){
                pDialog.dismiss();
            }
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Adapter over the shared job list. It binds one card per job, opens a detail dialog from View
     * and sends an apply request from Apply, and it uses the activity's progress dialog and
     * request tag.
     */
    class Job_Info_Recycler_Adapter extends RecyclerView.Adapter<Job_Info_Recycler_Adapter.ViewHolder>{
        Context context;
        ProgressDialog pDialog;
        List<JobInfo> jobList;
        boolean isActivityOnFront;
        /**
         * Apply requests use the activity's tag, so the activity's lifecycle cancels cancel them
         * too and no answer reaches a screen that has gone.
         */
        String tag_string_req=JobSearchActivity.this.tag_string_req;
        /**
         * The detail dialog last opened from View. The close link inside each detail dialog
         * dismisses whatever this field refers to.
         */
        Dialog jobDetailDialog;

        public Job_Info_Recycler_Adapter(Context context, List<JobInfo> jobList) {
            this.context = context;
            this.jobList=jobList;
        }

        @Override
        public Job_Info_Recycler_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.jobsearchcardlist, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final Job_Info_Recycler_Adapter.ViewHolder holder, int position) {
            // Positions index the shared list directly, so the list must not change without the
            // adapter being told.
            final JobInfo jobInfo=jobList.get(position);
            holder.text_job_reference_code.setText(jobInfo.RefCode);
            holder.text_job_title.setText(jobInfo.JobTitle);
            holder.text_job_designation_name.setText(jobInfo.DesignationName);
            // Two empty interview fields still show " - ".
            holder.text_job_interview_date.setText(jobInfo.InterviewFrom+" - "+jobInfo.InterviewTo);
            // Each button carries its job as its tag, so the click handlers read the job from the
            // clicked view instead of capturing a position that recycling could change.
            holder.button_view.setTag(jobInfo);
            holder.button_apply.setTag(jobInfo);

            holder.button_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JobInfo job=(JobInfo)view.getTag();
                    // The field is set after showJobDetailDialog returns, which is before the user
                    // can press that dialog's close link.
                    jobDetailDialog=showJobDetailDialog(job);
                }
            });

            holder.button_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JobInfo job=(JobInfo)view.getTag();
                    applyJob(job,context);
                }
            });

        }

        @Override
        public int getItemCount() {
            return jobList.size();
        }

        @SuppressLint("InflateParams")
        public Dialog showJobDetailDialog(JobInfo jobInfo){
            AlertDialog.Builder builder=new AlertDialog.Builder(context);

            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View view=inflater.inflate(R.layout.custom_job_detail_dialog,null,false);

            TextView txtJobID=view.findViewById(R.id.txtJobID);
            TextView txtJobRefCode=view.findViewById(R.id.txtJobRefCode);
            TextView txtJobTitle=view.findViewById(R.id.txtJobTitle);
            TextView txtJobDescription=view.findViewById(R.id.txtJobDescription);
            TextView txtExperience=view.findViewById(R.id.txtExperience);
            TextView txtJobType=view.findViewById(R.id.txtJobType);
            TextView txtSalaryType=view.findViewById(R.id.txtSalaryType);
            TextView txtEmploymentType=view.findViewById(R.id.txtEmploymentType);
            TextView txtSalaryRange=view.findViewById(R.id.txtSalaryRange);
            TextView txtNoOfVacancies=view.findViewById(R.id.txtNoOfVacancies);
            TextView txtInterviewerEmpID=view.findViewById(R.id.txtMMInterviewerEmpID);
            TextView txtVenue=view.findViewById(R.id.txtVenue);
            TextView txtInterviewDate=view.findViewById(R.id.txtInterviewDate);
            TextView txtDesignationName=view.findViewById(R.id.txtDesignationName);
            LinearLayout llCloseDialog=view.findViewById(R.id.llCloseDialog);

            txtJobID.setText(jobInfo.JobID);
            txtJobRefCode.setText("Job RefCode: "+jobInfo.RefCode);
            txtJobTitle.setText(jobInfo.JobTitle);
            txtJobDescription.setText("Description: "+jobInfo.JobDescription);
            // Year and month are joined with a dot, so year "2" and month "6" show as "Experience:
            // 2.6".
            txtExperience.setText("Experience: "+jobInfo.ExperienceYear+"."+jobInfo.ExperienceMonth);
            txtJobType.setText("Job Type: "+jobInfo.JobType);
            txtSalaryType.setText("Salary Type: "+jobInfo.SalaryType);
            txtEmploymentType.setText("Employment Type: "+jobInfo.EmploymentType);
            // For example, FromSalary "10000" and ToSalary "20000" show as "Salary: 10000-20000".
            txtSalaryRange.setText("Salary: "+jobInfo.FromSalary+"-"+jobInfo.ToSalary);
            txtNoOfVacancies.setText("No. of vacancy: "+jobInfo.NoOfVacancies);
            txtVenue.setText("Venue: "+jobInfo.Venue);
            txtInterviewDate.setText("Interview Date: "+jobInfo.InterviewFrom+"-"+jobInfo.InterviewTo);
            txtDesignationName.setText("Designation: "+jobInfo.DesignationName);

            llCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null and isShowing checks make a second tap, or a tap on an already
                    // closed dialog, do nothing.
                    if (jobDetailDialog!=null&&jobDetailDialog.isShowing()){
                        jobDetailDialog.dismiss();
                    }
                }
            });

            builder.setView(view);
            Dialog dialog = builder.create();
            dialog.show();
            return dialog;
        }

        /**
         * Posts the candidate's application for one job and shows the server's Result text in a
         * status dialog. The request uses the activity's tag, so a pause cancels it and, unlike a
         * search, it is not sent again.
         */
        public void applyJob(final JobInfo jobInfo, final Context con){
            // Read and trimmed once, when Apply is tapped; getParams uses this captured value.
            final String candidateID=new SharedPreferenceManager(context).getCandidateID().trim();
            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.jobportal.example/api/HrmsCare/ApplyJob"
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Closes the activity's progress dialog, which applyJob opened after queueing.
                    dismissDialog();
                    if (response!=null){
                        if (!response.isEmpty()){
                            try{
                                JSONArray jsonArray=new JSONArray(response);
                                // Only the first element is read; an empty array throws and goes
                                // to the catch below, so no status is shown.
                                JSONObject jsonObject=jsonArray.getJSONObject(0);
                                new AlertDialogManager(con).showDialog("STATUS!", jsonObject.getString("Result"),
                                        false,null,null);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String > params = new HashMap<>();
                    params.put("JOB_ID",jobInfo.JobID);
                    params.put("CANDIDATE_ID",candidateID);
                    params.put("TYPE","Candidate");

                    params.put("IPAddress", Connectivity.getWifiIPAddress(JobSearchActivity.this));
                    params.put("Token", ApplicationConfiguration.GetToken());
                    return params;
                }

            };
            Application.getInstance().addToRequestQueue(stringRequest,tag_string_req);
            // Shown through the activity's showDialog, so no progress dialog appears if the
            // activity is not in front.
            showDialog();
        }

        /**
         * Finds the card's text fields and buttons once per card, so onBindViewHolder only sets
         * values and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_job_reference_code,text_job_title,text_job_designation_name,text_job_interview_date;
            Button button_view,button_apply;

            public ViewHolder(CardView v) {
                super(v);
                cardView = v;
                text_job_reference_code=cardView.findViewById(R.id.text_job_reference_code);
                text_job_title=cardView.findViewById(R.id.text_job_title);
                text_job_designation_name=cardView.findViewById(R.id.text_job_designation_name);
                text_job_interview_date=cardView.findViewById(R.id.text_job_interview_date);
                button_view=cardView.findViewById(R.id.button_view);
                button_apply=cardView.findViewById(R.id.button_apply);
            }
        }
    }
}
