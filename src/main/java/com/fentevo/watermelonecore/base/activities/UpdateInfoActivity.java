/*
 * Shows a candidate profile form, fills it from saved shared preferences and from lookup tables in
 * the local database, validates it, and posts it to a server. onCreate loads states, cities,
 * recruiters and key skills through DataBaseHandlerSelect, binds the spinners, then calls
 * getCandidateInfoLocal to restore saved values; the state spinner's listener rebuilds the city
 * list from listComplexCity whenever the state changes. A barcode scan comes back in
 * onActivityResult as XML; parsexml writes its attributes into the "Candidate" preferences, and
 * getCandidateInfoLocal then redraws the form from them. The save menu item runs validateForm and
 * then saveCandidateBasicInfo, whose success handler stores the confirmed values, reloads the form
 * and opens a home screen chosen by candidate type.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.models.City;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.DatePickerDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Activity for the profile form. As the click listener for the DOB field, the DL expiry field, the
 * key skills field and the scan button, it routes those taps to date pickers, a multi-choice
 * dialog or the scanner in onClick.
 */
public class UpdateInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * getDeviceID queues its request under this tag; the save request uses tag_string_req instead.
     */
    public static final String TAG = UpdateInfoActivity.class
            .getSimpleName();
    AlertDialogManager alertDialogManager;
    DatePickerDialogManager datePicker;
    /**
     * Sorted state names with a placeholder at index 0. validateForm treats position 0 as "no
     * state chosen".
     */
    List<String> listState = new ArrayList<>();
    /**
     * The city spinner's adapter is built on this exact list object, so it must be cleared and
     * refilled in place, never reassigned.
     */
    List<String> listCity = new ArrayList<>();
    /**
     * Rows are split on ':' and the part at index 1 is used as the recruiter code, both when
     * restoring and when saving. Row 0 is skipped by the restore loop and compared with the
     * placeholder text on save.
     */
    List<String> listRecruiterNames = new ArrayList<>();
    /**
     * Skill names taken from the values of hashMapKeySkills, so their order follows HashMap
     * iteration rather than any sort.
     */
    List<String> listKeySkills = new ArrayList<>();
    /**
     * Every city from the database; the visible city list is the subset whose STATE_CODE matches
     * the chosen state.
     */
    List<City> listComplexCity = new ArrayList<City>();
    List<String> martialStatus = new ArrayList<>();
    List<String> listGender = new ArrayList<>();
    /**
     * State name to state code: listState is built from the keys, and the listener looks up a code
     * with get(name).
     */
    HashMap<String, String> hashMapState = new HashMap<>();
    /**
     * City code to city name for the currently listed state; rebuilt together with listCity.
     */
    HashMap<String, String> hashMapCity = new HashMap<>();
    /**
     * Recruiter id to recruiter code: restore looks up the code by id, and save looks up the id by
     * code.
     */
    HashMap<String, String> hashMapRecruiterDetials = new HashMap<>();
    /**
     * Skill id to skill name; save maps each chosen name back to its id by reverse lookup.
     */
    HashMap<String, String> hashMapKeySkills = new HashMap<>();
    /**
     * Skill names to pre-check in the key skills dialog. It is reassigned to Arrays.asList
     * results, which are fixed-size lists.
     */
    List<String> checkedItemList = new LinkedList<>();
    /**
     * Set true in onCreate and onStart, and false in onPause, onStop and onDestroy.
     */
    boolean isActivityOnFront;
    DataBaseHandlerSelect dbSelect;
    SharedPreferenceManager spManager;
    Dialog pd;
    EditText edit_text_name, edit_text_father_name, edit_text_dob, edit_text_contact_no, edit_text_alternate_contact_no, edit_text_permanent_address, edit_text_permanent_address_pincode, edit_text_permanent_address_landmark, edit_text_present_address, edit_text_present_address_pincode, edit_text_present_address_landmark, edit_text_dl_no, edit_text_dl_expiry_date, edit_text_aadhar_number, edit_text_key_skills, edit_text_clientEmp_Code;
    Button btn_scan;
    Spinner spinner_state, spinner_hiring_city, spinner_recruiter_name, spnMaritalStatus,spnGenderReg;
    /**
     * Tag of the save request; onPause, onStop and onDestroy cancel pending requests with this
     * tag.
     */
    String tag_string_req = "BasicInfoActivity";
    //connection detector class
    ConnectionDetector cd;
    /**
     * Counts state selections so that the first callback after a restore keeps the restored city;
     * see the state listener.
     */
    int stateSelectionCount = 0;
    /**
     * Filled by parsexml from the attributes of the scanned XML's root element.
     */
    String aadharNumber, name, gender, yob, careof, house, loc, guardian, landmark, village, postoffice, dist, state, pincode, dateofbirth;
    /**
     * Static reference to the running activity, set again in both onCreate and onStart.
     */
    public static UpdateInfoActivity instance;
    /**
     * Assigned inside saveCandidateBasicInfo and read later by the request's getParams and its
     * success handler.
     */
    private String recruiter_id = "";
    /**
     * Passed to the scanner as its list of desired formats; nothing is added to it in this class.
     */
    List<String> barcodeFormat = new ArrayList<>();
    /**
     * The request code IntentIntegrator uses to start a scan; onActivityResult handles only
     * results carrying it.
     */
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * parsexml sets this to 1 when the scanned text is not parseable XML. onActivityResult reads
     * it to skip the refresh and then resets it to 0.
     */
    int invalidAadharFormat = 0;
    TextWatcher textWatcher;

    /**
     * Case-insensitive linear search of the spinner's rows. The last matching row wins, and 0 (the
     * placeholder row) is returned when nothing matches. Example: rows ["Select State Name*",
     * "Goa", "Kerala"] with "kerala" give 2, and with "Delhi" give 0.
     */
    public static int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Parses the expiry with the pattern "dd-MMM-yyyy" and English month names. It returns true
     * only when the expiry is strictly later than this moment. An expiry of today parses to
     * midnight, which is already past, so it returns false. A null or unparseable string throws
     * inside the try and leaves the result false.
     */
    public static boolean checkDlExpiryDate(String expiryDate) {
        boolean expiryDateCheck = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            // Expiry date
            Date dateExpiry = sdf.parse(expiryDate);
            // Current date
            Date currentDate = Calendar.getInstance().getTime();
            // Convert Dob into calender object
            Calendar calCurrentDate = Calendar.getInstance();
            calCurrentDate.setTime(currentDate);
            // Compares full timestamps, not calendar days, so the time of day matters as described
            // above.
            if (dateExpiry.after(calCurrentDate.getTime())) {
                expiryDateCheck = true;
            } else {
                expiryDateCheck = false;
            }
        } catch (Exception ex) {
            Log.d("", "");
        }
        return expiryDateCheck;
    }

    /**
     * True when a DOB in "dd-MMM-yyyy" form is strictly before the moment exactly 18 years ago. A
     * birthday falling 18 years ago today parses to midnight, which is earlier than the cutoff
     * later that day, so it passes. Parse failures return false.
     */
    public static boolean getDateDifference(String dob) {
        boolean dobDateCheck = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            // Dob-Date
            Date dateDob = sdf.parse(dob);
            // Current date
            Calendar calCurrentDate = Calendar.getInstance();
            // Convert Dob into calender object
            calCurrentDate.add(Calendar.YEAR, -18);
            // The cutoff is now minus 18 years, including the current time of day.
            if (dateDob.before(calCurrentDate.getTime())) {
                dobDateCheck = true;
            } else {
                dobDateCheck = false;
            }
        } catch (Exception ex) {
            Log.d("", "");
        }
        return dobDateCheck;
    }

    /**
     * Same 18-year check as getDateDifference but for "dd/MMM/yyyy". validateForm picks between
     * the two by looking for '-' or '/' in the DOB text.
     */
    public static boolean getDateDifferenceUsingSlash(String dob) {
        boolean dobDateCheck = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        try {
            // Dob-Date
            Date dateDob = sdf.parse(dob);
            // Current date
            Calendar calCurrentDate = Calendar.getInstance();
            // Convert Dob into calender object
            calCurrentDate.add(Calendar.YEAR, -18);
            if (dateDob.before(calCurrentDate.getTime())) {
                dobDateCheck = true;
            } else {
                dobDateCheck = false;
            }
        } catch (Exception ex) {
            Log.d("", "");
        }
        return dobDateCheck;
    }

    /**
     * The order matters: the views are looked up first, the lookup tables are loaded before the
     * spinner lists are built, saved values are restored after the spinners are bound, and the
     * state listener is attached last. Any exception anywhere in setup is shown as a toast, and
     * the activity stays open with whatever had been set up by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        try {
            // Must run before any code below touches a field, since every widget field starts as
            // null.
            getControls();
            instance = this;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Update Profile");
            }
            isActivityOnFront = true;
            dbSelect = new DataBaseHandlerSelect(this);
            alertDialogManager = new AlertDialogManager(this);
            datePicker = new DatePickerDialogManager(this);
            spManager = new SharedPreferenceManager(this);
            // Every lookup comes from the local database, so the spinners show only what was
            // stored there earlier.
            hashMapState = dbSelect.getState();
            listComplexCity = dbSelect.getCity();
            hashMapRecruiterDetials = dbSelect.getRecruiterDetails();
            hashMapKeySkills = dbSelect.getKeySkills();

            // The placeholder is inserted after sorting so that it stays at index 0, whatever the
            // state names are.
            listState = new ArrayList<>(hashMapState.keySet());
            Collections.sort(listState, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.toLowerCase().compareTo(s2.toLowerCase());
                }
            });
            listState.add(0, "Select State Name*");
            // Used as the database returns it, with no sort and no placeholder added here.
            listRecruiterNames = dbSelect.getRecruiterDetailWithCode();
            listKeySkills = new ArrayList<>(hashMapKeySkills.values());

            // The cities of the saved state are loaded up front, so getCandidateInfoLocal can find
            // the saved city code in hashMapCity before any state callback fires.
            listCity.clear();
            for (int i = 0; i < listComplexCity.size(); i++) {
                if (listComplexCity.get(i).STATE_CODE.equalsIgnoreCase(spManager.getCandidateStateCode())) {
                    hashMapCity.put(listComplexCity.get(i).CITY_CODE, listComplexCity.get(i).CITY_NAME);
                    listCity.add(listComplexCity.get(i).CITY_NAME);
                }
            }
            Collections.sort(listCity, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.toLowerCase().compareTo(s2.toLowerCase());
                }
            });
            // The placeholder goes in after the sort, as with the states.
            listCity.add(0, "Select City Of Hiring*");
            bindSpinner(listState, spinner_state);
            bindSpinner(listCity, spinner_hiring_city);
            bindSpinner(listRecruiterNames, spinner_recruiter_name);
            // These labels are matched case-insensitively when restoring, and the first one is
            // sent as an empty string on save.
            martialStatus.add("Select MaritalStatus");
            martialStatus.add("Married");
            martialStatus.add("Unmarried");
            martialStatus.add("Divorced");
            bindSpinner(martialStatus,spnMaritalStatus);
            // Same scheme as marital status: row 0 is the placeholder, and a saved gender such as
            // "male" matches the "MALE" row.
            listGender.add("Select Gender");
            listGender.add("MALE");
            listGender.add("FEMALE");
            bindSpinner(listGender,spnGenderReg);

            cd = new ConnectionDetector(this);
            // Use the OTP-verified mobile number as contact number when none is saved yet
            String strOTP = spManager.getOTPNo();
            String strContact = spManager.getCandidateContactNo();
            // Runs only when an OTP number exists and the saved contact number is exactly empty; a
            // null contact number skips this block. The number is locked into the field and stored
            // as the candidate's "ContactNo". The OTP entry is then rewritten with OTPClear "1".
            if ((strOTP != null && !strOTP.equals("")) && (strContact != null && strContact.equalsIgnoreCase(""))) {
                edit_text_contact_no.setText(strOTP);
                edit_text_contact_no.setEnabled(false);
                spManager.removeOTPMobileNoSharedPreference();
                SharedPreferences preferences1 = getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preferences1.edit();
                editor1.putString("MobileNo", edit_text_contact_no.getText().toString().trim());
                editor1.putString("OTPClear", "1");
                editor1.commit();
                SharedPreferences preferences = getSharedPreferences("Candidate", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ContactNo", strOTP);
                editor.putBoolean("Initialized", true);
                editor.commit();
            }
            /**
             * Load candidate saved data from shared preferences.
             */
            getCandidateInfoLocal();
            // Pressing Next on the keyboard in the present-address landmark field opens the state
            // spinner.
            focusOnNextWidget(edit_text_present_address_landmark,spinner_state);
            // Only non-Employee types report a device id; getCandidateType must not return null
            // here.
            if (!spManager.getCandidateType().equalsIgnoreCase("Employee"))
                getDeviceID();

            // The listener is attached after getCandidateInfoLocal has set the restored
            // selections. The spinner reports selections on a later layout pass, so the restored
            // state still reaches this listener.
            spinner_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Position 0 is the placeholder state. Any other position rebuilds the cities
                    // for that state and re-enables the city spinner.
                    if (position != 0) {
                        spinner_hiring_city.setClickable(true);
                        String selectedItemText = spinner_state.getItemAtPosition(position).toString();
                        // Turns the displayed state name into its code through hashMapState.
                        String selectedstateCode = hashMapState.get(selectedItemText);
                        // listCity is the same list object the city spinner's ArrayAdapter was
                        // given in bindSpinner, so clearing and refilling it, and then telling the
                        // adapter, changes the rows that spinner draws. Reassigning the field
                        // instead would leave the spinner showing the old list.
                        listCity.clear();
                        hashMapCity.clear();
                        for (int i = 0; i < listComplexCity.size(); i++) {
                            if (listComplexCity.get(i).STATE_CODE.equalsIgnoreCase(selectedstateCode)) {
                                hashMapCity.put(listComplexCity.get(i).CITY_CODE, listComplexCity.get(i).CITY_NAME);
                                listCity.add(listComplexCity.get(i).CITY_NAME);
                            }
                        }
                        // Sorted as in onCreate, so a kept city position still names the saved city.
                        Collections.sort(listCity, (s1, s2) -> s1.toLowerCase().compareTo(s2.toLowerCase()));
                        listCity.add(0, "Select City Of Hiring*");
                        ((ArrayAdapter<?>) spinner_hiring_city.getAdapter()).notifyDataSetChanged();
                        // stateSelectionCount is reset to 0 whenever getCandidateInfoLocal restores a saved
                        // state other than the one shown. The first selection callback after that
                        // keeps the restored city.
                        // Every later state change resets the city to the placeholder row.
                        if (stateSelectionCount != 0) {
                            spinner_hiring_city.setSelection(0);
                        }
                        stateSelectionCount++;
                    }else {
                        spinner_hiring_city.setSelection(0);
                        spinner_hiring_city.setClickable(false);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // set listeners
            edit_text_dob.setOnClickListener(this);
            // The DOB, DL expiry and key skills fields open pickers or a dialog from onClick
            // rather than taking typed text.
            edit_text_dl_expiry_date.setOnClickListener(this);
            edit_text_key_skills.setOnClickListener(this);
            btn_scan.setOnClickListener(this);
        } catch (Exception ex) {
            // The toast carries only the exception message, which may be null.
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    /**
     * Starts CustomScannerActivity through the ZXing IntentIntegrator with orientation unlocked
     * and no barcode image saved. The result comes back to onActivityResult under
     * IntentIntegrator.REQUEST_CODE.
     */
    public void startBarcodeScanner() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setOrientationLocked(false)
                .setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }
    /**
     * The adapter draws the given list object itself, which is what lets the state listener
     * refresh the cities by changing listCity. If anything fails, the error is logged and the
     * spinner keeps its old adapter.
     */
    protected void bindSpinner(List<String> spinnerList,Spinner spinnerName) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerName.setAdapter(adapter);
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
        }
    }
    /**
     * On the IME Next action, clears focus from the text field and opens the spinner's dropdown.
     * It returns true for every action, so other IME actions on this field are consumed too.
     */
    public void focusOnNextWidget(EditText editText, final Spinner spinner){
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_NEXT){
                    v.clearFocus();
                    spinner.requestFocusFromTouch();
                    spinner.performClick();
                }
                return true;
            }
        });
    }

    /**
     * Get controls
     */
    private void getControls() {
        //edit text fields
        edit_text_name = findViewById(R.id.edit_text_name);
        edit_text_father_name = findViewById(R.id.edit_text_father_name);
        edit_text_contact_no = findViewById(R.id.edit_text_contact_no);
        edit_text_alternate_contact_no = findViewById(R.id.edit_text_alternate_contact_no);
        edit_text_dob = findViewById(R.id.edit_text_dob);
        edit_text_permanent_address = findViewById(R.id.edit_text_permanent_address);
        edit_text_permanent_address_pincode = findViewById(R.id.edit_text_permanent_address_pincode);
        edit_text_permanent_address_landmark = findViewById(R.id.edit_text_permanent_address_landmark);
        edit_text_present_address = findViewById(R.id.edit_text_present_address);
        edit_text_present_address_pincode = findViewById(R.id.edit_text_present_address_pincode);
        edit_text_present_address_landmark = findViewById(R.id.edit_text_present_address_landmark);
        edit_text_dl_no = findViewById(R.id.edit_text_dl_no);
        edit_text_dl_expiry_date = findViewById(R.id.edit_text_dl_expiry_date);
        edit_text_aadhar_number = findViewById(R.id.edit_text_aadhar_number);
        edit_text_key_skills = findViewById(R.id.edit_text_key_skills);
        edit_text_clientEmp_Code = findViewById(R.id.edit_text_clientEmp_Code);
        //spinner fields
        spinner_state = findViewById(R.id.spinner_state);
        spinner_hiring_city = findViewById(R.id.spinner_hiring_city);
        spinner_recruiter_name = findViewById(R.id.spinner_recruiter_name);
        spnMaritalStatus = findViewById(R.id.spnMaritalStatus);
        spnGenderReg = findViewById(R.id.spnGenderReg);
        // Every widget field is assigned here from the activity_update_info layout; onCreate
        // relies on all of them being present.
        btn_scan = findViewById(R.id.btn_scan);
    }

    /**
     * instance is set again here so it points at this activity whenever it becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        instance = this;
    }

    /**
     * Cancelling by tag stops Volley from delivering the save response to this activity once it
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Repeats the cancellation from onPause; cancelling again is harmless.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Last chance to cancel the tagged save request before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Finishes directly, with no prompt about unsaved edits.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inflates save_menu, which holds the action_Save item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up navigation finishes the activity. Save checks connectivity first and shows a dialog
     * instead of sending when offline. Both cases return true to mark the item handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_Save:
                if (cd.isConnectingToInternet()) {
                    saveCandidateBasicInfo();
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*****************************
     * Get Device id from server
     ***********************************/
    public void getDeviceID() {
        // Sends the candidate's contact number, candidate code, a device id, the Wi-Fi IP address
        // and a token as HTTP headers on a GET request. Null contact or code values become empty
        // strings. Nothing from the response or an error is stored or shown.
        final String contactNo = spManager.getCandidateContactNo() != null ? spManager.getCandidateContactNo() : "";
        final String candidateCode = spManager.getCandidateCode() != null ? spManager.getCandidateCode() : "";
        final String deviceID = "12345";
        String Url = "https://api.hrms.example/api/HRMSECare/GetDeviceID";
        StringRequest postReq = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is parsed only to check that it is a JSON array; a parse failure is
                // caught and dropped.
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        // response is only checked for valid JSON
                        new JSONArray(response).length();
                    } catch (Exception ex) {
                        String Error = ex.getMessage();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String ErrorResponse = error.getMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", contactNo);
                params.put("CandidateCode", candidateCode);
                params.put("DeviceID", deviceID);
                params.put("IPAddress", Connectivity.getWifiIPAddress(UpdateInfoActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(postReq, TAG);
    }

    /**
     * Perform validations on Form Fields
     * <p/>
     * All fields have to return True in order to save.
     */
    public boolean validateForm() {
        // The checks run in a fixed order, and the first failure shows one toast, focuses that
        // field and returns false. So the user sees one problem at a time, in the order of these
        // checks.
        if (edit_text_name.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.first_name_validation));
            edit_text_name.requestFocusFromTouch();
            return false;
        }
        if (edit_text_father_name.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.father_name_validation));
            edit_text_father_name.requestFocusFromTouch();
            return false;
        }
        if (edit_text_contact_no.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.contact_no_validation));
            edit_text_contact_no.requestFocusFromTouch();
            return false;
        } else if (edit_text_contact_no.getText().toString().length() != 10) {
            Application.showToast(getResources().getString(R.string.mobile_validation));
            edit_text_contact_no.requestFocusFromTouch();
            return false;
        }
        // The alternate number is optional. If given, it must be 10 characters long and must
        // differ from the main number.
        if (!edit_text_alternate_contact_no.getText().toString().trim().isEmpty()) {
            if (edit_text_alternate_contact_no.getText().toString().length() != 10) {
                Application.showToast(getResources().getString(R.string.mobile_validation));
                edit_text_alternate_contact_no.requestFocusFromTouch();
                return false;
            } else if (edit_text_alternate_contact_no.getText().toString().trim().equals(edit_text_contact_no.getText().toString().trim())) {
                Application.showToast(getResources().getString(R.string.alternate_no_validation));
                edit_text_alternate_contact_no.requestFocusFromTouch();
                return false;
            }
        }

        // When the DOB is empty, performClick reopens the date picker through onClick. The
        // separator picks which parser applies the 18-year rule, and text with neither '-' nor '/'
        // skips the age check.
        if (edit_text_dob.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.dob_validation));
            edit_text_dob.requestFocusFromTouch();
            edit_text_dob.performClick();
            return false;
        } else if (edit_text_dob.getText().toString().trim().contains("-")){
            if (!getDateDifference(edit_text_dob.getText().toString().trim())) {
                Application.showToast(getResources().getString(R.string.age_validation));
                edit_text_dob.requestFocusFromTouch();
                edit_text_dob.performClick();
                return false;
            }
        }else if(edit_text_dob.getText().toString().trim().contains("/")){
            if (!getDateDifferenceUsingSlash(edit_text_dob.getText().toString().trim())) {
                Application.showToast(getResources().getString(R.string.age_validation));
                edit_text_dob.requestFocusFromTouch();
                edit_text_dob.performClick();
                return false;
            }
        }
        // Pincodes are optional, but when present they must be exactly 6 characters long; the text
        // is not trimmed here.
        if (!edit_text_permanent_address_pincode.getText().toString().isEmpty() && edit_text_permanent_address_pincode.getText().toString().length() != 6) {
            Application.showToast(getResources().getString(R.string.pincode_validation_digit));
            edit_text_permanent_address_pincode.requestFocusFromTouch();
            return false;
        }
        if (!edit_text_present_address_pincode.getText().toString().isEmpty() && edit_text_present_address_pincode.getText().toString().length() != 6) {
            Application.showToast(getResources().getString(R.string.pincode_validation_digit));
            edit_text_present_address_pincode.requestFocusFromTouch();
            return false;
        }
        if (spinner_state.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.state_validation));
            spinner_state.requestFocusFromTouch();
            return false;
        }
        // A candidate whose saved name is "Admin" may save with the placeholder city; the saved
        // city code is then empty.
        if ((spinner_hiring_city.getSelectedItemPosition() == 0) && !spManager.getCandidateName().equalsIgnoreCase("Admin")) {
            Application.showToast(getResources().getString(R.string.city_validation));
            spinner_hiring_city.requestFocusFromTouch();
            return false;
        }
        // The DL number and its expiry go together: either one without the other fails. An expiry
        // that is given must be later than now.
        if (!edit_text_dl_no.getText().toString().isEmpty() && edit_text_dl_expiry_date.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.dl_expirydate_validation));
            edit_text_dl_expiry_date.requestFocusFromTouch();
            edit_text_dl_expiry_date.performClick();
            return false;
        }
        if (!edit_text_dl_expiry_date.getText().toString().isEmpty() && edit_text_dl_no.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.dl_number_validation));
            edit_text_dl_no.requestFocusFromTouch();
            return false;
        }
        if (!edit_text_dl_expiry_date.getText().toString().isEmpty()) {
            if (!checkDlExpiryDate(edit_text_dl_expiry_date.getText().toString())) {
                Application.showToast(getResources().getString(R.string.dl_expirydate_check_validation));
                edit_text_dl_expiry_date.requestFocusFromTouch();
                edit_text_dl_expiry_date.performClick();
                return false;
            }
        }

        return true;
    }

    /**
     * SET ON LISTENER FOR HANDLING CLICKS ON VIEWS
     */
    @Override
    public void onClick(View v) {
        // Each of the three form fields and the scan button goes to its own handler. Any other
        // view falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.edit_text_dob:
                datePicker.showDatePickerDialog(edit_text_dob, edit_text_permanent_address);
                break;
            case R.id.edit_text_dl_expiry_date:
                // The expiry picker opens only after a DL number has been typed; otherwise a toast
                // is shown and the case ends early.
                if (edit_text_dl_no.getText().toString().trim().isEmpty())
                {
                    Application.showToast(getResources().getString(R.string.dl_number_validation));
                    edit_text_dl_no.setFocusable(true);
                    break;
                }else {
                    datePicker.showDatePickerDialog(edit_text_dl_expiry_date);
                }
                //here check that the candidate is at least 18 years old
                if (edit_text_dob.getText().toString().trim().contains("-")){
                    if (!getDateDifference(edit_text_dob.getText().toString().trim())) {
                        Application.showToast("Age difference between dob and dl-date should be greater than 18.");
                        edit_text_dob.requestFocusFromTouch();
                        edit_text_dob.performClick();
                    }
                }else if (edit_text_dob.getText().toString().trim().contains("/")){
                    if (!getDateDifferenceUsingSlash(edit_text_dob.getText().toString().trim())) {
                        Application.showToast("Age difference between dob and dl-date should be greater than 18.");
                        edit_text_dob.requestFocusFromTouch();
                        edit_text_dob.performClick();
                    }
                }

                break;
            case R.id.edit_text_key_skills:
                // Opens the multi-choice dialog with the skills in checkedItemList already ticked.
                multipleSelectionKeySkills(listKeySkills, checkedItemList);
                break;
            case R.id.btn_scan:
                // The scan result arrives later in onActivityResult, not here.
                startBarcodeScanner();
                break;
            default:
                break;
        }
    }

    /**
     * A null document from getDomElement means the text was not well-formed XML; the flag tells
     * onActivityResult to skip the refresh. DOM's getAttribute returns an empty string for a
     * missing attribute, so every field below is assigned, empty when the attribute is absent.
     */
    public void parsexml(String xml) {
        Document doc = getDomElement(xml);
        if (doc == null) {
            Toast.makeText(this, "Invalid aadhar card QrCode format.", Toast.LENGTH_SHORT).show();
            invalidAadharFormat = 1;
        } else {

            Element root = doc.getDocumentElement();
            if (root.getAttribute("uid") != null)
                aadharNumber = root.getAttribute("uid");
            if (root.getAttribute("name") != null)
                name = root.getAttribute("name");
            if (root.getAttribute("gender") != null)
                gender = root.getAttribute("gender");
            if (root.getAttribute("yob") != null)
                yob = root.getAttribute("yob");
            if (root.getAttribute("co") != null)
                careof = root.getAttribute("co");
            if (root.getAttribute("house") != null)
                house = root.getAttribute("house");
            if (root.getAttribute("loc") != null)
                loc = root.getAttribute("loc");
            if (root.getAttribute("gname") != null)
                guardian = root.getAttribute("gname");
            if (root.getAttribute("lm") != null)
                landmark = root.getAttribute("lm");
            if (root.getAttribute("vtc") != null)
                village = root.getAttribute("vtc");
            if (root.getAttribute("po") != null)
                postoffice = root.getAttribute("po");
            if (root.getAttribute("dist") != null)
                dist = root.getAttribute("dist");
            if (root.getAttribute("state") != null)
                state = root.getAttribute("state");
            if (root.getAttribute("pc") != null)
                pincode = root.getAttribute("pc");
            if (root.getAttribute("dob") != null)
                dateofbirth = root.getAttribute("dob");
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Initialized", true);
            editor.putBoolean("isAadharCardScanned", true);
            editor.putString("CandidateName", name);
            // Uses the guardian name if present. Otherwise, a care-of value starting with "S/O"
            // has "S/O:" removed, so "S/O:ABC" gives "ABC", while "S/O ABC" (no colon) is kept
            // unchanged. Any other value gives "".
            String fatherName = !guardian.equalsIgnoreCase("") ? guardian : (careof.startsWith("S/O") ? careof.replace("S/O:", "") : "");
            editor.putString("FatherName", fatherName);
            editor.putString("DOB", dateofbirth);
            // Joins five parts with ", ", so missing parts leave empty segments such as ", , ".
            String fullAddress = house + ", " + loc + ", " + village + ", " + postoffice + ", " + dist;
            editor.putString("PermanentAddress", fullAddress);
            editor.putString("PermanentLandmark", landmark);
            editor.putString("PermanentPincode", pincode);
            editor.putString("AadharNumber", aadharNumber);
            // commit writes synchronously, so the getCandidateInfoLocal call in onActivityResult
            // right after this reads the new values.
            editor.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Only results carrying this request code are handled, and a null intent, or one with no
        // contents (a cancelled scan), is ignored. Portrait orientation is set again because the
        // scanner was started with orientation unlocked.
        if (requestCode == BAR_SCANNER_CODE) {
            if (intent != null) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (result.getContents() == null)
                    return;
                // The form is refreshed only when parsing succeeded, and the flag is reset
                // afterwards so the next scan starts clean.
                parsexml(result.getContents());
                if (invalidAadharFormat != 1) {
                    Toast.makeText(this, "Scan Complete.", Toast.LENGTH_SHORT).show();
                    getCandidateInfoLocal();
                }
                invalidAadharFormat = 0;
            }
        }

    }

    /**
     * The DOCTYPE ban is requested through a feature flag. If the parser does not support it, the
     * exception is logged and parsing goes ahead with entity expansion still off. Any
     * configuration, parse or I/O failure returns null, which parsexml reports as an invalid QR
     * format.
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();
        // Scanned content is untrusted: no DOCTYPE, no entity expansion
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "" + e.getMessage());
        }
        dbf.setExpandEntityReferences(false);
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        }
        catch (ParserConfigurationException e) {
            return null;

        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;

        }
        // return DOM
        return doc;
    }

    /**
     * MULTIPLE ITEM SELECTION ON TAP
     **/
    protected void multipleSelectionKeySkills(final List<String> listNames, List<String> selectedItems) {
        // Builds a dialog around a multi-choice ListView of listNames. Okay joins the ticked rows
        // with commas in list order, writes the result to the key skills field and updates
        // checkedItemList. Cancel leaves both unchanged.
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UpdateInfoActivity.this);
            builder.setTitle("Select Key Skills");
            final ListView listView = new ListView(UpdateInfoActivity.this);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    String selectedItem = "";
                    for (int x = 0; x < listView.getCount(); x++) {
                        if (listView.isItemChecked(x)) {
                            selectedItem += selectedItem.equals("") ? listView.getItemAtPosition(x) : "," + listView.getItemAtPosition(x);
                        }
                        // This runs once per row, so after the loop checkedItemList matches the
                        // final joined string. With nothing ticked it becomes a one-element list
                        // holding "".
                        checkedItemList = selectedItem.contains(",") ? Arrays.asList(selectedItem.split(",")) : Arrays.asList(selectedItem);
                    }
                    edit_text_key_skills.setText(selectedItem);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final ArrayAdapter listViewAdapter = new ArrayAdapter(UpdateInfoActivity.this, android.R.layout.simple_list_item_multiple_choice, listNames);
            listView.setAdapter(listViewAdapter);
            // Stored names are trimmed before lookup because a saved comma-separated string may
            // have spaces after the commas.
            if (selectedItems.size() > 0) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    listView.setItemChecked(listNames.indexOf(selectedItems.get(i).trim()), true);
                }
            }
            builder.setView(listView);
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    /**********************************
     * Fetch key values based on values in Hashmap
     ***************************/
    public String matchValueFromHashmap(HashMap<String, String> hashMap, String valueToMatch) {
        // Reverse lookup: returns the trimmed key of the last entry whose value equals
        // valueToMatch (case-sensitive), in HashMap order, or "" when none matches. Example:
        // {"S1": "Goa"} with "Goa" gives "S1".
        String matchKey = "";
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getValue().equals(valueToMatch)) {
                matchKey = entry.getKey();
            }
        }
        return matchKey.trim();
    }

    /**********************************
     * Fetch values based on keys in Hashmap
     ***************************/
    public String matchKeyFromHashmap(HashMap<String, String> hashMap, String keyToMatch) {
        // Gives the same result as get(keyToMatch), found by a linear scan, but returns "" instead
        // of null for a missing key and trims the value.
        String matchValue = "";
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getKey().equals(keyToMatch)) {
                matchValue = entry.getValue();
            }
        }
        return matchValue.trim();
    }

    /**
     * Runs only when saved candidate data exists. Several fields are set twice: a conditional
     * first pass, then an unconditional second pass. The later setText wins, so for example the
     * contact number shown is always the saved one. The text "null" counts as no value for several
     * fields.
     */
    public void getCandidateInfoLocal() {
        // Shared preference data
        if (spManager.getSharedPreferenceExistence()) {
            edit_text_name.setText(spManager.getCandidateName());
            if(!edit_text_name.getText().toString().isEmpty()) {
                edit_text_father_name.setText(spManager.getCandidateFatherName());
            }
            if(!edit_text_father_name.getText().toString().isEmpty()) {
                edit_text_contact_no.setText(spManager.getCandidateContactNo());
            }
            if (spManager.getCandidateAlternateContactNo() != null && !spManager.getCandidateAlternateContactNo().equals("null")) {
                edit_text_alternate_contact_no.setText(spManager.getCandidateAlternateContactNo());
            }
            edit_text_dob.setText(spManager.getCandidateDOB());
            if(!edit_text_dob.getText().toString().isEmpty()) {
                edit_text_permanent_address.setText(spManager.getCandidatePermanentAddress());
            }
            edit_text_permanent_address_pincode.setText(spManager.getCandidatePermanentPincode().equals("null") ? ""  : spManager.getCandidatePermanentPincode() );
            edit_text_permanent_address_landmark.setText(spManager.getCandidatePermanentLandmark());
            edit_text_present_address.setText(spManager.getCandidatePresentAddress());
            edit_text_present_address_pincode.setText(spManager.getCandidatePresentPincode());
            edit_text_present_address_landmark.setText(spManager.getCandidatePresentLandmark());
            edit_text_dl_no.setText(spManager.getCandidateDLNo()  == null ? "" : spManager.getCandidateDLNo());
            edit_text_dl_expiry_date.setText(spManager.getCandidateDLExpiryDate());
            edit_text_contact_no.setText(spManager.getCandidateContactNo());
            edit_text_clientEmp_Code.setText(spManager.getClietEmpCode());
            if(!edit_text_contact_no.getText().toString().isEmpty()) {
                edit_text_alternate_contact_no.setText(spManager.getCandidateAlternateContactNo());
            }
            edit_text_permanent_address.setText(spManager.getCandidatePermanentAddress());
            edit_text_permanent_address_pincode.setText(spManager.getCandidatePermanentPincode()  != null ?   spManager.getCandidatePermanentPincode() :"");
            edit_text_permanent_address_landmark.setText(spManager.getCandidatePermanentLandmark());
            edit_text_present_address.setText(spManager.getCandidatePresentAddress());
            if (spManager.getCandidatePresentPincode() != null && !spManager.getCandidatePresentPincode().equals("null"))
                edit_text_present_address_pincode.setText(spManager.getCandidatePresentPincode());
            edit_text_present_address_landmark.setText(spManager.getCandidatePresentLandmark());
            if (spManager.getCandidateDLNo() != null && !spManager.getCandidateDLNo().equals("null")) {
                edit_text_dl_no.setText(spManager.getCandidateDLNo());
            }
            if ((spManager.getCandidateDLExpiryDate() != null) && (!spManager.getCandidateDLExpiryDate().equals("null"))) {
                edit_text_dl_expiry_date.setText(spManager.getCandidateDLExpiryDate());
            }

            // The state is restored by its code. The reverse lookup gives the name, and getIndex
            // finds that name's row. When that row is not the one shown, stateSelectionCount is reset so the
            // state selection callback that follows does not clear the restored city; the same row
            // brings no callback.
            if ((!spManager.getCandidateStateCode().isEmpty()) && (hashMapState.containsValue(spManager.getCandidateStateCode()))) {
                // The state is stored as a code, so it is turned into a name and then into a
                // spinner row.
                int statePosition = getIndex(spinner_state, matchValueFromHashmap(hashMapState, spManager.getCandidateStateCode()));
                if (spinner_state.getSelectedItemPosition() != statePosition)
                    stateSelectionCount = 0;
                spinner_state.setSelection(statePosition);
            }
            // hashMapCity holds only the cities of the state last loaded, from onCreate or the
            // listener, so a saved city from another state is not restored.
            if ((!spManager.getCandidateCityCode().isEmpty()) && (hashMapCity.containsKey(spManager.getCandidateCityCode()))) {
                spinner_hiring_city.setSelection(getIndex(spinner_hiring_city, matchKeyFromHashmap(hashMapCity, spManager.getCandidateCityCode())));
            }

            if ((!spManager.getCandidateRecruiterID().isEmpty()) && (hashMapRecruiterDetials.containsKey(spManager.getCandidateRecruiterID()))) {
                // Turns the saved recruiter id into its code, then looks for the row whose text
                // after ':' matches it case-insensitively. For example, a row "X:R01" matches code
                // "R01". If no row matches, the index stays 0, the first row.
                String recruiter_Code = matchKeyFromHashmap(hashMapRecruiterDetials, spManager.getCandidateRecruiterID());
                int index = 0;
                for (int i = 1; i < listRecruiterNames.size(); i++) {
                    String key = listRecruiterNames.get(i).split(":")[1];
                    if (key.equalsIgnoreCase(recruiter_Code)) {
                        index = listRecruiterNames.indexOf(listRecruiterNames.get(i));
                    }
                }
                spinner_recruiter_name.setSelection(index);
            }

            if (spManager.getCandidateKeySkillIDs() != null && !spManager.getCandidateKeySkillIDs().trim().equals("null")) {
                edit_text_key_skills.setText(spManager.getCandidateKeySkillIDs());
                // Both the visible text and the dialog's pre-checked list come from the same saved
                // comma-separated string.
                checkedItemList = spManager.getCandidateKeySkillIDs().contains(",") ? Arrays.asList(spManager.getCandidateKeySkillIDs().split(",")) : Arrays.asList(spManager.getCandidateKeySkillIDs());
            }
            if ((spManager.getAadharNumber() != null) && (!spManager.getAadharNumber().trim().equalsIgnoreCase("null")))

            {
                edit_text_aadhar_number.setText(spManager.getAadharNumber());
            }
            if((spManager.getCandidateGender()!=null) && (!spManager.getCandidateGender().trim().equals("null"))){
                // The case-insensitive match lets a stored lower-case gender select the upper-case
                // row.
                for (String s : listGender) {
                    if (spManager.getCandidateGender().equalsIgnoreCase(s)) {
                        int index = listGender.indexOf(s);
                        spnGenderReg.setSelection(index);
                    }
                }
            }
            if((spManager.getMarriageStatus()!=null) && (!spManager.getMarriageStatus().trim().equals("null")))
                for (String s : martialStatus) {
                    if (spManager.getMarriageStatus().equalsIgnoreCase(s)) {
                        int index = martialStatus.indexOf(s);
                        spnMaritalStatus.setSelection(index);
                    }
                }
        }
        // Reset the OTP mobile number preference to the current contact number
        spManager.removeOTPMobileNoSharedPreference();
        SharedPreferences preferences = getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MobileNo", edit_text_contact_no.getText().toString().trim());
        editor.putString("OTPClear", "1");
        editor.commit();
    }

    /**
     * Save candidate basic info to server
     */
    public void saveCandidateBasicInfo() {

        // Nothing is sent unless validateForm passes. Every value is captured into finals now, so
        // the request carries what was on screen at tap time even if the form changes before
        // Volley sends it.
        if (validateForm()) {
            SharedPreferences preferences = getSharedPreferences("Candidate", Context.MODE_PRIVATE);
            // Defaults to "0" when no candidate id has been stored yet.
            final String candidateId = preferences.getString("CandidateID", "0");
            final String candidateName = edit_text_name.getText().toString().trim();
            final String father_name = edit_text_father_name.getText().toString().trim();
            final String contactNo = edit_text_contact_no.getText().toString().trim();
            final String alternateContactNo = edit_text_alternate_contact_no.getText().toString().trim();
            final String Marriage_Status_Spinnerdata = spnMaritalStatus.getSelectedItem().toString().trim();
            final String Gender_SpinnerData = spnGenderReg.getSelectedItem().toString().trim();
            final String clientEmpCodeText = edit_text_clientEmp_Code.getText().toString().trim();
            final String Marriage_Status;
            // Placeholder rows are sent as empty strings rather than as their label text.
            if (Marriage_Status_Spinnerdata.equalsIgnoreCase("Select MaritalStatus")){
                Marriage_Status = "";
            }else {
                Marriage_Status = Marriage_Status_Spinnerdata;
            }
            final String Gender ;
            if (Gender_SpinnerData.equalsIgnoreCase("Select Gender")){
                Gender = "";
            }else {
                Gender = Gender_SpinnerData;
            }
            final String dob = edit_text_dob.getText().toString().trim();
            final String permanentAddress = edit_text_permanent_address.getText().toString().trim();
            final String permanentPincode = edit_text_permanent_address_pincode.getText().toString().trim();
            final String permanentLandmark = edit_text_permanent_address_landmark.getText().toString().trim();
            final String presentAddress = edit_text_present_address.getText().toString().trim();
            final String presentPincode = edit_text_present_address_pincode.getText().toString().trim();

            final String presentLandmark = edit_text_present_address_landmark.getText().toString().trim();
            // Turns the displayed state and city names back into codes. With the placeholder city,
            // which only an "Admin" name can save, the city code becomes "".
            final String state_code = matchKeyFromHashmap(hashMapState, spinner_state.getSelectedItem().toString());
            final String city_code = matchValueFromHashmap(hashMapCity, spinner_hiring_city.getSelectedItem().toString());
            final String dl_no = edit_text_dl_no.getText().toString().trim();
            final String dl_expiry_date = edit_text_dl_expiry_date.getText().toString().trim();
            // The placeholder recruiter is sent as "0". Otherwise the code after ':' in the row
            // text is turned back into the recruiter id.
            if (spinner_recruiter_name.getSelectedItem().toString().trim().equalsIgnoreCase("Select Recuriter Name")) {
                recruiter_id = "0";
            } else {
                recruiter_id = matchValueFromHashmap(hashMapRecruiterDetials, spinner_recruiter_name.getSelectedItem().toString().trim().split(":")[1]);
            }
            String[] skillNames;
            // Splits the skill names on commas and maps each to its id. "Java, SQL" with {"7":
            // "Java", "9": "SQL"} gives "7,9". A name with no matching skill adds an empty piece,
            // and an empty field gives "".
            if (edit_text_key_skills.getText().toString().contains(",")) {
                skillNames = edit_text_key_skills.getText().toString().trim().split(",");
            } else {
                skillNames = new String[]{edit_text_key_skills.getText().toString().trim()};
            }
            String keyskills = "";
            for (int i = 0; i < skillNames.length; i++) {
                keyskills += (keyskills.equals("")) ? matchValueFromHashmap(hashMapKeySkills, skillNames[i].toString().trim()) : "," + matchValueFromHashmap(hashMapKeySkills, skillNames[i].toString().trim());
            }
            final String skill_ids = keyskills;
            // candidate type
            String type = spManager.getCandidateType();
            // A blank type is sent as "Candidate".
            type = type.trim().equalsIgnoreCase("") ? "Candidate" : type;
            final String aadharNumberText = edit_text_aadhar_number.getText().toString().trim();
            final String type_final = type;
            String Url = "https://api.hrms.example/api/HRMSECare/SaveUpdateCandidateBasicInfo";
            StringRequest postReq = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String Result = getResources().getString(R.string.record_save_status_fail);
                    boolean state = false;
                    if (response != null) {
                        try {

                            JSONArray jarr = new JSONArray(response);
                            if (jarr.length() > 0) {
                                JSONObject jobj = jarr.getJSONObject(0);
                                if (!jobj.has("Error")) {
                                    boolean blnResult = jobj.getBoolean("State");
                                    if (blnResult) {
                                        spManager.removeOTPMobileNoSharedPreference();
                                        Result = jobj.getString("Res");
                                        state = true;
                                        // On success the server-assigned code, id, skill ids, type
                                        // and appointment URL are stored along with the submitted
                                        // form values. The id goes under both "CandidateID" and
                                        // "CandidateID_EMS". The form is then reloaded from these
                                        // preferences, and getDeviceID uses the type just stored.
                                        SharedPreferences preferences = getSharedPreferences("Candidate", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("Initialized", true);
                                        editor.putBoolean("BasicInfoUpdateStatus", true);
                                        editor.putString("CandidateCode", jobj.getString("CandidateCode"));
                                        editor.putString("CandidateID", String.valueOf(jobj.getInt("CandidateID")));
                                        editor.putString("CandidateID_EMS", String.valueOf(jobj.getInt("CandidateID")));
                                        editor.putString("CandidateName", candidateName);
                                        editor.putString("FatherName", father_name);
                                        editor.putString("DOB", dob);
                                        editor.putString("ContactNo", contactNo);
                                        editor.putString("AlternateContactNo", alternateContactNo);
                                        editor.putString("PermanentAddress", permanentAddress);
                                        editor.putString("PermanentPincode", permanentPincode);
                                        editor.putString("PermanentLandmark", permanentLandmark);
                                        editor.putString("PresentAddress", presentAddress);
                                        editor.putString("PresentPincode", presentPincode);
                                        editor.putString("PresentLandmark", presentLandmark);
                                        editor.putString("RecruiterID", recruiter_id);
                                        editor.putString("KeySkillIDs", jobj.getString("JobSkils"));
                                        editor.putString("CityCode", city_code);
                                        editor.putString("StateCode", state_code);
                                        editor.putString("DLNo", dl_no);
                                        editor.putString("DLExpiryDate", dl_expiry_date);
                                        editor.putString("CandidateType", jobj.getString("CandidateType"));
                                        editor.putString("AppointmentURL", jobj.getString("AppointmentURL"));
                                        editor.putString("AadharNumber", aadharNumberText);
                                        editor.putString("MarriageStatus",Marriage_Status);
                                        editor.putString("Gender",Gender);
                                        editor.putString("ClientEmpCode",clientEmpCodeText);
                                        editor.commit();
                                        getCandidateInfoLocal();
                                        if (!spManager.getCandidateType().equalsIgnoreCase("Employee"))
                                            getDeviceID();
                                        state = true;
                                    } else {
                                        Result = jobj.getString("Res");
                                    }
                                } else {
                                    Result = jobj.getString("Error");
                                }
                            }
                        } catch (JSONException ex) {
                            Result = ex.getMessage();
                        }
                    }
                    // Only a successful save moves on, to the candidate or employee home screen by
                    // stored type, clearing the task. A failure shows the message and leaves the
                    // form open for edits.
                    if (state) {
                        alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), Result, false, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                                if (!spManager.getCandidateType().equalsIgnoreCase("Employee")) {
                                    Intent intent = new Intent(UpdateInfoActivity.this, HomeCandidateActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(UpdateInfoActivity.this, HomeEmpolyeeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        }, null);
                    } else {
                        alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), Result, false, new ICustomClickListener() {
                            @Override
                            public void onClick() {
                            }
                        }, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors all show the same generic failure text; the Volley
                    // message is not displayed.
                    String ErrorResponse = error.getMessage();
                    alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), getResources().getString(R.string.record_save_status_fail), false, null, null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("EMP_ID", candidateId);
                    params.put("CANIDATE_NAME", candidateName);
                    params.put("FATHER", father_name);
                    params.put("CONTACT_NO", contactNo);
                    params.put("ALTERNATE_CONTACT_NO", alternateContactNo);
                    params.put("DOB", dob);
                    params.put("PERMANENT_ADDRESS", permanentAddress);
                    params.put("PERMANENT_PINCODE", permanentPincode);
                    params.put("PERMANENT_LANDMARK", permanentLandmark);
                    params.put("PRESENT_ADDRESS", presentAddress);
                    params.put("PRESENT_PINCODE", presentPincode);
                    params.put("PRESENT_LANDMARK", presentLandmark);
                    params.put("HIRING_CITY_CODE", city_code);
                    params.put("DLNO", dl_no);
                    params.put("DL_EXPIRY_DATE", dl_expiry_date);
                    params.put("RECRUITER_ID", recruiter_id);
                    params.put("SKILLS_ID", skill_ids);
                    params.put("TYPE", type_final);
                    params.put("AADHARNO", aadharNumberText);
                    params.put("Gender",Gender);
                    params.put("MarriageStatus",Marriage_Status);
                    params.put("ClientEmpCode",clientEmpCodeText);
                    params.put("IPAddress", Connectivity.getWifiIPAddress(UpdateInfoActivity.this));
                    params.put("Token",ApplicationConfiguration.GetToken());
                    return params;
                }
            };
            // Adding request to request queue
            Application.getInstance().addToRequestQueue(postReq, tag_string_req);
        }
    }
}
