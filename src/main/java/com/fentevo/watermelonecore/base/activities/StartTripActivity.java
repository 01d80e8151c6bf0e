/*
 * Screen for starting a trip: the user photographs an odometer, enters a starting kilometre value
 * and a parcel count, and submits them as a form POST. Taking a picture goes through the
 * permission dispatcher, which calls CaptureImage. The camera writes a file, and onActivityResult
 * decodes it at reduced size, shows it, and keeps a Base64 PNG in imgBase64. Submit runs
 * validation, which needs both the start value and that encoded image, then starts a
 * last-known-location lookup and posts the trip. A successful reply stores the returned TripID in
 * preferences and shows the server's message, whose confirm button clears the form.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class StartTripActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = StartTripActivity.class.getSimpleName();
    Button takepicture,btnsubmit;
    ImageView imgOdometer;
    SharedPreferenceManager spMan;
    EditText txtstartKM,txtParcels;
    private AlertDialogManager alertDialogManager;
    private AlertDialog alertDialog;
    /**
     * Filled in asynchronously by registerForLocationUpdates; both stay 0.0 until a fix with a
     * nonzero longitude arrives.
     */
    private double latitude;
    private double longitude;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds the most recently created instance and is assigned in onCreate.
     */
    public static StartTripActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trip);
        instance = this;
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Start Trip");
            }
            // The view lookups must run before the listeners are attached below, because those
            // calls use the fields that getControl assigns.
            getControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialogManager = new AlertDialogManager(this);
        spMan = new SharedPreferenceManager(this);
        takepicture.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
        imgOdometer.setOnClickListener(this);
    }

    private void ShowAlertDialog() {
        alertDialogManager.showDialog("Status", "Please Complete The First Trip", false, new ICustomClickListener() {
            @Override
            public void onClick() {

            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {

            }
        });
    }

    private void getControl() {
        takepicture = findViewById(R.id.takePicture);
        btnsubmit = findViewById(R.id.btnsubmit);
        imgOdometer = findViewById(R.id.image);
        txtstartKM = findViewById(R.id.txtstartKM);
        txtParcels=findViewById(R.id.txtparcels);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the client on first use and reuses it on later calls.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        return mFusedLocationClient;
    }


    /**
     * Asks only for the last cached location, not for continuing updates. The result arrives later
     * on the listener, and the method returns at once.
     */
    public void registerForLocationUpdates() {
        FusedLocationProviderClient client = getFusedLocationProviderClient();
        Looper.myLooper();
        if (client != null) {
            // getLastLocation throws SecurityException when location permission is missing; the
            // catch absorbs it and the coordinates stay unchanged.
            try {
                client.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task has no result to read.
                        Location location = task.isSuccessful() ? task.getResult() : null;

                        if (location != null) {
                            // A fix whose longitude is exactly 0 is ignored, so the previous
                            // coordinates are kept.
                            if (location.getLongitude() != 0) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                });
            } catch (SecurityException unlikely) {
                String e = "Lost location permissions." + unlikely.getMessage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The takePicture button goes through the permission check, while tapping the preview
        // image calls CaptureImage directly without one.
        switch (v.getId()) {
            case R.id.takePicture:
                StartTripActivityPermissionsDispatcher.CaptureImageWithPermissionCheck(this);
                break;
            case R.id.btnsubmit:
                // Nothing is sent unless validation passes; validation shows its own toast when it
                // fails.
                if (validation()) {
                    registerForLocationUpdates();
                    StartTripPostRecords();

                }
                break;
            case R.id.image:
                CaptureImage();
                break;
        }
    }

    /**
     * Sends the form as a Volley POST queued under this activity's TAG, so requests can be
     * cancelled by that tag. Volley delivers both listeners on the main thread.
     */
    private void StartTripPostRecords() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.company.example/api/HRMSECare/Trip",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body is ignored without any message.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject tripResponse = new JSONObject(response);
                                // Expects an object such as {"Table":[{"TripID":5,"Res":"..."}]},
                                // and only the first row is read. A missing key or an empty array
                                // throws and lands in the catch, so no dialog appears.
                                JSONArray tripArray = tripResponse.getJSONArray("Table");
                                JSONObject tripObject = tripArray.getJSONObject(0);
                                SharedPreferences sp = getSharedPreferences("StartTrip", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("TripID", tripObject.getInt("TripID"));
                                // commit writes synchronously, so the TripID is saved before the
                                // dialog shows. It replaces any TripID stored earlier.
                                editor.commit();
                                alertDialogManager.showDialog("Status", tripObject.getString("Res"), false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Only the confirm button resets the form; the other
                                        // button leaves the entries in place.
                                        StartTripClear();
                                    }
                                }, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, including a timeout or a non-2xx status, shows its
                        // message here and leaves the form unchanged.
                        alertDialogManager.showDialog("Status", error.getMessage(), false, new ICustomClickListener() {
                            @Override
                            public void onClick() {

                            }
                        }, new ICustomClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("TripID", "0");
                params.put("EmpCode", spMan.getCandidateCode());
                // The Base64 text from previewCapturedImage; validation has already required it to
                // be non-empty.
                params.put("OdometerPhoto", imgBase64);
                params.put("StartKM", txtstartKM.getText().toString());
                params.put("NoOfParcel",txtParcels.getText().toString() );
                params.put("IPAddress", Connectivity.getWifiIPAddress(StartTripActivity.this));


                return params;
            }
        };
        Application.getInstance().addToRequestQueue(postRequest, StartTripActivity.TAG);
    }

    /**
     * Putting the placeholder drawable back and emptying imgBase64 means validation will demand a
     * new photo before the next submit.
     */
    private void StartTripClear() {
        imgBase64 = "";
        imgOdometer.setImageResource(R.drawable.ic_odometer_for_kilometers_and_speed_control);
        txtstartKM.getText().clear();
        txtParcels.getText().clear();
    }

    /**
     * Checks in order and stops at the first failure: an empty start value first, then a missing
     * image. The parcel count is not checked.
     */
    private boolean validation() {
        if (txtstartKM.getText().toString().isEmpty()) {
            txtstartKM.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter The Start Trip Kilometer", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (imgBase64 == null || imgBase64.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please Take Picture.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Identifies the camera result in onActivityResult.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1000;
    /**
     * Set by CaptureImage and read by previewCapturedImage after the camera returns. It is null
     * when external storage was not mounted.
     */
    private File photoFile;

    public void CaptureImage() {

        Intent picCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Names the file by capture time to the second, in day-month-year-hour-minute-second
        // order, so two captures in the same second share one file name.
        String timeStamp = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH).format(new Date());
        photoFile = getPhotoFileUri(timeStamp + "_" + "photo.jpg");

        // The camera app writes into photoFile through this content URI, and the authority must
        // match the one declared for the FileProvider.
        Uri fileProvider = FileProvider.getUriForFile(StartTripActivity.this, "com.fentevo.watermelonecore.fileprovider", photoFile);
        picCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
        // The camera is launched only when some app can handle the capture intent; otherwise the
        // tap does nothing.
        if (picCameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(picCameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Returns a File, not a URI, inside the app's external Pictures directory under a subfolder
     * named by TAG. It returns null when external storage is not mounted.
     */
    public File getPhotoFileUri(String fileName) {
        if (isExternalStorageAvailable()) {
            // Get safe storage directory depending on external storage (SDCARD)
            File mediaStorageDir = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), TAG);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()
                    && !mediaStorageDir.mkdirs()) {
                // A failed mkdirs is only logged, and the file path is still returned.
                Log.d(TAG, "failed to create directory");
            }
            // Return the file target for the photo based on filename
            return new File(mediaStorageDir.getPath() + File.separator
                    + fileName);
        }
        return null;
    }

    // Returns true if external storage is available for read and write
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result codes other than OK and CANCELED are ignored for the camera request.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                ShowMessage("User Cancel Image Capture");
            }
        }
    }

    public void ShowMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private Bitmap bitmapImg;
    private String imgBase64 = "";

    private void previewCapturedImage() {
        try {

            BitmapFactory.Options bmoptions = new BitmapFactory.Options();
            // Decodes at a reduced fraction of the full width and height, which keeps both the
            // bitmap and the encoded string small.
            bmoptions.inSampleSize = 12;

            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), bmoptions);

            // The encoded string, not the file, is what gets posted, and the preview shows the
            // same decoded bitmap.
            imgBase64 = encodeFromString(bitmapImg);
            imgOdometer.setImageBitmap(bitmapImg);

        } catch (NullPointerException ex) {
            // Reached when photoFile is null or decodeFile returns null. imgBase64 and the preview
            // then keep their old values, and the user is asked to take the picture again.
            ex.printStackTrace();
            ShowMessage("Please try again.");
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT output contains
     * line breaks, and they are posted as they are.
     */
    public static String encodeFromString(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        return Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * The dispatcher calls this when a rationale is advised. It shows a toast and then a dialog
     * whose buttons either resume the system request or abandon it with the denial toast.
     */
    void showRationaleForCamera(final permissions.dispatcher.PermissionRequest request) {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational), true, new ICustomClickListener() {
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

    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * The confirm button opens this app's system settings page, where the user can still grant the
     * permission once prompts are suppressed. No listener is passed for the second button.
     */
    void showNeverAskForCamera() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", StartTripActivity.this.getPackageName(), null));
                StartTripActivity.this.startActivity(intent);
            }
        }, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The forwarding is required: without it the dispatcher never learns the outcome, so
        // neither the capture nor the denial messages would run.
        StartTripActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
