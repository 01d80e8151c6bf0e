/*
 * Lets an employee attach a photo of a document under a chosen document type and sub-type, upload
 * it, and browse the documents already saved on the server. onCreate fills the type spinner from
 * the local database and starts the list load. Choosing a type fills the sub-type spinner. The
 * camera button passes through a permission check to a chooser, whose camera or gallery result is
 * turned into a Base64 string in imageBase64 and shown as a preview. The save menu item validates
 * and posts the form. Every request is queued under tag_string_req, so pause, stop and destroy
 * cancel them all together, and the static instance lets the list adapter ask this activity for a
 * document's image.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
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
import com.fentevo.watermelonecore.base.models.DocumentInfo;
import com.fentevo.watermelonecore.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.PDFClass;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two tab headers and the camera and clear buttons, all
 * registered in onCreate and told apart by view id in onClick.
 */
public class DocumentInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also used by getPhotoFileUri as the name of the subfolder, under the app's pictures
     * directory, where camera captures are written.
     */
    public static final String TAG = HomeEmpolyeeActivity.class.getSimpleName();
    /**
     * Request code for the camera intent; onActivityResult matches it to send a successful capture
     * to previewCapturedImage.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final int RESULT_LOAD_IMAGE = 200;
    private static final int RESULT_BROWSE_IMAGE = 999;
    /**
     * Set in onCreate and onStart and read through getInstance by DocumentAdapter, so a row's view
     * button can reach getDocImage on the current activity.
     */
    private static DocumentInfoActivity instance;
    String picturePath;
    /**
     * Assigned by saveImage to the PDF it writes and then handed to the PDF viewer in getDocImage.
     */
    File mediaFile;
    /**
     * Assigned in onCreateOptionsMenu; onClick shows it only while the form tab is visible.
     */
    MenuItem action_save;
    LinearLayout lineardocDetailForm, lineardocDetailList, linearForm, linealist, llNoRecordFound;
    TextView tvdocDetailForm, tvdocDetailList;
    View viewdocDetailForm, viewdocDetailList, lineardocForm, lineardoclist;
    ConnectionDetector cd;
    SharedPreferenceManager sharedManager;
    AlertDialogManager alertDialogManager;
    DataBaseHandlerSelect dbSelect;
    /**
     * The file the camera app is told to write into; previewCapturedImage decodes it once the
     * capture returns.
     */
    File photoFile;
    RecyclerView recycler_view_document_info;
    SharedPreferenceManager spManager;
    /**
     * Rows of the saved-document list. It is cleared and refilled on each successful load, and the
     * adapter receives this same list object.
     */
    List<DocumentInfo> docList;
    private DocumentAdapter docAdapter;
    /**
     * Sent as FILENAME in saveDocument; clearPhoto resets it to empty.
     */
    String imageName = "";
    Bitmap bmp;
    /**
     * Base64 text of the attached photo, set after a camera or gallery result. Empty means no
     * photo, which validateForm rejects, and clearPhoto sets it back to empty.
     */
    String imageBase64 = "";
    File file;
    String Ext, path, pdfname;
    LinearLayoutManager linearLayoutManager;
    ImageView image_capture_browse_photo;
    Button button_clear_photo, button_camera;
    private Bitmap bitmapImg = null;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private int SELECT_FILE = 101;
    private String userChoosenTask;
    private Uri fileUri;
    /**
     * Tag given to every request this activity queues, so a single cancelPendingRequests call in a
     * lifecycle method stops list, image and save requests alike.
     */
    private String tag_string_req = "CandidateDocumentInfoActivity";
    /**
     * Holds the dialog from the latest showDialog call; dismissDialog closes only that one.
     */
    Dialog pDialog;
    /**
     * True from onStart/onResume until onPause/onStop/onDestroy. showDialog and dismissDialog do
     * nothing while it is false, so no dialog is touched while the screen is not in front.
     */
    boolean isActivityOnFront;
    // The last list load sent; cancelled by a pause before its answer came, it is sent again on
    // resume.
    StringRequest loadRequest;

    EditText edit_text_caption;

    /**
     * Item lists for the two spinners; index 0 of each is always the placeholder prompt added
     * after sorting.
     */
    List<String> candidateDocList, subDocList;

    HashMap<String, Integer> hashMapDoc, hashMapSubDoc;
    HashMap<Integer, String> hashmapSubDocRev;
    Uri uriFile;
    Spinner spinner_doc_type, spinner_sub_doc_type;

    /**
     * Returns null until the first onCreate runs, which is why the adapter checks for null before
     * calling through it.
     */
    public static DocumentInfoActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_info);
        try {
            // Looks up every view first; the styling, listeners and spinner binding below all
            // depend on these fields being set.
            getControls();
            if (savedInstanceState != null) {
                // Restores the camera's output file saved in onSaveInstanceState.
                photoFile = (File) savedInstanceState.getSerializable("photo_file");
            }
            // Starts with the form tab styled as selected, matching what onClick does for the form
            // header.
            tvdocDetailForm.setTextColor(Color.WHITE);
            tvdocDetailList.setTextColor(Color.argb(255, 6, 132, 250));
            viewdocDetailForm.setBackgroundColor(Color.WHITE);
            viewdocDetailList.setBackgroundColor(Color.TRANSPARENT);
            lineardocDetailForm.setOnClickListener(this);
            lineardocDetailList.setOnClickListener(this);
            instance = this;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Document Info");
            }
            docList = new ArrayList<DocumentInfo>();
            cd = new ConnectionDetector(DocumentInfoActivity.this);
            sharedManager = new SharedPreferenceManager(DocumentInfoActivity.this);
            alertDialogManager = new AlertDialogManager(DocumentInfoActivity.this);
            // dbSelect must exist before getDocumentType, which reads the type names from it on
            // the next lines.
            dbSelect = new DataBaseHandlerSelect(DocumentInfoActivity.this);
            spManager = new SharedPreferenceManager(DocumentInfoActivity.this);
            candidateDocList = new ArrayList<String>();
            hashMapDoc = new HashMap<String, Integer>();
            subDocList = new ArrayList<>();
            hashMapSubDoc = new HashMap<String, Integer>();
            hashmapSubDocRev = new HashMap<Integer, String>();
            getDocumentType();
            // The list load starts right away, so the list tab is filled in the background while
            // the form is shown.
            getCandidateDocumentDetail();
            spinner_doc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so it leaves the sub-type spinner unchanged.
                    // Any real choice looks up the type's ID by name under "Document" and rebuilds
                    // the sub-type spinner, which resets it to its own placeholder.
                    if (position != 0) {
                        getSubDocumentType(dbSelect.getDocumentID("Document", spinner_doc_type.getSelectedItem().toString().trim()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            button_camera.setOnClickListener(this);
            button_clear_photo.setOnClickListener(this);

        } catch (Exception xx) {
            // Any failure during setup only shows a toast, so the steps after the failing one stay
            // unset.
            Application.showToast("Exception: " + xx.getMessage());
        }
    }

    private void getControls() {
        lineardocDetailForm = findViewById(R.id.lineardocDetailForm);
        lineardocDetailList = findViewById(R.id.lineardocDetailList);
        linearForm = findViewById(R.id.linearForm1);
        linealist = findViewById(R.id.linealist);
        llNoRecordFound = findViewById(R.id.llNoRecordFound);
        tvdocDetailList = findViewById(R.id.tvdocDetailList);
        tvdocDetailForm = findViewById(R.id.tvdocDetailForm);
        viewdocDetailForm = findViewById(R.id.viewdocDetailForm);
        viewdocDetailList = findViewById(R.id.viewdocDetailList);
        lineardocForm = findViewById(R.id.lineardocForm);
        lineardoclist = findViewById(R.id.lineardoclist);
        spinner_doc_type = findViewById(R.id.spinner_doc_type);
        spinner_sub_doc_type = findViewById(R.id.spinner_sub_doc_type);
        edit_text_caption = findViewById(R.id.edit_text_caption);
        image_capture_browse_photo = findViewById(R.id.image_capture_browse_photo);
        button_camera = findViewById(R.id.button_camera);
        button_clear_photo = findViewById(R.id.button_clear_photo);
        recycler_view_document_info = findViewById(R.id.recycler_view_document_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lineardocDetailForm:
                // Swaps the white and blue styling between the two headers and shows the form with
                // the save action; the list case below does the reverse.
                tvdocDetailForm.setTextColor(Color.WHITE);
                tvdocDetailList.setTextColor(Color.argb(255, 6, 132, 250));
                viewdocDetailForm.setBackgroundColor(Color.WHITE);
                viewdocDetailList.setBackgroundColor(Color.TRANSPARENT);
                lineardocForm.setVisibility(View.VISIBLE);
                lineardoclist.setVisibility(View.GONE);
                action_save.setVisible(true);
                break;
            case R.id.lineardocDetailList:
                tvdocDetailForm.setTextColor(Color.argb(255, 6, 132, 250));
                tvdocDetailList.setTextColor(Color.WHITE);
                viewdocDetailForm.setBackgroundColor(Color.TRANSPARENT);
                viewdocDetailList.setBackgroundColor(Color.WHITE);
                lineardocForm.setVisibility(View.GONE);
                action_save.setVisible(false);
                lineardoclist.setVisibility(View.VISIBLE);
                break;
            case R.id.button_camera:
                // captureImage goes through the permissions dispatcher's check instead of being
                // called directly; onRequestPermissionsResult forwards the answer back to that
                // dispatcher.
                DocumentInfoActivityPermissionsDispatcher.captureImageWithPermissionCheck(this);
                break;
            case R.id.button_clear_photo:
                clearPhoto();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        // Keeps a handle on the save item so the tab switching in onClick can hide and show it.
        action_save = menu.findItem(R.id.action_Save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_Save:
                // Validation runs before the connectivity check, so an invalid form gets the field
                // prompt even when offline. Either way true is returned, because the menu event
                // has been handled.
                if (validateForm()) {
                    if (cd.isConnectingToInternet()) {
                        saveDocument();
                    } else {
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    }
                }
                return true;
            case android.R.id.home:
                // The up arrow closes the activity the same way the back button does.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cancels any request still queued under this activity's tag so its listeners do not fire
        // on a destroyed screen.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cancelled requests' listeners will not close the progress dialog, so it is closed
        // here.
        dismissDialog();
        isActivityOnFront = false;
        // Cancelling here marks an unfinished list load as cancelled, which onResume checks to
        // decide whether to send it again.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this activity for the adapter and allows progress dialogs again, before
        // onResume runs.
        instance = DocumentInfoActivity.this;
        isActivityOnFront = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityOnFront = true;
        if (instance == null) {
            instance = DocumentInfoActivity.this;
        }
        // Only a list load cancelled by an earlier pause is repeated; image and save requests
        // cancelled the same way are not resent.
        if (loadRequest != null && loadRequest.isCanceled()) {
            getCandidateDocumentDetail();
        }
    }

    /**
     * Each call builds a fresh dialog and overwrites pDialog. If two requests overlap, only the
     * newest dialog can be dismissed through the field.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(DocumentInfoActivity.this);
            pDialog.show();
        }
    }

    public void dismissDialog() {
        // onPause calls this before it clears isActivityOnFront, which is what lets the dismissal
        // go through there.
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * GETs the saved documents, with the user's identity and token sent as headers. The reply must
     * be a JSON array, and an "Error" key on the first element marks the whole reply as an error.
     * For example, a reply holding one object with Error set shows the no-record view, while an
     * array of two objects with DocTypeName, DocSubTypeName, Caption and CandidateDocID gives two
     * list rows.
     */
    public void getCandidateDocumentDetail() {
        showDialog();
        String url = "https://api.hrportal.example/api/HrmsECare/GetEmpDocDetails";
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                JSONArray jsonResponse = null;
                boolean isDataReceived = false;
                if (response != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(response);
                        if (jsonarray.length() > 0) {
                            JSONObject jsonObject = jsonarray.getJSONObject(0);
                            if (!jsonObject.has("Error")) {
                                isDataReceived = true;
                                jsonResponse = jsonarray;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage() + "");
                    }
                }
                if (isDataReceived) {
                    try {
                        docList.clear();
                        for (int i = 0; i < jsonResponse.length(); i++) {
                            DocumentInfo documentInfo = new DocumentInfo();
                            JSONObject docObject = jsonResponse.getJSONObject(i);
                            documentInfo.DocType = docObject.getString("DocTypeName");
                            documentInfo.SubDocType = docObject.getString("DocSubTypeName");
                            documentInfo.Caption = docObject.getString("Caption");
                            // CandidateDocID is read as a number but stored as text, because
                            // getDocImage sends it as a header value.
                            documentInfo.CandidateDocID = String.valueOf(docObject.getInt("CandidateDocID"));
                            docList.add(documentInfo);
                        }
                    } catch (JSONException xx) {
                        Log.e("Error", "" + xx.getMessage());
                    }
                    if (docList.size() != 0) {
                        recycler_view_document_info.setVisibility(View.VISIBLE);
                        llNoRecordFound.setVisibility(View.GONE);
                        // Adapter and layout manager are rebuilt on each successful load rather
                        // than refreshed in place.
                        docAdapter = new DocumentAdapter(DocumentInfoActivity.this, docList);
                        recycler_view_document_info.setAdapter(docAdapter);
                        linearLayoutManager = new LinearLayoutManager(DocumentInfoActivity.this);
                        recycler_view_document_info.setLayoutManager(linearLayoutManager);
                    } else {
                        recycler_view_document_info.setVisibility(View.GONE);
                        llNoRecordFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    recycler_view_document_info.setVisibility(View.GONE);
                    llNoRecordFound.setVisibility(View.VISIBLE);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed list request only closes the dialog, leaving the list and
                        // no-record views as they were.
                        dismissDialog();
                        // hide the progress dialog
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(DocumentInfoActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("EmpID", spManager.getCandidateID());
                headers.put("Type", spManager.getCandidateType());
                headers.put("EmpCode", spManager.getCandidateCode());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
        // Stored after queueing so that onResume can see whether this load was cancelled by a
        // pause.
        loadRequest = strReq;

    }

    /**
     * Fetches a single document by its CandidateDocID. The first array element's Ext decides the
     * display: "pdf" is written to a file and opened in a viewer, while "jpeg" or "jpg", in any
     * letter case, is decoded and shown in a dialog. Any other extension shows nothing after the
     * progress dialog closes.
     */
    public void getDocImage(final String docID) {
        showDialog();
        String url = "https://api.hrportal.example/api/HrmsECare/GetDocumentImage";
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        JSONArray jsonResponse = new JSONArray(response);
                        String documentImage = "";
                        // An empty array leaves no extension, so nothing is shown.
                        Ext = "";
                        if (jsonResponse.length() > 0) {
                            JSONObject obj = jsonResponse.getJSONObject(0);
                            Ext = obj.getString("Ext");
                            documentImage = obj.getString("DocumentImage");
                        }
                        if (Ext.equalsIgnoreCase("pdf")) {
                            // saveImage assigns mediaFile, so it must run before the viewer is
                            // given it on the next line.
                            saveImage(documentImage);
                            PDFClass.viewPDFUsingIntent(DocumentInfoActivity.this, mediaFile);
                        }
                        if (Ext.equalsIgnoreCase("jpeg") || Ext.equalsIgnoreCase("jpg")) {
                            //Inflate the dialog with custom view
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(DocumentInfoActivity.this);
                            View mView = LayoutInflater.from(DocumentInfoActivity.this).inflate(R.layout.show_photo_alert_dialog, null);
                            ImageView mImageView = mView.findViewById(R.id.image_show_photo);
                            // BitmapFactory returns null for bytes that are not an image, in which
                            // case the dialog opens with an empty ImageView.
                            byte[] b = Base64.decode(documentImage, Base64.DEFAULT);
                            Bitmap img = BitmapFactory.decodeByteArray(b, 0, b.length);
                            mImageView.setImageBitmap(img);

                            mBuilder.setView(mView);
                            mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog dialog = mBuilder.create();
                            // The window feature has to be requested before show is called, or it
                            // has no effect.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();

                        }

                    } catch (JSONException xx) {
                        Log.e("Error", xx.getMessage());
                    }

                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // hide the progress dialog
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("IPAddress", Connectivity.getWifiIPAddress(DocumentInfoActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                // This request sends the document's ID where the list request sends EmpID.
                headers.put("CandidateDocID", docID);
                headers.put("Type", spManager.getCandidateType());
                headers.put("EmpCode", spManager.getCandidateCode());
                return headers;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void getDocumentType() {
        // Replaces the list built in onCreate with the names read from the local database.
        candidateDocList = dbSelect.getDocumentList();
        Collections.sort(candidateDocList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Lower-casing both sides gives a case-insensitive order, so the names "visa" and
                // "Passport" sort as Passport, then visa.
                return lhs.toLowerCase().compareTo(rhs.toLowerCase());
            }
        });

        // Added after sorting so the prompt stays at index 0, which validateForm treats as nothing
        // chosen.
        candidateDocList.add(0, "Select Doc Type *");
        bindSpinner(candidateDocList, spinner_doc_type);
    }

    public void getSubDocumentType(String docID) {

        // docID is the type ID that getDocumentID resolved from the selected type name.
        subDocList = dbSelect.getSubDocumentList(docID);
        Collections.sort(subDocList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.toLowerCase().compareTo(rhs.toLowerCase());
            }
        });
        // Same placeholder rule as the type spinner: index 0 means no sub-type has been chosen.
        subDocList.add(0, "Select SubDoc Type *");
        bindSpinner(subDocList, spinner_sub_doc_type);
    }

    public void bindSpinner(List<String> arr, Spinner spin) {
        try {
            // A new adapter is set on each bind, which puts the spinner back on its first item,
            // the placeholder.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DocumentInfoActivity.this, android.R.layout.simple_spinner_item, arr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(adapter);
        } catch (Exception xx) {
            Log.e("Error", "" + xx.getMessage());
        }

    }

    public boolean validateForm() {
        // Checks run in order and stop at the first problem. Opening the unfilled spinner with
        // performClick takes the user straight to the missing choice. The caption is not checked.
        if (spinner_doc_type.getSelectedItemPosition() == 0) {
            Application.showToast("Please select Document Type.");
            spinner_doc_type.performClick();
            return false;
        } else if (spinner_sub_doc_type.getSelectedItemPosition() == 0) {
            Application.showToast("Please select sub-Document Type.");
            spinner_sub_doc_type.performClick();
            return false;
        } else if (imageBase64 == null || imageBase64.equalsIgnoreCase("")) {
            Application.showToast("Please attach document photo.");
            return false;
        } else {

            return true;
        }
    }

    /**
     * Puts the form back in its no-photo state, so validateForm fails until a new image is
     * attached, and shows the gradient background again in place of the preview.
     */
    public void clearPhoto() {
        bmp = null;
        picturePath = null;
        imageName = "";
        imageBase64 = "";
        image_capture_browse_photo.setImageResource(0);
        image_capture_browse_photo.setBackgroundResource(R.drawable.image_back_gradient);

    }

    /**
     * Entry point for the permission dispatcher; once the check passes it only opens the
     * photo-source chooser.
     */
    public void captureImage() {
        selectImage();
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so renaming an item in the items array
                // also means changing the matching string here.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image's content URI comes back in onActivityResult under SELECT_FILE.
        startActivityForResult(intent, SELECT_FILE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is built from day, month, year, hour, minute and second digits plus
        // "_photo.jpg", so two captures within the same second get the same name and the later one
        // overwrites the earlier.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss",
                Locale.ENGLISH);
        Date now = new Date();
        String fileName = formatter.format(now) + "_photo.jpg";
        photoFile = getPhotoFileUri(fileName);
        // FileProvider grants the camera app access to write the file; getUriForFile throws if
        // this authority or the file's directory is not covered by the app's provider setup.
        Uri providerFile = FileProvider.getUriForFile(DocumentInfoActivity.this, "com.fentevo.watermelonecore.fileprovider", photoFile);

        // The camera writes the full image into photoFile instead of returning it in the result
        // intent, which is why previewCapturedImage reads photoFile rather than the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerFile);
        // When no app can handle the capture intent, nothing is started and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }

    }

    /**
     * Returns a file in a TAG-named subfolder of the app's external pictures directory, or null
     * when external storage is not mounted. A failed mkdirs is only logged, and the path is
     * returned anyway.
     */
    public File getPhotoFileUri(String fileName) {

        if (isExternalStorageAvailable()) {
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory");
                }
            }
            return new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else {
            return null;
        }
    }

    private boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked on its own. A camera result goes to previewCapturedImage,
        // and a gallery result is decoded below from its URI.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                previewCapturedImage();
            }
        }

        if (requestCode == SELECT_FILE)

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {

                        Uri selectedImageUri = data.getData();
                        // The MediaStore DATA column maps the picked content URI to a file path,
                        // which decodeFile needs. Where that path is missing or unreadable, the
                        // image is read through the content URI itself.
                        String[] projection = {MediaStore.MediaColumns.DATA};
                        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);

                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        // This local picturePath hides the field of the same name, so the field is
                        // left untouched by a gallery pick.
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        Bitmap bitMapImage = BitmapFactory.decodeFile(picturePath);
                        if (bitMapImage == null) {
                            bitMapImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
                        }
                        // The picked image is re-encoded as PNG, so the upload is PNG whatever
                        // format the source file had.
                        imageBase64 = encodeFromString(bitMapImage);
                        image_capture_browse_photo.setImageBitmap(bitMapImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        // This runs for any request code, so cancelling the gallery pick also shows the
        // capture-cancelled text.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(DocumentInfoActivity.this,
                    "User cancelled image capture", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the camera's output file at reduced size, stores its Base64 for upload and shows it
     * as the preview.
     */
    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds this down to a power of two, so a 4000×3000 photo is decoded at
            // about 500×375, keeping memory use and upload size small.
            options.inSampleSize = 12;
            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            imageBase64 = encodeFromString(bitmapImg);
            image_capture_browse_photo.setImageBitmap(bitmapImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT breaks the output
     * into lines, and that text is sent as the DOCUMENT parameter exactly as produced.
     */
    public static String encodeFromString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to the permissions dispatcher, which goes on to captureImage when the
        // needed permission was granted.
        DocumentInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * POSTs the form as parameters; success is a first element with Status "1", and its Res text
     * is shown. The form is reset before the reply is examined, so even a failed save means the
     * photo must be attached again. For example, a reply whose first object has Status "0" and
     * some Res text shows that text in the failure dialog.
     */
    public void saveDocument() {
        showDialog();
        String url = "https://api.hrportal.example/api/HrmsECare/SaveEmployeeDocumentDetails";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                clearPhoto();
                spinner_doc_type.setSelection(0);
                spinner_sub_doc_type.setSelection(0);
                edit_text_caption.getText().clear();
                boolean didSaveData = false;
                String message = getResources().getString(R.string.record_save_status_fail);
                if (response != null) {
                    JSONArray resp;
                    try {
                        resp = new JSONArray(response);
                        if (resp.length() > 0) {
                            JSONObject jsonObject = resp.getJSONObject(0);
                            if (!jsonObject.has("Error")) {
                                if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                                    didSaveData = true;
                                }
                                message = jsonObject.getString("Res");
                            } else {
                                // A server-side error reports its Error text in the dialog in
                                // place of the default failure message.
                                message = jsonObject.getString("Error");
                            }
                        }
                    } catch (JSONException e) {
                        // An unparseable reply shows the parser's message in place of the default
                        // failure text.
                        message = e.getMessage();
                    }

                }
                if (didSaveData) {
                    alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();
                            // After a successful save, confirming the dialog reloads the list so
                            // the new document appears in it.
                            getCandidateDocumentDetail();
                        }
                    }, null);
                } else {
                    alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title), message, false, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            dismissDialog();
                        }
                    }, null);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the form is left filled in, so the user can retry the save
                // without re-entering anything.
                dismissDialog();
                // hide the progress dialog
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CANDIDATE_ID", spManager.getCandidateID());
                // The type and sub-type are resolved from the selected names; the type through the
                // same lookup used when filling the sub-document spinner.
                params.put("DOCUMENT_TYPE_ID", dbSelect.getDocumentID("Document", spinner_doc_type.getSelectedItem().toString().trim()));
                // The sub-type ID is looked up by its name under "SubDocument", the same way the
                // type is looked up under "Document".
                params.put("DOCUMENT_SUB_TYPE_ID", dbSelect.getDocumentID("SubDocument", spinner_sub_doc_type.getSelectedItem().toString().trim()));
                params.put("CAPTION", edit_text_caption.getText().toString().trim());
                params.put("TYPE", spManager.getCandidateType());
                params.put("DOCUMENT", imageBase64);
                params.put("FILENAME", imageName);
                params.put("EmpCode", spManager.getCandidateCode());
                params.put("IPAddress", Connectivity.getWifiIPAddress(DocumentInfoActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Binds the activity's document list to card rows, each with a button that loads that
     * document's image.
     */
    class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

        Context context;
        List<DocumentInfo> docList;
        ConnectionDetector connectionDetector;

        public DocumentAdapter(Context context, List<DocumentInfo> docList) {
            this.context = context;
            this.docList = docList;
            connectionDetector = new ConnectionDetector(context);
        }

        @Override
        public DocumentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout's root must be a CardView, or this cast throws.
            View inflate = LayoutInflater.from(context).inflate(R.layout.documentdetaillistitem, parent, false);
            CardView cv = (CardView) inflate;
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(DocumentAdapter.ViewHolder holder, int position) {
            DocumentInfo documentInfo = docList.get(position);
            holder.text_doc_type.setText("Document: " + documentInfo.DocType);
            holder.text_sub_doc_type.setText("Sub-Document: " + documentInfo.SubDocType);
            holder.text_caption.setText(documentInfo.Caption);
            holder.button_view_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An offline tap, or one made while no activity is registered, does nothing
                    // and shows no message.
                    if (connectionDetector.isConnectingToInternet() && DocumentInfoActivity.getInstance() != null) {
                        // The row's own CandidateDocID is captured here, so each button fetches
                        // the document of the row it was bound to.
                        DocumentInfoActivity.getInstance().getDocImage(documentInfo.CandidateDocID);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reflects the shared list, which the activity clears and refills on each reload.
            return docList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text_doc_type, text_sub_doc_type, text_caption;
            ImageButton button_view_photo;

            public ViewHolder(View itemView) {
                // The four views are found once per holder and reused each time a row is bound.
                super(itemView);
                text_doc_type = itemView.findViewById(R.id.text_doc_type);
                text_sub_doc_type = itemView.findViewById(R.id.text_sub_doc_type);
                text_caption = itemView.findViewById(R.id.text_caption);
                button_view_photo = itemView.findViewById(R.id.button_view_photo);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing in this activity assigns fileUri, so this entry carries whatever the field
        // holds.
        outState.putParcelable("file_uri", fileUri);
        // photoFile is kept so that a camera result arriving after the activity is recreated can
        // still be read from it.
        outState.putSerializable("photo_file", photoFile);
    }


    // Writes the decoded document to doc.pdf in the app's external files directory.
    public File saveImage(String myBase64Image) {
        // The same Base64 text is decoded again here from its bytes. The fixed file name means
        // each PDF that is viewed overwrites the one before.
        byte[] imageAsBytes = Base64.decode(myBase64Image.getBytes(), Base64.DEFAULT);
        File homeDir = new File(getExternalFilesDir(null), "");
        pdfname = "doc.pdf";
        mediaFile = new File(homeDir, pdfname);
        // The absolute path is kept in a field alongside mediaFile.
        path = mediaFile.getAbsolutePath();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mediaFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        BufferedOutputStream stream = new BufferedOutputStream(fos);
        try {
            stream.write(imageAsBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing the buffered stream in finally flushes it and also closes the underlying
                // file stream, whether or not the write succeeded.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
