/*
 * Lets the user attach a resume image, either by taking a photo with the camera or by picking one
 * from the device's image store, and posts it with typed key skills to a server. Choosing a source
 * goes through the permissions dispatcher, which calls takePicFromCamera or browsePicFromGallery
 * once access is held. Their results come back in onActivityResult, which turns the image into a
 * Base64 string kept in base64 and shows its path in txtFilePath. The Save menu item validates the
 * form, checks connectivity and sends a tagged Volley POST. The foreground flag and that tag tie
 * the progress dialog and request cancellation to the lifecycle.
 */
package com.fentevo.watermelonecore.base.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class UploadResumeActivity extends AppCompatActivity {

    /**
     * Passed to ImageCaptureClass to ask for an image file rather than another media type.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request codes tell onActivityResult which started activity is answering: the gallery pick
     * uses 101 and the camera capture uses CAMERA_CAPTURE_IMAGE_REQUEST_CODE, which is 100.
     */
    private static final int BROWSE_IMAGE_REQUEST_CODE = 101;
    private static final int CAMERA_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Points at the most recently started instance; it is set in onStart.
     */
    public static UploadResumeActivity instance;

    // Whether the activity is in the foreground
    boolean isActivityOnFront;

    // Connection detector class
    ConnectionDetector cd;

    // Alert Dialog Manager
    AlertDialogManager alertDialog;

    // shared preference
    SharedPreferenceManager spManager;

    // Progress Dailog
    Dialog pDialog;

    Bitmap bmp;
    /**
     * Filled only by the camera branch of onActivityResult; the gallery branch reads into its own
     * local path instead.
     */
    String picturePath, imageName = "", imageBase64 = "";
    /**
     * Content URI the camera app writes the photo to; onActivityResult checks it for null before
     * reading the file.
     */
    Uri uriFile;

    /**
     * Tag on the upload request, so onPause, onStop and onDestroy can cancel it by name through
     * the application queue.
     */
    String tag_string_req = "UploadResumeActivity";

    //---------------------------UI-Objects-------------------------------

    EditText edit_text_key_skills;
    Button upload_resume;
    TextView txtFilePath;
    /**
     * Base64 image sent as RESUME_BASE64; set by either branch of onActivityResult and null until
     * an image has been chosen.
     */
    String base64;
    /**
     * Plain file behind uriFile, read back by path once the camera returns.
     */
    private File selectedFile;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so it survives the activity being
     * recreated while the camera app is open.
     */
    private Uri fileUri; // file url to store image/video

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_resume);

        // Any exception during setup is shown as a toast, and the activity stays open.
        try {

            // Views must be bound before the click listener below is attached to upload_resume.
            getControls();

            // Restore the camera file uri
            if (savedInstanceState != null) {
                fileUri = savedInstanceState.getParcelable("file_uri");
            }

            // Setting up Toolbar
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Upload Resume");
            }

            // The activity counts as in front from creation; onPause clears the flag and onStart
            // and onResume set it again.
            isActivityOnFront = true;
            cd = new ConnectionDetector(UploadResumeActivity.this);
            spManager = new SharedPreferenceManager(UploadResumeActivity.this);
            alertDialog = new AlertDialogManager(UploadResumeActivity.this);

            //------------------ click event listener ---------------------------------
            //-------------------------------------------------------------------------
            upload_resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Index 0 of these options starts camera capture and index 1 the gallery pick,
                    // matched by which below; any other value does nothing.
                    final CharSequence[] options = {"Take Pic", "Browse File"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(UploadResumeActivity.this);
                    builder.setTitle("UPLOAD RESUME");
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The dispatcher runs takePicFromCamera at once if camera and
                                // storage access are already granted; otherwise it shows a
                                // rationale or asks the system.
                                UploadResumeActivityPermissionsDispatcher.takePicFromCameraWithPermissionCheck(UploadResumeActivity.this);
                            } else if (which == 1) {
                                UploadResumeActivityPermissionsDispatcher.browsePicFromGalleryWithPermissionCheck(UploadResumeActivity.this);
                            }
                        }
                    });
                    builder.show();
                }
            });

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls() {

        edit_text_key_skills = findViewById(R.id.edit_text_key_skills);
        upload_resume = findViewById(R.id.upload_resume);
        txtFilePath = findViewById(R.id.txtFilePath);
    }

    /**
     * Starts a camera app that writes into a new file exposed through a FileProvider content URI;
     * nothing happens if no installed app can handle image capture.
     */
    public void takePicFromCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {

            // Lets the camera app read and write the content URI passed as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // file uri for the captured image
            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

            File file = null;
            try {
                file = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
                // selectedFile keeps the raw file so onActivityResult can open it by path after
                // the capture.
                selectedFile = file;
            } catch (Exception ex) {
                // file stays null
            }

            // Wraps the file in a content URI under this app's FileProvider authority, which has
            // to match the provider the app declares.
            uriFile = FileProvider.getUriForFile(this, "com.fentevo.watermelonecore.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);

            // The answer arrives in onActivityResult under request code 100.
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        }

    }

    /**
     * Opens a picker over the external image store; the chosen item's content URI comes back as
     * the data of the result intent.
     */
    public void browsePicFromGallery() {

        //Create an Intent with action as ACTION_PICK
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Launching the Intent
        startActivityForResult(intent, BROWSE_IMAGE_REQUEST_CODE);

    }

    /**
     * Handles both pickers; cancelled or failed results are ignored, so txtFilePath and base64
     * keep their earlier values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Result code is RESULT_OK only if the user selects an Image
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                    //if the result is capturing Image
                    if (resultCode == RESULT_OK) {

                        // uriFile is not kept in the saved state, so after the activity is
                        // recreated it is null here and the user is asked to try again.
                        if (uriFile == null) {
                            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Tells content observers that the content at uriFile has changed.
                        getContentResolver().notifyChange(uriFile, null);
                        // The file the camera wrote behind uriFile, kept when it was made.
                        Uri uri = Uri.fromFile(selectedFile);

                        try {
                            // fails early if the captured file is missing
                            new FileInputStream(uri.getPath());
                            bmp = BitmapFactoryClass.decodeSampledBitmapFromResource(uri.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                            picturePath = uri.getPath();
                            // imageName is the file name, that is, the last segment of the path.
                            imageName = uri.getLastPathSegment();
                            // The upload copy is decoded separately and converted to Base64;
                            // base64 receives the same value below, and only base64 is posted.
                            imageBase64 = BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(picturePath));

                            // Showing a path here also satisfies the second check in validateForm.
                            txtFilePath.setVisibility(View.VISIBLE);
                            txtFilePath.setText("File Path: " + picturePath);

                            base64 = imageBase64;

                        } catch (FileNotFoundException e) {
                            // A missing file leaves the previous image and path unchanged.
                            e.printStackTrace();
                        }
                    }
                    break;
                case BROWSE_IMAGE_REQUEST_CODE:

                    if (resultCode == RESULT_OK && null != intent) {
                        // Asks the media provider for the file-path column of the picked item and
                        // reads it from the first row.
                        Uri selectedImage = intent.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        // This local picturePath hides the field, so the field keeps any value
                        // from an earlier camera capture.
                        String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        cursor.close();

                        txtFilePath.setVisibility(View.VISIBLE);
                        txtFilePath.setText("File Path: " + picturePath);

                        // Only base64 changes here; imageBase64 and bmp keep any camera values.
                        base64 = BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.decodeSampledBitmapFromResourceForUpload(picturePath));
                    }
                    break;
                default:
                    break;

            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Adds the Save action handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The toolbar Up arrow just closes the activity, like the back button.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_Save:

                // Uploads only when both fields pass validation and a connection is found;
                // otherwise a toast or an alert explains why, and the item still counts as
                // handled.
                if(validateForm()) {

                    // get Internet status
                    boolean isInternetPresent = cd.isConnectingToInternet();

                    // check for Internet status
                    if (isInternetPresent) {
                        uploadResume();
                    } else {
                        alertDialog.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                    }

                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns false at the first empty field and shows a toast for it: key skills first, then the
     * path shown once an image is picked. Text made only of whitespace counts as empty.
     */
    public boolean validateForm() {

        if (edit_text_key_skills.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.key_skill_validation));
            return false;
        } else if (txtFilePath.getText().toString().trim().isEmpty()) {
            Application.showToast(getResources().getString(R.string.key_resume_validation));
            return false;
        }
        return true;
    }

    /**
     * Posts the form as URL-encoded parameters through the app's shared Volley queue, with the
     * progress dialog shown until a response or an error arrives.
     */
    public void uploadResume() {

        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/UploadResume",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissDialog();

                        // Default message, kept when the response is null, an empty array, or not
                        // valid JSON.
                        String messageError = "Error while saving data, Please try again later";

                        if (response != null) {
                            try {
                                // Expects a JSON array whose first object carries State: 1 and 0
                                // both show the server's Res text, and any other state shows its
                                // Error text. Example: [{"State":0,"Res":"Saved"}] shows Saved.
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() != 0) {
                                    JSONObject jObj = jsonArray.getJSONObject(0);
                                    if (jObj.getInt("State") == 1) {
                                        messageError = jObj.getString("Res");
                                    } else if (jObj.getInt("State") == 0) {
                                        messageError = jObj.getString("Res");
                                    } else {
                                        messageError = jObj.getString("Error");
                                    }

                                }
                            } catch (JSONException e) {
                                // A missing State, Res or Error key also lands here, because those
                                // getters throw JSONException.
                                messageError = "Error while saving data, Please try again later";
                            }
                        }

                        // Every response, success or not, is reported in the same save-status
                        // dialog.
                        alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), messageError, false, null, null);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network or server error closes the dialog and tells the user the resume was not saved.
                dismissDialog();
                alertDialog.showDialog(getResources().getString(R.string.record_save_status_title), "Error while saving data, Please try again later", false, null, null);
            }
        }) {

            // Volley calls this while building the request body, so the fields are read at send
            // time, not when Save was tapped.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();

                // A null image is sent as an empty string.
                params.put("RESUME_BASE64", base64 == null ? "" : base64);
                params.put("KEY_SKILLS", edit_text_key_skills.getText().toString().trim());
                // Candidate ID is read from shared preferences, and the token from the app
                // configuration.
                params.put("CANDIDATE_ID", spManager.getCandidateID());
                params.put("IPAddress", Connectivity.getWifiIPAddress(UploadResumeActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());

                return params;
            }

        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Opens a new progress dialog only while the activity is in front; otherwise pDialog stays as
     * it was.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(UploadResumeActivity.this);
            pDialog.show();
        }
    }

    /**
     * Skipped when not in front. By then the lifecycle callbacks have cancelled the tagged
     * request, so Volley no longer delivers its listeners, and onPause has closed the dialog.
     */
    public void dismissDialog() {

        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as in front again after onStop, so showDialog and dismissDialog act
        // again.
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground cancels a pending upload by its tag. onStop and onDestroy repeat
        // this, and cancelling again is harmless. Its listeners then never run, so its progress
        // dialog is closed here; the user can save again.
        dismissDialog();
        isActivityOnFront = false;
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
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }


    //------------------------Permission with storage-------------------------------

    void showRationaleForStorage(final PermissionRequest request) {

        // Called by the dispatcher when the storage request needs explaining; the toast and the
        // dialog both show the rationale.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));

        // The positive button asks the system again through proceed; the negative one ends in
        // showDeniedForStorage through cancel.
        alertDialog.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational), true, new ICustomClickListener() {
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
     * Shown when storage access was refused but may still be asked for again.
     */
    void showDeniedForStorage() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * Shown once the user chose never to be asked; the positive button opens this app's system
     * settings page, where access can be granted by hand.
     */
    void showNeverAskForStorage() {
        alertDialog.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {

                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from this app's package name selects its own details screen.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            }
        }, null);
    }

    //------------------------Permission with camera-------------------------------

    void showRationaleForCamera(final PermissionRequest request) {

        // Same flow as the storage rationale, but for the camera request, which needs both camera
        // and storage access.
        Application.showToast(getResources().getString(R.string.app_camera_permisson_rational));

        alertDialog.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_camera_permisson_rational), true, new ICustomClickListener() {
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
     * Shown when camera access was refused but may still be asked for again.
     */
    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_camera_permission_denied));
    }

    void showNeverAskForCamera() {
        // Like the storage never-ask dialog, this sends the user to this app's settings page.
        alertDialog.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_camera_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {

                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);

            }
        }, null);
    }

    //-----------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so the dispatcher can run the requested action or show the denied or
        // never-ask message.
        UploadResumeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /*
     * Here we store the file url as it will be null after returning from camera
     * app
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save file url in bundle as it will be null on screen orientation
        // changes
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly; onPause then cancels any pending upload.
        finish();
    }
}
