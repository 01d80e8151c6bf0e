/*
 * Activity for entering a delivery record for the current trip: a receiver name plus delivered and
 * undelivered values typed into three fields. Pressing submit starts an asynchronous
 * last-known-location lookup that stores coordinates in fields, and posts the form through the
 * shared Volley queue as form parameters together with a token, the stored trip ID, the employee
 * code and the Wi-Fi IP address. The reply is read as a JSON object whose Table array's first row
 * carries Status and Res; Res is shown in a dialog and, when Status is 1, confirming it clears the
 * fields for the next entry.
 */
package com.fentevo.watermelonecore.base.activities;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveriesEntry extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = DeliveriesEntry.class.getSimpleName();
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static DeliveriesEntry instance;
    private SharedPreferenceManager spMan;
    EditText txtRc, txtDVLRD, txtUNDVLRD;
    Button btnsubmit;
    private AlertDialogManager alertDialogManager;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled only by the location callback; both stay 0.0 until a fix with a non-zero longitude
     * arrives.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliveries_entry);
        instance = this;
        try {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Deliveries Enrty");
            }
            // Views are looked up here, so btnsubmit gets its listener only after this call.
            getControl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialogManager = new AlertDialogManager(this);
        spMan = new SharedPreferenceManager(this);
        btnsubmit.setOnClickListener(this);

    }

    private void getControl() {
        txtRc = findViewById(R.id.txtrc);
        txtDVLRD = findViewById(R.id.txtDVLRD);
        txtUNDVLRD = findViewById(R.id.txtUNDVLRD);
        btnsubmit = findViewById(R.id.btnsubmit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow just closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on first use and reused afterwards.
     */
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        return mFusedLocationClient;
    }

    public void registerForLocationUpdates() {
        FusedLocationProviderClient fusedLocationProviderClient = this.getFusedLocationProviderClient();
        Looper.myLooper();

        if (fusedLocationProviderClient != null) {
            try {
                // getLastLocation returns a cached fix rather than requesting new updates, and it
                // can complete with no location.
                Task<Location> task = fusedLocationProviderClient.getLastLocation();
                task.addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task has no result to read.
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        // A zero longitude is treated like a missing fix, so the previous
                        // coordinates are kept.
                        if (location == null || location.getLongitude() == 0)
                            return;

                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                });

            } catch (SecurityException e) {
                // A SecurityException here means location permission is not held; the coordinates
                // are left unchanged.
                e.getMessage();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The location lookup finishes asynchronously, so the post below is queued without waiting
        // for it.
        if (v.getId() == R.id.btnsubmit) {registerForLocationUpdates();
            DeliveriesPostRecords();
        }
    }

    private void DeliveriesPostRecords() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.company.example/api/HRMSECare/TripDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body shows no dialog at all.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jresponse = new JSONObject(response);
                                // A missing Table key, an empty array or a missing Status throws
                                // JSONException, which is caught below and only printed, so the
                                // user sees no dialog.
                                JSONArray jarray = jresponse.getJSONArray("Table");
                                JSONObject object = jarray.getJSONObject(0);
                                // Status is compared as text, ignoring case; any value other than
                                // 1 falls to the plain dialog whose listeners do nothing.
                                if (object.getString("Status").equalsIgnoreCase("1")) {
                                    alertDialogManager.showDialog("Status", object.getString("Res"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                           // Runs from the first listener passed to the dialog on
                                           // a Status 1 reply; in every other case the typed
                                           // values stay in place.
                                           DeliveryTripClear();
                                        }
                                    }, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });
                                } else {
                                    alertDialogManager.showDialog("Status", object.getString("Res"), false, new ICustomClickListener() {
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
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors show Volley's error message in the same status dialog.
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
                // Volley form-encodes this map as the POST body, reading the text fields when it
                // asks for the body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("TripDetailsID", "0");
                // TripID comes from shared preferences, so it must have been saved before this
                // screen submits.
                params.put("TripID", String.valueOf(SharedPreferenceManager.getTripID(DeliveriesEntry.this)));
                params.put("EmpCode", spMan.getCandidateCode());
                params.put("ReceiverName", txtRc.getText().toString());
                params.put("Delivered", txtDVLRD.getText().toString());
                params.put("Undelivered", txtUNDVLRD.getText().toString());
                params.put("IPAddress", Connectivity.getWifiIPAddress(DeliveriesEntry.this));
                return params;
            }
        };
        // Queued under TAG on the application-wide request queue.
        Application.getInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * Only the three text fields are reset; the stored trip ID and any coordinates are kept.
     */
    private void DeliveryTripClear() {
        txtDVLRD.getText().clear();
        txtRc.getText().clear();
        txtUNDVLRD.getText().clear();
    }
}
