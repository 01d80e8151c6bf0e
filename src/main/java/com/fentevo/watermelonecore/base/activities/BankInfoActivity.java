/*
 * Shows and edits a candidate's bank details: bank name, account number, holder name, IFSC code
 * and a cheque photo. onCreate binds the views, loads bank names from the local database, sorts
 * them and binds them to the spinner, then fetches the saved details from the server and fills the
 * form, including the decoded cheque image. The camera button goes through a permission dispatcher
 * to captureImage, and onActivityResult turns the photo into the Base64 string held in
 * imageBase64. Save validates the form and posts every field together with imageBase64 and
 * ScannedImageID. isActivityOnFront controls whether the progress dialog is shown or dismissed,
 * and loadRequest lets onResume send the load again if a pause cancelled it.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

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
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.BitmapFactoryClass;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.ImageCaptureClass;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoActivity extends AppCompatActivity {
    /**
     * Points to the activity most recently created, since onCreate assigns it each time.
     */
    public static BankInfoActivity instance;
    Spinner spinner_bank_name;
    EditText edit_text_account_no, edit_text_account_holder_name, edit_ifsc_code;
    ImageView image_capture_browse_photo;
    Button button_camera, button_clear_photo;
    SharedPreferenceManager spManager;
    DataBaseHandlerSelect dbSelect;
    ConnectionDetector cd;
    AlertDialogManager alertDialog;
    /**
     * Set in onStart and onResume and cleared in onPause and onStop; showDialog and dismissDialog
     * do nothing while it is false.
     */
    boolean isActivityOnFront;
    /**
     * Replaced with a new dialog on every showDialog call, so dismissDialog only closes the latest
     * one.
     */
    Dialog pd;
    MenuItem action_save;

    private String tag_string_req = BankInfoActivity.class.getSimpleName();

    String imageName = "";
    String picturePath;
    //Buiding the Image as Binary Data for Post
    String imageBase64 = "";
    Bitmap bmp;
    /**
     * Empty means no stored cheque image; it is filled from the loaded details or from a
     * successful save, and an empty value is posted as "0".
     */
    String ScannedImageID = "";
    // The last load sent; cancelled by a pause before its answer came, it is sent again on resume.
    StringRequest loadRequest;

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int RESULT_LOAD_IMAGE = 200;
    /**
     * File-scheme URI of the photo file, used to read its path after capture; it is kept in the
     * saved instance state so it survives the activity being recreated while the camera is open.
     */
    private Uri fileUri; // file url to store image
    /**
     * Content URI handed to the camera app; only captureImage sets it, and onActivityResult treats
     * null as a failed capture.
     */
    Uri uriFile;
    public static final int MEDIA_TYPE_IMAGE = 1;
    TextWatcher ifscWatcher=null;
    /**
     * Matches one ASCII letter; used for IFSC positions 0 to 3.
     */
    String regaxMatchPatternChar ="[a-zA-Z]";
    /**
     * Matches a single '0'; used for IFSC position 4.
     */
    String regaxMatchPatternNumber ="[0]";
    boolean flagChar = false,flagZero=false;
    /**
     * Index of the most recent edit, recorded in onTextChanged so afterTextChanged can inspect the
     * same character.
     */
    int   starts = 0;

    HashMap<String, String> hashBankName = new HashMap<String, String>();
    /**
     * Sorted bank names with the placeholder at index 0, in the same order as the spinner adapter,
     * so indexOf on a name gives its spinner position.
     */
    List<String> listBankName = new ArrayList<>();
    /**
     * Setup order matters: the views must be bound before listeners are attached, and the helpers
     * must exist before the bank list is loaded. Any exception during setup is shown as a toast
     * with its message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        instance = this;
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Bank Detail");
            }

            getControls();
            // Restores the photo file URI when the activity is rebuilt while the camera was open,
            // so onActivityResult can still find the file.
            if (savedInstanceState!=null){
                fileUri = savedInstanceState.getParcelable("file_uri");
            }
            isActivityOnFront = true;
            spManager = new SharedPreferenceManager(BankInfoActivity.this);
            alertDialog = new AlertDialogManager(BankInfoActivity.this);
            cd = new ConnectionDetector(BankInfoActivity.this);
            dbSelect = new DataBaseHandlerSelect(this);
            // The bank list and saved details are loaded only when online; otherwise a dialog is
            // shown and the spinner stays without an adapter.
            if (cd.isConnectingToInternet()) {
                getBankName();
            } else {
                alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                        getResources().getString(R.string.internet_connection_error),false,null,null);
            }

            // A tap moves the caret to the end of the IFSC field.
            edit_ifsc_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_ifsc_code.setSelection(edit_ifsc_code.getText().length());
                }
            });

             // Enforces the IFSC shape while typing: positions 0 to 3 must be letters and are
             // upper-cased, position 4 must be '0', and a rejected character is removed. Edits
             // past position 4 keep the flags from the previous edit; after a valid '0' they stay
             // letter-accepting, so later letters are upper-cased.
             ifscWatcher= new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    starts = start;
                    // When text is deleted at the end, start equals the new length, so charAt
                    // throws. The exception is ignored and the flags keep their previous values.
                    try {
                        if (s.length() != 0) {
                            // Example: typing 'b' at index 2 matches the letter pattern, so
                            // flagChar is true and flagZero is false, and afterTextChanged
                            // upper-cases it to 'B'.
                            if (start == 0 || start <=3) {  //check for ascii for letters
                                Pattern p = Pattern.compile(regaxMatchPatternChar);
                                Matcher m = p.matcher(Character.toString(s.charAt(start)));
                                flagChar = m.matches();
                                flagZero=false;
                            } else if (start==4) {  //check for ascii for letter zero
                                Pattern p = Pattern.compile(regaxMatchPatternNumber);
                                Matcher m = p.matcher(Character.toString(s.charAt(start)));
                                flagZero = !m.matches();
                                flagChar = !flagZero;
                            }
                        }
                    }
                    catch (IndexOutOfBoundsException ex){

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Rewrites the text according to the flags set by onTextChanged. If charAt throws,
                // for example after deleting the last character, nothing happens and the listener
                // stays attached.
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        char ch = s.charAt(starts);

                        // With the flags never both true, exactly one of the three branches runs,
                        // so the listener is always detached before it is added again below.
                        if (flagChar && (!flagZero)) {
                            // Detaching before setText stops the rewrite from re-entering this
                            // watcher.
                            edit_ifsc_code.removeTextChangedListener(ifscWatcher); // Remove the listener
                            // String.replace swaps every occurrence of that character in the text,
                            // not just the one at starts. For example, typing 's' at index 3 of
                            // "sbis" gives "SBIS".
                            edit_ifsc_code.setText(s.toString().replace(s.charAt(starts), Character.toUpperCase(ch)));
                        } else if (!flagChar && (!flagZero)) {
                            edit_ifsc_code.removeTextChangedListener(ifscWatcher); // Remove the listener
                            // Removes every occurrence of the rejected character. For example,
                            // typing '1' at index 2 of "ab1" leaves "ab".
                            edit_ifsc_code.setText(s.toString().replace(Character.toString(s.charAt(starts)), ""));
                        } else if (!flagChar && flagZero) {
                                edit_ifsc_code.removeTextChangedListener(ifscWatcher); // Remove the listener
                                edit_ifsc_code.setText(s.toString().replace(Character.toString(s.charAt(starts)), ""));

                        }
                        edit_ifsc_code.addTextChangedListener(ifscWatcher); // Add the listener again
                        Editable etext = edit_ifsc_code.getText();
                        // setText moves the caret to the start, so it is moved back to the end
                        // here.
                        edit_ifsc_code.setSelection(etext.length());
                    }
                    catch (IndexOutOfBoundsException ex){

                    }

                }
            };
            edit_ifsc_code.addTextChangedListener(ifscWatcher);

            button_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the generated permissions dispatcher rather than calling
                    // captureImage directly.
                    BankInfoActivityPermissionsDispatcher.captureImageWithPermissionCheck(BankInfoActivity.this);
                }
            });

            button_clear_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearPhoto();
                }
            });

            spinner_bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // An IFSC code that is not exactly 11 characters is cleared, and the empty field
                // is then filled with the code the local database has for the chosen bank. A
                // complete 11-character code survives a change of bank.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    if(edit_ifsc_code.getText().toString().length()!=11) {
                        edit_ifsc_code.setText("");
                    }
                    if(edit_ifsc_code.getText().toString().equalsIgnoreCase("")) {
                        String bankname = spinner_bank_name.getSelectedItem().toString();
                        String ifsc_code = dbSelect.getIfscCode(bankname);
                        edit_ifsc_code.setText(ifsc_code);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        catch (Exception ex){
            Application.showToast("Exception: "+ex.getMessage());
        }
    }

    private void getControls() {
        spinner_bank_name = findViewById(R.id.spinner_bank_name);
        edit_text_account_no = findViewById(R.id.edit_text_account_no);
        edit_text_account_holder_name = findViewById(R.id.edit_text_account_holder_name);
        edit_ifsc_code = findViewById(R.id.edit_ifsc_code);
        image_capture_browse_photo = findViewById(R.id.image_capture_browse_photo);
        button_camera = findViewById(R.id.button_camera);
        button_clear_photo = findViewById(R.id.button_clear_photo);
    }

    /**
     * The placeholder is inserted after sorting so it stays at index 0, which validateForm treats
     * as "no bank chosen". The spinner is bound before getCandidateBankDetails, because the server
     * response looks up positions in listBankName.
     */
    public void getBankName()
    {
        listBankName = dbSelect.getBankName();
        Collections.sort(listBankName, new Comparator<String>() {
            // Case-insensitive ascending order; for example, "axis" sorts before "Bank" because
            // "axis" < "bank".
            @Override
            public int compare(String s1, String s2) {
                // ## Ascending order
                return s1.toLowerCase().compareTo(s2.toLowerCase()); // To compare string values
            }
        });
        listBankName.add(0,"Select Bank Name*");
        bindSpinner(listBankName,spinner_bank_name);
        getCandidateBankDetails();
    }

    /**
     * Keeps a reference to the Save item after inflating the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate save_menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save runs only after validateForm passes and a connection is present. Home closes the
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_Save:
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        saveBankInfo();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the list to the spinner using the platform's simple item layouts. A failure is logged
     * and the spinner is left as it was.
     */
    protected void bindSpinner(List<String> list, Spinner spinner) {
        try {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    /**
     * Sends a GET with identifying headers and fills the form from the JSON array it returns.
     * Every element with a non-null BankName overwrites the form, so the last such element wins.
     * JSON nulls arrive from getString as the text "null" and are turned into empty strings. The
     * request is tagged so the lifecycle methods can cancel it.
     */
    public void getCandidateBankDetails() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms-portal.example/api/WaterMelonHRMSECare/GetBankDetail", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null)
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            BankDetailInfo bankDetailInfo = new BankDetailInfo();
                            JSONObject jsnoObject = jsonArray.getJSONObject(i);
                            // Element that has no bank name is skipped entirely.
                            if (!jsnoObject.getString("BankName").equals("null"))
                            {
                                // Cleared first so that a previous image is not kept if this
                                // element's image fields fail to parse.
                                imageBase64 = "";
                                // The position comes from listBankName, which matches the adapter
                                // order, placeholder included.
                                int bankPosition = listBankName.indexOf(jsnoObject.getString("BankName"));
                                spinner_bank_name.setSelection(bankPosition);
                                edit_text_account_no.setText(jsnoObject.getString("AccountNumber").equalsIgnoreCase("null")?"":jsnoObject.getString("AccountNumber"));
                                bankDetailInfo.AccountHolder = jsnoObject.getString("AccountHolder").equalsIgnoreCase("null") ?"":jsnoObject.getString("AccountHolder");
                                edit_text_account_holder_name.setText(bankDetailInfo.AccountHolder);
                                bankDetailInfo.IFSCCode = jsnoObject.getString("IFSCCode").equalsIgnoreCase("null") ?"":jsnoObject.getString("IFSCCode");
                                edit_ifsc_code.setText(bankDetailInfo.IFSCCode);
                                ScannedImageID = jsnoObject.getString("ScannedImageID").equalsIgnoreCase("null")?"":jsnoObject.getString("ScannedImageID");
                                imageBase64 =  jsnoObject.getString("CheckBookImage").equalsIgnoreCase("null") ?"":jsnoObject.getString("CheckBookImage");

                                // A missing image decodes to zero bytes. BitmapFactory then
                                // returns null, and setImageBitmap(null) leaves the view empty.
                                byte[] decodedBytes = Base64.decode(jsnoObject.getString("CheckBookImage").equalsIgnoreCase("null")?"":jsnoObject.getString("CheckBookImage"), Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                image_capture_browse_photo.setImageBitmap(decodedBitmap);
                            }
                        }
                    }
                    catch (Exception ex){
                        Log.d("Error", ex.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {

            // On a network or server error the dialog is closed and the form is left empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {

            // Each request carries the Wi-Fi IP, the app token and the candidate's ID and type
            // read from shared preferences.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IPAddress", Connectivity.getWifiIPAddress(BankInfoActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("CandidateID", spManager.getCandidateID());
                params.put("Type", spManager.getCandidateType());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
        // Kept so onResume can tell from isCanceled whether a pause cut this load short.
        loadRequest = strReq;
    }

    /**
     * Runs only when some app can handle the capture intent. The camera writes to a file created
     * by ImageCaptureClass and exposed through FileProvider, with read and write grants on the
     * intent. fileUri keeps the same file's path for reading after capture.
     */
    public void captureImage() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // start the image capture Intent
            File photoFile = null;
            try {
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception e) {
                // A failure leaves photoFile null, which is handled just below.
                e.getMessage();
            }
            // With no file to write to (for example storage unavailable) the camera is not started.
            if (photoFile == null) {
                Toast.makeText(this,"Please try again",Toast.LENGTH_SHORT).show();
                return;
            }
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            uriFile = FileProvider.getUriForFile(this, "com.fentevo.watermelonecore.fileprovider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            fileUri = Uri.fromFile(photoFile);
            startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        }

    }

    /**
     * Resets every piece of photo state, so the next save posts an empty CHEQUE_COPY_IMAGE.
     * ScannedImageID is kept.
     */
    public void clearPhoto()
    {
        bmp = null;
        picturePath = null;
        imageName = "";
        imageBase64 = "";
        image_capture_browse_photo.setImageResource(0);
        image_capture_browse_photo.setBackgroundResource(R.drawable.image_back_gradient);
    }

    /**
     * Handles only a successful camera result. Two bitmaps are made from the file: a sampled one
     * to display at the REQUIRE_WIDTH/REQUIRE_HEIGHT size, and an upload version that is converted
     * to Base64 for saving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK){

            if (uriFile==null){
                Toast.makeText(this,"Please try again",Toast.LENGTH_SHORT).show();

            }else {
                // Tells observers of the content URI that the camera has written to it.
                getContentResolver().notifyChange(uriFile, null);


                Uri myUri = fileUri;

                try {
                    // throws FileNotFoundException when the photo file is missing
                    new FileInputStream(myUri.getPath());
                    bmp = BitmapFactoryClass.decodeSampledBitmapFromResource(myUri.getPath(), BitmapFactoryClass.REQUIRE_WIDTH,BitmapFactoryClass.REQUIRE_HEIGHT);
                    picturePath = myUri.getPath();
                    imageName = myUri.getLastPathSegment();
                    //Buiding the Image as Binary Data for Post
                    Bitmap bitmap = BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(picturePath);
                    imageBase64 = BitmapFactoryClass.ByteToBase64StringConversion(bitmap);
                    image_capture_browse_photo.setImageBitmap(bmp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * When the permission can no longer be requested, the dialog's button opens this app's system
     * settings page so the user can grant it there.
     */
    void showNeverAskForCamera(){
        alertDialog.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_never_ask_again), true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    /**
     * Passes results to the same dispatcher the camera button uses, so it can finish the pending
     * permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BankInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Preserves fileUri across recreation; onCreate reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file uri in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * The dialog is created only while the activity is in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pd = ProgressDialogManager.getInstance().progressDialog(this);
            pd.show();
        }
    }

    /**
     * The isActivityOnFront check means a response that arrives after onPause leaves the dialog
     * alone.
     */
    public void dismissDialog() {
        if (isActivityOnFront && pd != null){
            pd.dismiss();
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared before cancelling requests, so dismissDialog does nothing once the
        // activity has left the front. The cancelled requests' listeners will not close the
        // dialog, so it is closed first.
        dismissDialog();
        isActivityOnFront = false;
        super.onPause();
        // Cancels all requests tagged with this class name, the pending load and save included.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Clears the flag and cancels tagged requests again, for a stop that was not preceded by the
     * cancel in onPause.
     */
    @Override
    public void onStop() {
        isActivityOnFront = false;
        super.onStop();
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override public void onStart() {
        isActivityOnFront = true;
        super.onStart();
    }

    /**
     * Only an interrupted load is sent again; a save cancelled by a pause is not retried.
     */
    @Override
    public void onResume() {
        isActivityOnFront = true;
        super.onResume();
        if (loadRequest != null && loadRequest.isCanceled()) {
            getCandidateBankDetails();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any tagged requests still queued, so no listener runs against the destroyed
        // activity.
        super.onDestroy();
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing a toast and
     * focusing the offending field. Example: the IFSC value "SBIN00" is non-empty but 6 characters
     * long, so the length message is shown and the method returns false.
     */
    public boolean validateForm() {
        if (spinner_bank_name.getSelectedItemPosition() == 0) {
            Application.showToast(getResources().getString(R.string.bank_name_validation));
            spinner_bank_name.performClick();
            return false;
        }
        else if (edit_text_account_no.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.account_no_validation));
            edit_text_account_no.requestFocus();
            return false;
        }
        else if (edit_text_account_holder_name.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.account_holder_name_validation));
            edit_text_account_holder_name.requestFocus();
            return false;
        }
        else if (edit_ifsc_code.getText().toString().isEmpty()) {
            Application.showToast(getResources().getString(R.string.account_ifsc_validation));
            edit_ifsc_code.requestFocus();
            return false;
        }
        else if (!edit_ifsc_code.getText().toString().isEmpty() && edit_ifsc_code.getText().toString().length()!=11) {
            Application.showToast(getResources().getString(R.string.account_ifsc_validation_digit));
            edit_ifsc_code.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Posts the form fields and returns the outcome through a dialog. Only the first element of
     * the JSON response is read: an Error key or State false is a failure, and State true shows
     * the server's Res text and stores the returned ScannedImageID for later saves. On failure the
     * dialog shows a fixed retry text.
     */
    public void saveBankInfo() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.hrms-portal.example/api/WaterMelonHRMSECare/SaveBankInfo", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                dismissDialog();
                String errorMsg = getResources().getString(R.string.record_save_status_fail);
                boolean isValid = false;
                if (response != null) {
                    try {
                        JSONArray ja = new JSONArray(response);
                        if (ja.length() > 0) {
                            JSONObject jo = ja.getJSONObject(0);
                            if (!jo.has("Error")) {
                                boolean State = jo.getBoolean("State");
                                if (State) {
                                    isValid = true;
                                    errorMsg = jo.getString("Res");
                                    ScannedImageID = jo.getString("ScannedImageID");
                                } else {
                                    errorMsg = jo.getString("Res");
                                }
                            } else {
                                errorMsg = jo.getString("Error");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is treated as a failure, with the parse message as
                        // errorMsg.
                        errorMsg = e.getMessage();
                    }
                }
                if (isValid) {
                    alertDialog.showDialog("Response", errorMsg,false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();
                        }
                    },null);
                }
                else {
                    alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), "Please try again.",false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();
                        }
                    },null);
                }
            }
        }, new Response.ErrorListener() {

            // On a network error the progress dialog is closed and no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {

            // Read by Volley when the body is built, so the values are taken from the form at send
            // time, not when the request was created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The server receives "0" when no image ID is known.
                params.put("SCANNED_IMAGE_ID", ScannedImageID.equals("")?"0":ScannedImageID);
                params.put("CANDIDATE_ID", spManager.getCandidateID());
                params.put("CANDIDATE_CODE", spManager.getCandidateCode());
                params.put("MOBILE", spManager.getCandidateContactNo());
                params.put("BANK_NAME", spinner_bank_name.getSelectedItem().toString().trim());
                params.put("ACCOUNT_NO", edit_text_account_no.getText().toString().trim());
                params.put("ACCOUNT_HOLDER_NAME", edit_text_account_holder_name.getText().toString().trim());
                params.put("IFSC", edit_ifsc_code.getText().toString().trim());
                params.put("TYPE", spManager.getCandidateType());
                // Either the image loaded from the server, the newly captured photo, or empty
                // after clearPhoto.
                params.put("CHEQUE_COPY_IMAGE", imageBase64);
                params.put("IPAddress", Connectivity.getWifiIPAddress(BankInfoActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
