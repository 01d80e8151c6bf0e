package com.fentevo.watermelonecore.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.models.PDFInfo;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ConnectionDetector;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;
import com.fentevo.watermelonecore.base.supportclasses.PDFClass;
import com.fentevo.watermelonecore.base.supportclasses.ProgressDialogManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

/**
 * This activity is used to download and view the PDF stored in device.
 */
public class PaySlipActivity extends AppCompatActivity {

    /**
     * Current instance of this activity
     */
    public static PaySlipActivity instance;

    /**
     * File written by the latest download in this activity instance; it stays null until a
     * download succeeds in starting, and the open button relies on it.
     */
    File mediaFile;

    /**
     * Instance for Alert
     */
    AlertDialogManager alertDialogManager;

    /**
     * Check Internet
     */
    ConnectionDetector connectionDetector;

    /**
     * Button to download
     */
    Button button_download_pay_slip;

    /**
     * Open PDF
     */
    Button button_open_pdf;

    /**
     * Storing the details about the Recycler
     */
    public PaySlipAdapter pdfAdapter;

    /**
     * Layout manager of the PDF list
     */
    LinearLayoutManager layoutManagerPDF;

    /**
     * Storing the month name in HashMap
     */
    HashMap<String, Integer> monthsMap;

    /**
     * Storing the months in this list
     */
    List<String> monthList;

    /**
     * Storing the years in this list
     */
    List<String> yearList;

    /**
     * Fetch the SharedPreference Details
     */
    SharedPreferenceManager spManager;

    /**
     * Storing the PDF name
     */
    String pdfname;

    /**
     * Progress dialog
     */
    Dialog pDialog;

    /**
     * Menu controlling
     */
    public ActionMode mActionMode;

    /**
     * Selecting month
     */
    Spinner spinner_month;

    /**
     * Selecting year
     */
    Spinner spinner_year;

    /**
     * Selecting pdf in Recyclerview
     */
    RecyclerView recycler_view_pay_slip_pdf;

    /**
     * String path to get PDF details
     */
    String path;

    /**
     * Folder where the pay slips are stored
     */
    File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/RRIMS");

    /*String value to keep the request track*/
    String tag_string_req = "PaySlipActivity";

    /**
     * Progress dialog created by DeleteTask, separate from pDialog; the download progress callback
     * also checks it.
     */
    ProgressDialog progressDialog;

    /**
     * pdfReaderTask is kept so onStop can cancel a folder scan that is still running.
     */
    AsyncTask pdfReaderTask, downloadPaySlipTask;

    /**
     * Check current activity is on front or not.
     */
    boolean isActivityOnFront = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_slip);

        try {
            //to get viewcontrols
            getControls();

            // The adapter's click handlers and the action mode callbacks reach back into the
            // activity through this static field and skip their work when it is null.
            instance = this;
            isActivityOnFront = true;
            alertDialogManager = new AlertDialogManager(this);
            connectionDetector = new ConnectionDetector(this);
            spManager = new SharedPreferenceManager(this);

            //to show the header name and back button navigation
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Pay Slip");
            }

            // Index 0 is a placeholder that validate rejects, so the real months sit at indexes 1
            // to 12, matching the numbers in monthsMap.
            monthList = new ArrayList<>();
            monthList.add("Month");
            monthList.add("January");
            monthList.add("February");
            monthList.add("March");
            monthList.add("April");
            monthList.add("May");
            monthList.add("June");
            monthList.add("July");
            monthList.add("August");
            monthList.add("September");
            monthList.add("October");
            monthList.add("November");
            monthList.add("December");

            //Year list
            yearList = new ArrayList<>();
            // The year spinner covers the current year and the two before it: if the current year
            // is Y, the entries are Y-2, Y-1 and Y, so the current year is at position 2.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -2);
            int startYear = cal.get(Calendar.YEAR);

            while (startYear <= currentYear) {
                yearList.add(Integer.toString(startYear));
                startYear++;
            }

            //Mapping month and index
            monthsMap = new HashMap<>();
            // Turns the selected month text back into the number sent in the "Month" header, with
            // no leading zero: "March" gives 3, sent as "3".
            monthsMap.put("January", 1);
            monthsMap.put("February", 2);
            monthsMap.put("March", 3);
            monthsMap.put("April", 4);
            monthsMap.put("May", 5);
            monthsMap.put("June", 6);
            monthsMap.put("July", 7);
            monthsMap.put("August", 8);
            monthsMap.put("September", 9);
            monthsMap.put("October", 10);
            monthsMap.put("November", 11);
            monthsMap.put("December", 12);

            // Both spinners show the list text directly, so spinner text is what validate and the
            // click handler compare and send.
            ArrayAdapter<String> monthListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, monthList);
            monthListAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinner_month.setAdapter(monthListAdapter);

            ArrayAdapter<String> yearDataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearList);
            yearDataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinner_year.setAdapter(yearDataAdapter);

            //Preselect the month
            spinner_month.setSelection(getCurrentMonth());
            //Preselect the current year
            spinner_year.setSelection(yearDataAdapter.getPosition(String.valueOf(getCurrentYear())));

            // The click checks connectivity first, then validate, and only then asks the
            // dispatcher to run downloadPaySlip with the month number and year text.
            button_download_pay_slip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!connectionDetector.isConnectingToInternet()) {
                        alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
                                getResources().getString(R.string.internet_connection_error),
                                false, null, null);
                    } else {
                        if (validate()) {
                            //To download the PDF from server
                            PaySlipActivityPermissionsDispatcher.downloadPaySlipWithPermissionCheck(PaySlipActivity.this, String.valueOf(monthsMap.get(spinner_month.getSelectedItem().toString())), spinner_year.getSelectedItem().toString());
                        }
                    }
                }
            });

            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slips saved in earlier sessions leave mediaFile null, so they can only be
                    // opened from the list, not with this button.
                    if (mediaFile == null) {
                        Application.showToast("Please download the pay slip first.");
                        return;
                    }
                    // Opens the downloaded file through a file URI typed as application/pdf; any
                    // exception from startActivity, such as no app to handle it, is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(Uri.fromFile(mediaFile), "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            try {
                // Loads the saved slips list; onStart calls the same wrapper, so on first launch
                // the folder is scanned twice.
                PaySlipActivityPermissionsDispatcher.PDFReaderPaySlipWithPermissionCheck(this, this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }
        } catch (Exception e) {
            // Any failure during setup shows its message as a toast and leaves the activity open.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * To initialise view control variables
     */
    private void getControls() {
        spinner_month = findViewById(R.id.spinner_month);
        spinner_year = findViewById(R.id.spinner_year);
        button_open_pdf = findViewById(R.id.button_open_pdf);
        button_download_pay_slip = findViewById(R.id.button_download_pay_slip);
        recycler_view_pay_slip_pdf = findViewById(R.id.recycler_view_pay_slip_pdf);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the flag that onStop cleared and scans the folder again, so files added or
        // removed while the activity was hidden show up.
        instance = this;
        isActivityOnFront = true;

        try {
            PaySlipActivityPermissionsDispatcher.PDFReaderPaySlipWithPermissionCheck(this, this);
        } catch (Exception e) {
            Application.showToast("Can't have permission to read storage.");
        }
    }

    /**
     * To validate the spinner
     *
     * @return true or false
     */
    boolean validate() {
        // Rejects the placeholder entry, so a month number is only looked up for a real month
        // name.
        if (spinner_month.getSelectedItem().toString().equalsIgnoreCase("Month")) {
            Application.showToast("Please select month.");
            return false;
        } else if (spinner_year.getSelectedItem().toString().equalsIgnoreCase("Year")) {
            Application.showToast("Please select year.");
            return false;
        }
        return true;
    }


    /**
     * To showing progress dialog.
     */
    public void showDialog() {
        // Does nothing while the activity is not in front; each call replaces pDialog with a new
        // dialog, so dismissDialog can only close the latest one.
        if (isActivityOnFront) {
            pDialog = ProgressDialogManager.getInstance().progressDialog(this);
            pDialog.show();
        }
    }

    /**
     * To dismiss progress dialog.
     */
    public void dismissDialog() {
        // Also gated by the flag, which is why onPause dismisses the dialog before clearing it.
        if (isActivityOnFront) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    /**
     * This is called on delete icon button click
     *
     * @param pdfLists Passing the pdflists details
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void deletePdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        // Deletion only starts when the confirm button is pressed; the second listener is null, so
        // cancelling just closes the dialog.
        if (instance != null) {
            alertDialogManager.showDialog("Delete file(s)",
                    "Do you really want to delete the file(s)?", true,
                    new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            deletePDFS(pdfLists, PaySlipActivity.this);
                        }
                    }, null);
        }
    }


    /**
     * To show rational for storage permission
     *
     * @param request request for granting permission
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        // Shows the rationale twice, as a toast and as a dialog; proceed re-asks the system for
        // the permissions, while cancel ends the request and leads to the denied handler.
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


    /**
     * To show permission denied
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        // Reached when the user refuses; the storage operation that needed the permissions is not
        // run.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }


    /**
     * To show never again permission asking
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        // After "never ask again" the system no longer shows the prompt, so the positive button
        // opens this app's details page in Settings, where the permissions can be granted by hand.
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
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


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the dispatcher so it can run the waiting @NeedsPermission method or
        // call the denied or never-ask handler; without it a granted request would not run.
        PaySlipActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Returns the month index preselected in the month spinner (always January)
     */
    public int getCurrentMonth() {
        // The value is a spinner position, not a Calendar month; position 1 is the first real
        // month after the placeholder.
        return 1;
    }

    /**
     * This method is used to get the current year
     */
    public int getCurrentYear() {
        // The year text is looked up in yearList to preselect it, which puts the selection on the
        // last entry.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Getting current date for the content
     *
     * @return Date format details
     */
    public String getCurrentDate() {

        Calendar c = Calendar.getInstance();
        // Underscores in place of slashes and colons keep the day_month_year_hour_minute_second
        // stamp usable inside a file name.
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        return df.format(c.getTime());
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void PDFReaderPaySlip(Context context) {
        // Scans the folder on the AsyncTask executor and keeps the task so onStop can cancel it
        // before it replaces the adapter.
        pdfReaderTask = new PDFReaderPaySlipTask(context).execute(pdfFolder.getAbsolutePath());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag first makes later showDialog and dismissDialog calls no-ops; finishing
        // the action mode runs onDestroyActionMode, which clears the selection.
        isActivityOnFront = false;
        if (this.mActionMode != null) {
            this.mActionMode.finish();
        }
        if (pdfReaderTask != null && !pdfReaderTask.isCancelled()) {
            pdfReaderTask.cancel(true);
        }
        // Cancels every Volley request added with this tag, so a link lookup still in flight will
        // not call back after the stop.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * To show the menu based on long press
     *
     * @param position Position of the selected item
     * @param pdfLists List of PDF in device
     */
    public void onListItemSelect(int position, final ArrayList<PDFInfo> pdfLists) {
        // The selection count after the toggle decides whether the action mode starts, stays or
        // ends.
        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;

        // The first selected card starts the action mode; when the count falls back to zero the
        // mode is finished.
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The contextual menu holds the action_delete item used below.
                    mode.getMenuInflater()
                            .inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Older platforms go through MenuItemCompat; newer ones always show the delete
                    // item as an action button.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete),
                                MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    } else {
                        menu.findItem(R.id.action_delete).setShowAsAction(
                                MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            // Deletion goes through the permission wrapper; the mode is not
                            // finished here but by DeleteTask once files are gone.
                            PaySlipActivityPermissionsDispatcher.deletePdfWithPermissionWithPermissionCheck(PaySlipActivity.this, pdfLists);
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the adapter's selection and nulls mActionMode so the next long press
                    // starts a new mode rather than using a finished one.
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }
                }
            });
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        // The title shows the live count, for example "2 selected".
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(pdfAdapter.getSelectedCount()) + " selected");

    }


    /**
     * To set the null value for action mode/
     */
    public void setNullToActionMode() {
        // Called from onDestroyActionMode so mActionMode == null means no mode is open.
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    /**
     * To delete the selected rows.
     */
    public String deleteRows(ArrayList<PDFInfo> pdfLists) {
        // SparseBooleanArray keeps its keys, the adapter positions, in ascending order.
        SparseBooleanArray selected = pdfAdapter.getSelectedIds();//Get selected ids on delete click

        String message = null;
        //Looping all selected ids
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                //If current id is selected remove the item via key
                File fileFromSDStorage = new File(pdfLists.get(selected.keyAt(i)).PdfAbsolutePath);
                if (fileFromSDStorage.exists()) {
                    if (fileFromSDStorage.isFile()) {
                        boolean deleted = fileFromSDStorage.delete();
                        // message is overwritten on each file, so only the last one handled, the
                        // lowest position, is reported; it stays null when no selected file
                        // existed on disk.
                        if (deleted)
                            message = "Deleted successfully.";
                        else
                            message = "Unable to delete the file.";
                    }
                }
                // Removes by index, since keyAt returns an int; the row goes even when the file
                // was missing or could not be deleted.
                pdfLists.remove(selected.keyAt(i));
            }
        }
        return message;
    }

    public void deletePDFS(ArrayList<PDFInfo> pdfLists, Context context) {
        // pdfLists is the adapter's own list, so the rows removed in the background appear once
        // onPostExecute calls notifyDataSetChanged.
        new DeleteTask(context).execute(pdfLists);
    }

    /**
     * This method is used for checking the record available or not.
     *
     * @param month String month
     * @param year  String year
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void downloadPaySlip(final String month, final String year) {

        // The dialog opened here is closed in both the success and the error listener.
        showDialog();
        // The month, year and identity of the request travel as headers built in getHeaders, not
        // in the URL.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/HRMSECare/GetDownLoadURLSNew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissDialog();
                        // The body must be a JSON array and only its first object is read; an
                        // empty array shows nothing.
                        if (response != null) {
                            try {
                                // A body that is not valid JSON is caught and ignored, and since
                                // the dialog is already closed the user sees no message.
                                JSONArray jsonArray = new JSONArray(response);

                                if (jsonArray.length() != 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // An "Error" key shows its text in a dialog; otherwise an
                                    // empty "Res" means a link is ready, and any other "Res" text
                                    // is shown as a toast.
                                    if (jsonObject.has("Error")) {
                                        alertDialogManager.showDialog(getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null, null);
                                    } else {
                                        if (jsonObject.getString("Res").equalsIgnoreCase("")) {
                                            // mkdir creates only the final folder, directly under
                                            // the external storage root.
                                            if (!pdfFolder.exists())
                                                pdfFolder.mkdir();
                                            // The file name is Pay_Slip_, the candidate ID, an
                                            // underscore and the timestamp; that prefix is what
                                            // PDFReaderPaySlipTask filters on, so the new file
                                            // shows in the list.
                                            pdfname = "Pay_Slip_" + spManager.getCandidateID() + "_" + getCurrentDate() + ".pdf";
                                            mediaFile = new File(pdfFolder, pdfname);
                                            path = mediaFile.getAbsolutePath();
                                            //Download the PDF on storage
                                            showDialog();
                                            // Ion fetches DownloadURL and writes it to the file
                                            // asynchronously, reporting progress and completion
                                            // through the callbacks below.
                                            Ion.with(PaySlipActivity.this)
                                                    .load(jsonObject.getString("DownloadURL"))
                                                    .progress(new ProgressCallback() {
                                                        @Override
                                                        public void onProgress(long downloaded, long total) {
                                                            // Checks the DeleteTask dialog field but dismisses
                                                            // pDialog through dismissDialog.
                                                            if (progressDialog != null) {
                                                                dismissDialog();
                                                            }
                                                        }
                                                    })
                                                    .write(new File(path))
                                                    .setCallback(new FutureCallback<File>() {
                                                        @Override
                                                        public void onCompleted(Exception e, File file) {
                                                            // On failure only a toast is shown and the list is
                                                            // not rescanned.
                                                            if (e != null) {
                                                                Application.showToast("Exception: " + e.getMessage());
                                                                return;
                                                            }
                                                            Application.showToast("Download complete");
                                                            try {
                                                                // Scans the folder again so the finished download
                                                                // appears in the list.
                                                                PaySlipActivityPermissionsDispatcher.PDFReaderPaySlipWithPermissionCheck(PaySlipActivity.this, PaySlipActivity.this);
                                                            } catch (Exception ex) {
                                                                Application.showToast("Can't have permission to read storage.");
                                                            }
                                                        }
                                                    });
                                            // Runs right after the download is started, so the
                                            // dialog shown above closes without waiting for the
                                            // download to finish.
                                            dismissDialog();
                                        }
                                        else {
                                            Toast.makeText(PaySlipActivity.this, jsonObject.getString("Res"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog; no message is shown.
                dismissDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // EmpID and Token identify the caller, Month carries the number from monthsMap,
                // Year the spinner text, and IPAddress the device's Wi-Fi address.
                headers.put("EmpID", spManager.getCandidateID());
                headers.put("Type", "PaySlip");
                headers.put("IPAddress", Connectivity.getWifiIPAddress(PaySlipActivity.this));
                headers.put("Token", ApplicationConfiguration.GetToken());
                headers.put("Month", month);
                headers.put("Year", year);
                return headers;
            }
        };
        // Adding request to request queue
        Application.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The cancelled request will not dismiss its dialog, so it is dismissed here.
        dismissDialog();
        isActivityOnFront = false;
        // Dismisses before clearing the flag, because dismissDialog does nothing once
        // isActivityOnFront is false.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cancels again in case a request was queued after the last pause or stop.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button simply finishes this activity, as back does.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * This PaySlipAdapter is used for showing the pay slip PDF files
     */
    class PaySlipAdapter extends RecyclerView.Adapter<PaySlipAdapter.ViewHolder> {
        Context context;
        ProgressDialog progressDialog;
        ArrayList<PDFInfo> pdfList;
        AlertDialogManager alertDialogManager;
        /**
         * Maps adapter positions to true; selectView deletes on false, so only selected positions
         * are stored and size() equals the selected count.
         */
        private SparseBooleanArray mSelectedItemsIds;

        /**
         * PaySlip Adapter value initialise
         *
         * @param context context
         * @param pdfList List of PdfObjects
         */
        public PaySlipAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place and keeps that same object, so rows removed by
            // deleteRows through onListItemSelect's list are removed here too.
            Collections.reverse(pdfList);
            mSelectedItemsIds = new SparseBooleanArray();
            alertDialogManager = new AlertDialogManager(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.commoncardpayslip_offer_appo, parent, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            CardView cardView = holder.cardView;
            final PDFInfo pdfInfo = pdfList.get(position);

            holder.text_pay_slip_pdf_name.setText("Name: " + pdfInfo.PdfSimpleName);
            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + pdfInfo.PdfCreationDate);
            // Size in KB uses 1000 bytes per KB: 153600 bytes shows as "153.6 KB".
            holder.text_pay_slip_pdf_size.setText("Size: " + String.valueOf(pdfInfo.PdfSize / 1000f) + " KB");


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While an action mode is open a tap toggles selection; otherwise it opens the
                    // file through PDFClass.
                    if (instance != null && instance.mActionMode != null)
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    else {
                        PDFClass.viewPDFUsingIntent(context, pdfInfo.PdfAbsoluteFile);
                    }
                }
            });
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press always toggles, and the first toggle starts the action mode in
                    // onListItemSelect.
                    if (instance != null)
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    return true;
                }
            });

            // The color is set in both cases because a recycled card keeps the background of the
            // row it showed before.
            cardView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        /**
         * To toggle the selection of an item
         *
         * @param position item position to toggle
         */
        public void toggleSelection(int position) {
            // get returns false for a missing key, so toggling an unselected position stores true.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        /**
         * To remove selection of the cards
         */
        public void removeSelection() {
            // Replacing the array drops every selection, and the full refresh resets all card
            // backgrounds.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        /**
         * To select the view
         *
         * @param position item with position want to select
         * @param value    Check for true or false based on position change
         */
        public void selectView(int position, boolean value) {
            // Only true is stored, which keeps getSelectedCount equal to the number of selected
            // positions.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * To get selected count
         *
         * @return selected count
         */
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        /**
         * To get the selected item positions
         *
         * @return Selected positions
         */
        public SparseBooleanArray getSelectedIds() {
            // Returns the adapter's own array, which deleteRows reads to find the positions to
            // remove.
            return mSelectedItemsIds;
        }

        /**
         * This class is used for assigning the control with the CardView name
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView image_pay_slip_pdf;
            TextView text_pay_slip_pdf_size;
            TextView text_pay_slip_pdf_name;
            TextView text_pay_slip_pdf_creation_date;

            /**
             * To assign the controls
             *
             * @param v view control we need to assign
             */
            public ViewHolder(CardView v) {
                super(v);
                cardView = v;
                image_pay_slip_pdf = cardView.findViewById(R.id.image_pay_slip_pdf);
                text_pay_slip_pdf_name = cardView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = cardView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = cardView.findViewById(R.id.text_pay_slip_pdf_size);
            }
        }

    }


    /**
     * Deletes the selected slips off the main thread and returns the message built by deleteRows.
     */
    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, String> {

        Context context;

        public DeleteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Writes the activity's progressDialog field; it cannot be cancelled, so it stays up
            // until onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Deleting, Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(ArrayList<PDFInfo>... params) {

            // The list passed to execute is the adapter's list, modified here in the background.
            return deleteRows(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // The toast, list refresh and ending the action mode happen only when deleteRows
            // returned a message.
            if (response != null) {
                Application.showToast(response);
                pdfAdapter.notifyDataSetChanged();
                // Finishing the mode runs onDestroyActionMode, which clears the selection and
                // nulls mActionMode.
                mActionMode.finish();
            }
        }

    }


    /**
     * Takes the folder path and returns the slips found in it for the current candidate.
     */
    class PDFReaderPaySlipTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {

        Context context;

        public PDFReaderPaySlipTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) {
            }
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(String... params) {
            String path = params[0];
            File directory = new File(path);
            // listFiles returns null when the folder is missing or cannot be read, and then an
            // empty list is returned.
            File[] files = directory.listFiles();
            ArrayList<PDFInfo> pdfListsTemp = new ArrayList<>();
            if (files != null) {
                pdfListsTemp.clear();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Subfolders are skipped; only plain files are considered.
                    if (file.isFile()) {
                        PDFInfo pdfData = new PDFInfo();
                        pdfData.PdfSimpleName = file.getName();
                        pdfData.PdfAbsolutePath = file.getAbsolutePath();
                        pdfData.PdfSize = file.length();
                        pdfData.PdfAbsoluteFile = file.getAbsoluteFile();
                        // The shown creation date is the file's last-modified time, formatted as
                        // dd-MM-yyyy HH:mm:ss.
                        pdfData.PdfCreationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(file.lastModified()));
                        // Only files whose names start with this candidate's prefix are kept, so
                        // other files in the shared folder stay hidden.
                        if (pdfData.PdfSimpleName.startsWith("Pay_Slip_" + spManager.getCandidateID()))
                            pdfListsTemp.add(pdfData);

                    }
                }
            }
            return pdfListsTemp;
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> response) {
            super.onPostExecute(response);
            // A new adapter and layout manager are set on each scan, so any earlier selection is
            // discarded.
            pdfAdapter = new PaySlipActivity.PaySlipAdapter(context, response);
            recycler_view_pay_slip_pdf.setAdapter(pdfAdapter);
            layoutManagerPDF = new LinearLayoutManager(context);
            recycler_view_pay_slip_pdf.setLayoutManager(layoutManagerPDF);
            pdfAdapter.notifyDataSetChanged();
        }
    }
}
