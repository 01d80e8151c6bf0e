/*
 * Records the end of a trip: the user types the end odometer kilometres and photographs the
 * odometer, and submit sends both to a server. Taking a picture through the button goes through
 * the generated permission dispatcher. The dispatcher checks camera and location permissions
 * before it calls CaptureImage. The camera app writes to photoFile, and onActivityResult decodes
 * that file into the preview and into imgBase64. Submit validates the text field and the photo,
 * starts a one-off last-location lookup and posts the form. The server's Status value decides
 * whether confirming the result dialog resets the form through TripClear.
 */
package com.fentevo.watermelonecore.base.activities;

import android.Manifest;
import android.content.Intent;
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

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation processor generates EndTripActivityPermissionsDispatcher
 * from this class; onClick and onRequestPermissionsResult call into it.
 */
@RuntimePermissions

public class EndTripActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate, so it refers to the most recently created instance.
     */
    public static EndTripActivity instance;
    /**
     * Holds StartTripActivity's simple name; it serves both as the Volley queue tag and as the
     * name of the photo subfolder.
     */
    public static final String TAG = StartTripActivity.class.getSimpleName();
    Button takepicture, btnsubmit;
    ImageView imgOdometer;
    /**
     * Holds the reduced-size bitmap last decoded from photoFile.
     */
    private Bitmap bitmapImg;
        EditText txtendTrip;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Written only by the last-location callback; both stay 0.0 until that callback receives a
     * usable location.
     */
    private double latitude;
    private double longitude;
    /**
     * An empty string means no photo yet; validation rejects submit in that case, and TripClear
     * resets it to empty.
     */
    private String imgBase64 = "";
    private AlertDialogManager alertDialogManager;

    /**
     * Set by CaptureImage and read by previewCapturedImage when the camera returns.
     */
    private File photoFile;
    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1000;
    private SharedPreferenceManager spMan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_trip);
        instance = this;
        try {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("End Trip");
            }
            getControl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created outside the try block, so they exist even if the action bar setup throws.
        alertDialogManager = new AlertDialogManager(this);
        spMan = new SharedPreferenceManager(this);
        takepicture.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
        imgOdometer.setOnClickListener(this);
    }

    private void getControl() {

        takepicture = findViewById(R.id.takePicture);
        btnsubmit = findViewById(R.id.btnsubmit);
        imgOdometer = findViewById(R.id.image);
        txtendTrip=findViewById(R.id.txtendTrip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Created on first use and then reused for later lookups.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        return mFusedLocationClient;
    }

    /**
     * Performs a single last-known-location query rather than subscribing to updates; the answer
     * arrives asynchronously and only updates latitude and longitude.
     */
    public void registerForLocationUpdates() {

        FusedLocationProviderClient fusedLocationClient = getFusedLocationProviderClient();

            Looper locationLooper = Looper.myLooper();

            if (fusedLocationClient != null) {
                // getLastLocation throws SecurityException when location permission is missing; it
                // is swallowed, so submit still goes ahead.
                try {
                    fusedLocationClient.getLastLocation()
                            .addOnCompleteListener(new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(Task<Location> task) {
                                    // A failed task has no result to read.
                                    Location location = task.isSuccessful() ? task.getResult() : null;
                                    // A null location or one with a longitude of exactly 0 is
                                    // ignored, and the previous coordinates are kept.
                                    if(location != null && location.getLongitude() != 0) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();
                                    }
                                }
                            });
                } catch (SecurityException e) {
                    e.getMessage();
                }

            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button goes through the dispatcher, so CaptureImage runs only after camera and
            // location permissions are granted.
            case R.id.takePicture:
                EndTripActivityPermissionsDispatcher.CaptureImageWithPermissionCheck(EndTripActivity.this);
                break;
            case R.id.btnsubmit:
                // The location query is started before the post is queued, but the post does not
                // wait for it to finish.
                if (validation()) {
                    registerForLocationUpdates();
                    EndTripPostRecords();
                }
                break;
            // Tapping the preview image calls CaptureImage directly, without the dispatcher's
            // permission check.
            case R.id.image:
                CaptureImage();
                break;
        }
    }
    private boolean validation() {
        // Only emptiness is checked here; the entered text is sent as EndKM exactly as typed.
        if (txtendTrip.getText().toString().isEmpty()) {
            txtendTrip.requestFocusFromTouch();
            Toast.makeText(this, "Please Enter The End Trip Kilometer", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (imgBase64 == null || imgBase64.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please Take Picture.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Posts the trip-end form; a reply is expected as an object with a "Table" array whose first
     * entry holds "Status" and "Res".
     */
    private void EndTripPostRecords() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/EndTrip",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty reply is ignored, and no dialog is shown.
                        if (response != null && !response.isEmpty()) {
                            try {

                                JSONObject jsonObject = new JSONObject(response).getJSONArray("Table").getJSONObject(0);
                                // Only a Status of "1" (case-insensitive) attaches TripClear to
                                // the dialog's first button; any other value shows Res with
                                // buttons that do nothing.
                                if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                                    alertDialogManager.showDialog("Status", jsonObject.getString("Res"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            TripClear();
                                        }
                                    }, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });

                                } else {
                                    alertDialogManager.showDialog("Status", jsonObject.getString("Res"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    }, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                // A reply that is not the expected JSON shape is only logged, so
                                // the user sees no dialog.
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the Volley error's message in the status dialog.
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());
                // The trip ID comes from shared preferences and is sent as a string.
                params.put("TripID", String.valueOf(SharedPreferenceManager.getTripID(EndTripActivity.this)));
                params.put("EmpCode", spMan.getCandidateCode());
                params.put("OdometerPhoto", imgBase64);
                params.put("EndKM", txtendTrip.getText().toString());
                params.put("IPAddress", Connectivity.getWifiIPAddress(EndTripActivity.this));
                return params;
            }
        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    /**
     * Runs only after a successful end-trip reply; it restores the placeholder image and empties
     * both inputs, so validation blocks a second submit until new values are entered.
     */
    private void TripClear() {
        imgBase64 = "";
        imgOdometer.setImageResource(R.drawable.ic_odometer_for_kilometers_and_speed_control);
        txtendTrip.getText().clear();
    }

    /**
     * The dispatcher checks every listed permission before calling this: the camera, and the
     * location that submit reads. The rationale, denied and never-ask handlers below cover the
     * same set.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void CaptureImage() {
        // The camera app is told to write the full-size photo to photoFile through a content URI.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uses a day-month-year-hour-minute-second pattern, so two captures within the same second
        // get the same file name.
        String timeStamp =
                new SimpleDateFormat("ddMMyyyyHHmmss",
                        Locale.ENGLISH).format(new Date());
        photoFile = getPhotoFileUri(timeStamp + "_photo.jpg");

        // The authority string must match the FileProvider declared for the app, otherwise
        // getUriForFile throws.
        Uri fileProvider = FileProvider.getUriForFile(this, "com.fentevo.watermelonecore.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);

        // If no app can handle the capture intent, nothing is launched and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Builds a path in the app-specific external Pictures folder under a TAG subfolder, and
     * returns null when external storage is not mounted.
     */
    public File getPhotoFileUri(String fileName) {
        if (isExternalStorageAvailable()) {

            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);

            // A failure to create the folder is only logged, and the path is returned anyway.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }

            return new File(mediaStorageDir.getPath() + File.separator + fileName);
        }

        return null;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                ShowMessage("User Cancel Image Capture");
            }
        }
    }

    public void ShowMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void previewCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder rounds inSampleSize down to a power of two, so 12 acts as 8; a 4000×3000
            // photo decodes to about 500×375 pixels, which keeps the Base64 text small.
            options.inSampleSize = 12;
            // decodeFile returns null when the file is missing or unreadable; encodeFromString
            // then throws the NullPointerException caught below.
            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            imgOdometer.setImageBitmap(bitmapImg);
            imgBase64 = encodeFromString(bitmapImg);
        } catch (NullPointerException e) {
            // photoFile is null after a recreation while the camera was open, or nothing was
            // written; the earlier photo stays and the user is asked to take it again.
            e.printStackTrace();
            ShowMessage("Please try again.");
        }
    }

    /**
     * Encodes the bitmap as PNG bytes and then as Base64 text; this is the value sent as
     * OdometerPhoto.
     */
    public static String encodeFromString(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    // for Camera Permission
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForCamera(final PermissionRequest request) {
        // The same rationale text is shown both as a toast and in a dialog; the dialog's two
        // buttons continue or cancel the dispatcher's pending permission request.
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

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showDeniedForCamera() {
        // Only a toast is shown here; CaptureImage is not called.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showNeverAskForCamera() {
        // The dialog's button opens this app's system settings page so the permissions can be
        // granted by hand; there is no second button.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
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
        // Passes the result to the generated dispatcher, which then calls CaptureImage or the
        // denied or never-ask handler.
        EndTripActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
