/*
 * Runs the app's start-up sequence: it checks connectivity, asks the server whether the installed
 * version is current, then downloads lookup lists and routes the user to a home or login screen. A
 * matching or blank server version leads through SplashScreenActivityPermissionsDispatcher into
 * getMobileData. getMobileData hands the reply's JSON object to parseJSONObject, which splits it
 * into model lists for states, cities, skills, recruiters, reasons, query types, relations,
 * document types, document sub-types and banks. Those lists are written into local SQLite tables
 * through the delete, select and insert handlers before navigation. The three fields built in
 * onCreate are shared by every later callback, and each later step is chained from a Volley
 * response listener.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.models.BankDetailInfo;
import com.fentevo.watermelonecore.base.models.City;
import com.fentevo.watermelonecore.base.models.DocumentSubType;
import com.fentevo.watermelonecore.base.models.DocumentType;
import com.fentevo.watermelonecore.base.models.KeySkills;
import com.fentevo.watermelonecore.base.models.QueryType;
import com.fentevo.watermelonecore.base.models.Reason;
import com.fentevo.watermelonecore.base.models.Recruiter;
import com.fentevo.watermelonecore.base.models.Relationinfo;
import com.fentevo.watermelonecore.base.models.State;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerDelete;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerInsert;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.VolleyErrorList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permissions.dispatcher.PermissionRequest;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Tags both requests added to the shared request queue, so they can be identified there by
     * this activity's name.
     */
    public static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Session store read at the end of parseJSONObject to pick the next screen; it is created in
     * onCreate.
     */
    SharedPreferenceManager spManager;
    /**
     * Connectivity check used before each network call; getMobileData checks again because it can
     * run later, after a permission prompt.
     */
    ConnectionDetector cd;
    /**
     * Shows every status dialog; the click listener passed in decides whether the activity
     * finishes.
     */
    AlertDialogManager alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The helpers are built first because both branches below and all later callbacks depend
        // on them; an exception during setup is only reported as a toast and the splash stays
        // open.
        try {
            spManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);

            // Without a connection no request is sent, and the dialog's button finishes the
            // activity instead of leaving the splash waiting.
            if (cd.isConnectingToInternet()){
                getCurrentVersionOnPlayStore();
            } else {
                alertDialogManager.showDialog("Internet Connection Status!", "Please enable internet and try again!", false, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, null);
            }

        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Posts the installed versionName as form parameters and reacts to the reply, a JSON array
     * whose first object carries either an Error text or a Status code. Status 1 compares the
     * server's AndroidVersion to the installed one and status 2 forces the update prompt. Any
     * other status, and an empty reply, leave the splash on screen with no further step.
     */
    public void getCurrentVersionOnPlayStore() {
        try {
            // Final so the listener and getParams below can both read it; a lookup failure for the
            // app's own package lands in the outer catch and only prints a stack trace.
            final String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.company.example/api/HRMSECare/AndroidVersion",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // An Error entry ends the flow: the dialog's click closes the
                                    // activity and the return skips the status check below.
                                    if (jsonArray.getJSONObject(0).has("Error")) {
                                        alertDialogManager.showDialog("Status", jsonArray.getJSONObject(0).getString("Error"), false, new ICustomClickListener() {
                                            @Override
                                            public void onClick() {
                                                finish();
                                            }
                                        }, null);
                                        return;
                                    }

                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    int status = jsonObject.getInt("Status");
                                    if (status == 1) {
                                        String serverVersion = jsonObject.getString("AndroidVersion");
                                        if (serverVersion != null && !serverVersion.trim().isEmpty()) {
                                            // The comparison is plain string equality, not a
                                            // version order. Installed "1.2" against server "1.3"
                                            // opens the update prompt, and so would "1.2" against
                                            // "1.2.0", or a server value older than the installed
                                            // one.
                                            if (!serverVersion.equals(currentVersion)) {
                                                showAlertDialog();

                                            } else {
                                                // Only a matching version continues; true is passed
                                                // as forceDelete, so lookup tables that receive
                                                // fresh rows are wiped and refilled. The dispatcher
                                                // call reaches getMobileData through the permission
                                                // check.
                                                SplashScreenActivityPermissionsDispatcher.getMobileDataWithPermissionCheck(SplashScreenActivity.this, true);
                                            }
                                        } else {
                                            // A blank server version is treated as no requirement,
                                            // so start-up continues exactly as on a match.
                                            SplashScreenActivityPermissionsDispatcher.getMobileDataWithPermissionCheck(SplashScreenActivity.this, true);
                                        }
                                    } else if (status == 2) {
                                        showAlertDialog();
                                    }
                                } catch (JSONException e) {
                                    // This click listener is empty, so after an unreadable reply
                                    // the dialog closes and the splash stays with no further step.
                                    alertDialogManager.showDialog("Status", e.toString(), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }, null);

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // On a network or server error the dialog's click finishes the
                            // activity.
                            alertDialogManager.showDialog("Status", e.toString(), false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            }, null);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("Token", "YOUR_API_TOKEN");
                    params.put("Type", "EMS");
                    params.put("Version", currentVersion);
                    return params;
                }

            };
            // The request runs through the application-wide queue and answers on the listeners
            // above, so onCreate returns before any decision is made.
            Application.getInstance().addToRequestQueue(postRequest, TAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the store page or closing. Both buttons call finishAffinity, which closes every
     * activity in this task, so the user cannot continue on the installed version from here.
     */
    public void showAlertDialog(){
        alertDialogManager.showDialogWithButtonTitle("UPDATE", "NOT NOW", "Update App!", "New Version of App is available in Google Play Store. You are using an older version of app!", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                // The market URI opens the store listing for this package name; NEW_TASK lets the
                // store start in its own task while this one is closed.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finishAffinity();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                finishAffinity();

            }
        });
    }


    /**
     * Fetches all lookup lists with a GET that carries the token as a header. It collects the
     * reply's top-level keys and hands them, with the object and the unchanged forceDelete, to
     * parseJSONObject. Connectivity is checked again here because this can run after a permission
     * prompt.
     */
    public void getMobileData(final boolean forceDelete) {
        if (cd.isConnectingToInternet()) {
            StringRequest postRequest = new StringRequest(Request.Method.GET, "https://api.company.example/api/HRMSECare/GetEMSDataForMobile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    // An empty body is ignored, which leaves the splash without
                                    // navigation.
                                    if (!response.equalsIgnoreCase("")) {
                                        // JSONTokener peeks at the first value to tell an array
                                        // from an object without throwing. An array with an Error
                                        // entry shows the dialog, but parsing then continues. new
                                        // JSONObject below cannot read array text, so the
                                        // JSONException path also runs and shows the retry toast.
                                        if (new JSONTokener(response).nextValue() instanceof JSONArray) {
                                            JSONArray jsonArray = new JSONArray(response);
                                            if (jsonArray.getJSONObject(0).has("Error")) {
                                                alertDialogManager.showDialog("Status", new JSONArray(response).getJSONObject(0).getString("Error"), false, new ICustomClickListener() {
                                                    @Override
                                                    public void onClick() {
                                                        finish();
                                                    }
                                                }, null);
                                            }
                                        }
                                        // Keys are copied into a list so parseJSONObject can walk
                                        // them in one loop; their order does not matter because
                                        // each key fills its own list.
                                        List<String> objectKeysList = new ArrayList<>();
                                        JSONObject jsonObject = new JSONObject(response);

                                        Iterator<String> objectKeys = jsonObject.keys();
                                        while (objectKeys.hasNext()) {
                                            objectKeysList.add(objectKeys.next());
                                        }
                                        parseJSONObject(jsonObject, objectKeysList, forceDelete);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SplashScreenActivity.this, "Please try again!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // Errors here are only passed to VolleyErrorList; the activity neither
                            // finishes nor navigates.
                            VolleyErrorList.getVolleyErrorStatus(e);

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Token", ApplicationConfiguration.GetToken());
                    return params;
                }

            };
            Application.getInstance().addToRequestQueue(postRequest, TAG);
        } else {
            alertDialogManager.showDialog("Internet Connection Status!", "Please enable internet and try again!", false, new ICustomClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            }, null);
        }
    }

    /**
     * Receives a PermissionRequest from the permissions dispatcher library before the system
     * prompt is shown again. The first button continues the request and the second cancels it.
     */
    void showRationaleForLocation(final PermissionRequest request) {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), "Permission required to get location.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();

            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
            request.cancel();
            }
        });
    }

    /**
     * Only shows a toast and starts nothing else.
     */
    void showDeniedForLocation() {
        Application.showToast("Location permission denied.");
    }

    /**
     * Once the user has chosen never to be asked again, the system prompt cannot appear. The
     * button therefore opens this app's details page in system settings, where the permission can
     * be granted by hand.
     */
    void showNeverAskForLocation() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), "Location permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so SplashScreenActivityPermissionsDispatcher can complete the
        // check started by getMobileDataWithPermissionCheck.
        SplashScreenActivityPermissionsDispatcher.onRequestPermissionsResult(SplashScreenActivity.this, requestCode, grantResults);
    }

    /**
     * Parses every lookup array into its model list, syncs the lists into their tables, and then
     * opens the next screen. forceDelete is the value passed in from getMobileData.
     */
    public void parseJSONObject(JSONObject jsonObject, List<String> objectKeysList, boolean forceDelete) {
        // Each list collects one lookup. A list stays empty when its key is missing, holds no rows
        // or fails on its first row, and an empty list later means its table is neither cleared
        // nor filled.
        List<State> stateList = new ArrayList<>();
        List<City> cityList = new ArrayList<>();
        List<KeySkills> keySkillsList = new ArrayList<>();
        List<Recruiter> recruiterList = new ArrayList<>();
        List<Reason> reasonList = new ArrayList<>();
        List<QueryType> queryTypeList = new ArrayList<>();
        List<Relationinfo> relationTypeList = new ArrayList<>();
        List<DocumentType> documentTypeList = new ArrayList<>();
        List<DocumentSubType> subDocumentTypeList = new ArrayList<>();
        List<BankDetailInfo> bankList = new ArrayList<>();

        // Keys are matched case-insensitively; a key with no matching branch is still read as an
        // array and then ignored.
        for (String key : objectKeysList) {
            // The try wraps one key at a time. A value that is not an array, or a row missing a
            // field, throws and skips the rest of that key only, while rows added before the bad
            // row stay. Example: if the third of five CityMaster rows lacks StateCode, two cities
            // are kept and later keys still parse.
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(key);

                if (key.equalsIgnoreCase("StateMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        State state = new State();
                        state.STATE_CODE = row.getString("StateCode");
                        state.STATE_NAME = row.getString("StateName");
                        stateList.add(state);
                    }
                }

                if (key.equalsIgnoreCase("CityMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        City city = new City();
                        city.CITY_CODE = row.getString("CityCode");
                        city.CITY_NAME = row.getString("CityName");
                        city.STATE_CODE = row.getString("StateCode");
                        cityList.add(city);
                    }
                }

                if (key.equalsIgnoreCase("KeySkills")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        KeySkills keyskills = new KeySkills();
                        keyskills.KEY_SKILL_ID = row.getString("SkillID");
                        keyskills.KEY_SKILL = row.getString("SkillName");
                        keySkillsList.add(keyskills);

                    }
                }

                // The server key RecruiterDetails feeds the local table named Recruiters below.
                if (key.equalsIgnoreCase("RecruiterDetails")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        Recruiter recruiter = new Recruiter();
                        recruiter.RECRUITER_ID = row.getString("RecruiterID");
                        recruiter.RECRUITER_CODE = row.getString("RecruiterCode");
                        recruiter.RECRUITER_NAME = row.getString("RecruiterName");
                        recruiterList.add(recruiter);
                    }
                }

                if (key.equalsIgnoreCase("ReasonMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        Reason reason = new Reason();
                        reason.REASON_ID = row.getString("ReasonID");
                        reason.REASON = row.getString("Reason");
                        reason.REASON_TYPE = row.getString("ReasonType");
                        reasonList.add(reason);
                    }
                }

                if (key.equalsIgnoreCase("QueryTypeMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        QueryType queryType = new QueryType();
                        queryType.QUERY_TYPE_MASTER_ID = row.getString("QueryTypeMasterID");
                        queryType.QUERY_TYPE = row.getString("QueryType");
                        queryTypeList.add(queryType);
                    }
                }

                if (key.equalsIgnoreCase("RelationMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        Relationinfo relationInfo = new Relationinfo();
                        relationInfo.RelationID = row.getString("RelationID");
                        relationInfo.Relation = row.getString("Relation");
                        relationTypeList.add(relationInfo);
                    }

                }

                // DocumentTypeMaster and DocumentTypeSubMaster rows go to the tables
                // DocumentMaster and SubDocumentMaster. Their ids are read with getInt, so a
                // non-numeric id throws and ends parsing for that key.
                if (key.equalsIgnoreCase("DocumentTypeMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        DocumentType document = new DocumentType();
                        document.DOCUMENT_TYPE_ID = row.getInt("DocTypeID");
                        document.DOCUMENT_TYPE = row.getString("DocTypeName");
                        documentTypeList.add(document);
                    }
                }


                if (key.equalsIgnoreCase("DocumentTypeSubMaster")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        DocumentSubType subDocument = new DocumentSubType();
                        // DocTypeID links each sub-type to its document type.
                        subDocument.DOCUMENT_TYPE_ID = row.getInt("DocTypeID");
                        subDocument.DOCUMENT_SUB_TYPE_ID = row.getInt("DocSubTypeID");
                        subDocument.DOCUMENT_SUB_TYPE = row.getString("DocSubTypeName");
                        subDocumentTypeList.add(subDocument);
                    }
                }

                if (key.equalsIgnoreCase("BankMaster")){

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        BankDetailInfo bankDetailInfo = new BankDetailInfo();
                        bankDetailInfo.BANK_ID = row.getInt("BankID");
                        bankDetailInfo.BANK_CODE = row.getString("BankCode");
                        bankDetailInfo.BankName = row.getString("BankName");
                        // The IFSCPrefix value is stored in the model's IFSCCode field.
                        bankDetailInfo.IFSCCode = row.getString("IFSCPrefix");
                        bankList.add(bankDetailInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only tables with fresh rows are cleared, so a lookup missing from the reply keeps its
        // old local data instead of ending up empty.
        if (forceDelete) {
            DataBaseHandlerDelete dataBaseHandlerDelete = new DataBaseHandlerDelete(SplashScreenActivity.this);
            if (stateList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("StateMaster");
            if (cityList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("CityMaster");
            if (keySkillsList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("KeySkills");
            if (recruiterList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("Recruiters");
            if (reasonList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("ReasonMaster");
            if (queryTypeList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("QueryTypeMaster");
            if (relationTypeList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("RelationMaster");
            if (documentTypeList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("DocumentMaster");
            if (subDocumentTypeList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("SubDocumentMaster");
            if (bankList.size() > 0)
                dataBaseHandlerDelete.deleteByTableName("BankMaster");
        }

        // Together with the deletes above, this decides whether a table is refreshed. With
        // forceDelete true, a table with new rows was just emptied and is refilled; with false, a
        // table that already has rows keeps them. Example: 30 stored states and 32 received with
        // forceDelete false leaves 30.
        DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(SplashScreenActivity.this);
        DataBaseHandlerSelect dataBaseHandlerSelect = new DataBaseHandlerSelect(SplashScreenActivity.this);

        // Only fill tables that are still empty
        if (stateList.size() > 0 && dataBaseHandlerSelect.getTableSize("StateMaster")==0) {
            dataBaseHandlerInsert.insertState(stateList);
        }
        if (cityList.size() > 0 && dataBaseHandlerSelect.getTableSize("CityMaster")==0) {
            dataBaseHandlerInsert.insertCity(cityList);
        }
        if (keySkillsList.size() > 0 && dataBaseHandlerSelect.getTableSize("KeySkills")==0) {
            dataBaseHandlerInsert.insertKeySkills(keySkillsList);
        }
        if (recruiterList.size() > 0 && dataBaseHandlerSelect.getTableSize("Recruiters")==0) {
            dataBaseHandlerInsert.insertRecruiter(recruiterList);
        }
        if (reasonList.size() > 0 && dataBaseHandlerSelect.getTableSize("ReasonMaster")==0) {
            dataBaseHandlerInsert.insertReason(reasonList);
        }
        if (queryTypeList.size() > 0 && dataBaseHandlerSelect.getTableSize("QueryTypeMaster")==0) {
            dataBaseHandlerInsert.insertQueryType(queryTypeList);
        }
        if (relationTypeList.size() > 0 && dataBaseHandlerSelect.getTableSize("RelationMaster")==0) {
            dataBaseHandlerInsert.insertRelationType(relationTypeList);
        }
        if (documentTypeList.size() > 0 && dataBaseHandlerSelect.getTableSize("DocumentMaster")==0) {
            dataBaseHandlerInsert.insertDocumentType(documentTypeList);
        }
        if (subDocumentTypeList.size() > 0 && dataBaseHandlerSelect.getTableSize("SubDocumentMaster")==0) {
            dataBaseHandlerInsert.insertSubDocumentType(subDocumentTypeList);
        }
        if (bankList.size() > 0 && dataBaseHandlerSelect.getTableSize("BankMaster")==0){
            dataBaseHandlerInsert.insertBankMaster(bankList);
        }

        // The lists are emptied only after every insert above has run.
        stateList.clear();
        cityList.clear();
        keySkillsList.clear();
        recruiterList.clear();
        reasonList.clear();
        queryTypeList.clear();
        relationTypeList.clear();
        documentTypeList.clear();
        subDocumentTypeList.clear();
        bankList.clear();

        // Without a stored session the user goes to login type selection; with one, the candidate
        // code chooses the home screen.
        if(spManager.getSharedPreferenceExistence()) {
            // The prefix checks are case-sensitive. "C102" opens the candidate home, "T55" the
            // employee home and an empty code the new-candidate home. Any other code, including
            // "c102", falls through to the employee home at the end.
            if(spManager.getCandidateCode().startsWith("C")) {
                Intent intent = new Intent(SplashScreenActivity.this, HomeCandidateActivity.class);
                // FromBackwards is set only for the two candidate screens; navToNextActivity adds
                // no extras.
                intent.putExtra("FromBackwards", true);
                startActivity(intent);
                finish();
            } else if(spManager.getCandidateCode().startsWith("T")) {
                navToNextActivity(HomeEmpolyeeActivity.class);
            } else if(spManager.getCandidateCode().equalsIgnoreCase("")) {
                Intent intent = new Intent(SplashScreenActivity.this, HomeNewCandidateActivity.class);
                intent.putExtra("FromBackwards", true);
                startActivity(intent);
                finish();
            } else {
                navToNextActivity(HomeEmpolyeeActivity.class);
            }
        } else {
            navToNextActivity(LoginTypeActivity.class);
        }
    }

    /**
     * Starts the given screen and finishes the splash so Back does not return to it.
     */
    public void navToNextActivity(Class<?> nextActivity) {
        startActivity(new Intent(SplashScreenActivity.this, nextActivity));
        finish();
    }
}
