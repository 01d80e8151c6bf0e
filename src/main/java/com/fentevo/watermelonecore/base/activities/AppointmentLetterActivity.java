/*
 * Lets a candidate download their appointment letter as a PDF into the public Downloads folder,
 * then list, open and delete the copies kept there. A download click asks the server for a URL
 * through a Volley GET with identity headers, streams the file with Ion to a timestamped name, and
 * then runs the folder scan again. The scan runs in an AsyncTask that keeps only files whose names
 * start with the candidate's prefix, and it hands them to PdfAdapter. Long clicks toggle selection
 * in the adapter's SparseBooleanArray and open a contextual action mode, whose delete item asks
 * for confirmation and removes the files on a DeleteTask. Lifecycle callbacks keep
 * isActivityOnFront and the static instance current, which gates the shared progress dialog and
 * lets the adapter reach the activity, and they cancel queued requests by tag.
 */
package com.fentevo.watermelonecore.base.activities;

import android.annotation.SuppressLint;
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
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class AppointmentLetterActivity extends AppCompatActivity {
    Button download_offer_letter, button_open_pdf;
    SharedPreferenceManager sharedManager;
    AlertDialogManager alertDialogManager;
    String JSONResponse = "";
    ConnectionDetector cd;

    /**
     * The one dialog shared by the download request, the Ion download and DeleteTask; it is only
     * shown or dismissed through showDialog and dismissDialog, except for the Ion progress
     * callback.
     */
    Dialog progressDialog;
    /**
     * Both the download target and the folder the reader task scans, so a downloaded letter shows
     * up in the list once the scan runs again.
     */
    File pdfFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    String pdfname;
    /**
     * Set only after a successful "Res" response in getDownloadURL, so the open button works only
     * after a download in this activity instance.
     */
    File mediaFile;
    String path;

    AsyncTask pdfReaderTask;
    /**
     * Volley tag that lets onPause, onStop and onDestroy cancel this screen's pending requests.
     */
    String tag_string_req = AppointmentLetterActivity.class.getSimpleName();

    /**
     * Set true in onStart and onResume and false in onPause, onStop and onDestroy; showDialog and
     * dismissDialog do nothing while it is false.
     */
    boolean isActivityOnFront = false;

    //*************Offer Letter Recycler View*********************//

    RecyclerView recycler_view_appointment_letter;
    LinearLayoutManager layoutManagerPDF;
    PdfAdapter pdfAdapter;

    //*************Offer Letter Recycler View End*****************//


    //*************Action Bar********************//
    public static AppointmentLetterActivity instance = null;
    /**
     * Non-null only while rows are selected; onDestroyActionMode sets it back to null through
     * setNullToActionMode.
     */
    public ActionMode mActionMode;
    //*************Action Bar End********************//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_letter);

        try {

            // Must run before the listeners below are attached, because the button fields stay
            // null until findViewById fills them.
            getControls();

            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Appointment Letter");
            }

            // Created before the reader task starts, because doInBackground reads the candidate ID
            // from it.
            sharedManager = new SharedPreferenceManager(AppointmentLetterActivity.this);
            alertDialogManager = new AlertDialogManager(AppointmentLetterActivity.this);
            cd = new ConnectionDetector(AppointmentLetterActivity.this);

            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The intent is built first, but nothing is launched until a file has been
                    // downloaded in this session.
                    if (mediaFile == null) {
                        Application.showToast("Please download the appointment letter first.");
                        return;
                    }
                    Uri uri = Uri.fromFile(mediaFile);
                    intent.setDataAndType(uri, "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            download_offer_letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline clicks show a dialog and send no request.
                    if (cd.isConnectingToInternet()) {
                        // Goes through the generated dispatcher, which runs the permission check
                        // before getDownloadURL.
                        AppointmentLetterActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(
                                AppointmentLetterActivity.this);
                    } else {
                        alertDialogManager.showDialog("No Internet Connection",
                                "Please enable internet and try again.", false,
                                null, null);
                    }
                }
            });

            try {
                // Fills the list from files already in Downloads as soon as the screen opens.
                AppointmentLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(
                        AppointmentLetterActivity.this, AppointmentLetterActivity.this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }

        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    private void getControls() {
        download_offer_letter = findViewById(R.id.download_offer_letter);
        button_open_pdf = findViewById(R.id.button_open_pdf);
        recycler_view_appointment_letter = findViewById(R.id.recycler_view_appointment_letter);
    }

    //*****************All Web service related work**********************//

    //***********************Download offer letter***********************//
    public void getDownloadURL() {
        // Shown only if the activity is in front; both the success and the error listener dismiss
        // it.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/WaterMelonHRMSECare/GetDownLoadURLSNew",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialog();
                        // The body is expected to be a JSON array, and only its first object is
                        // read. An empty array gives no feedback at all.
                        if (s != null) {
                            try {
                                JSONArray array = new JSONArray(s);
                                if (array.length() != 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    // An "Error" key wins over every other field and is shown in a
                                    // dialog.
                                    if (obj.has("Error")) {
                                        alertDialogManager.showDialog(AppointmentLetterActivity.this
                                                        .getResources().getString(
                                                                R.string.forget_password_otp_status),
                                                obj.getString("Error"), false, null, null);
                                    } else {
                                        // An empty "Res" means success. Any other text is the
                                        // server's message and is shown as a toast.
                                        if (obj.getString("Res").equalsIgnoreCase("")) {
                                            if (!pdfFolder.exists()) {
                                                pdfFolder.mkdir();
                                            }
                                            // For candidate ID 42 this gives names like
                                            // Appointment_Letter_42_dd_MM_yyyy_HH_mm_ss.pdf. The
                                            // timestamp keeps each download as a separate file,
                                            // and the prefix is what the reader task filters on.
                                            pdfname = "Appointment_Letter_" + sharedManager
                                                    .getCandidateID() + "_" + getCurrentDate() + ".pdf";
                                            mediaFile = new File(pdfFolder, pdfname);
                                            path = mediaFile.getAbsolutePath();
                                            Ion.with(AppointmentLetterActivity.this)
                                                    .load(obj.getString("DownloadURL"))
                                                    .progress(new ProgressCallback() {
                                                        @Override
                                                        public void onProgress(long downloaded, long total) {
                                                            // Calls the dialog directly instead of
                                                            // dismissDialog, so it skips the isActivityOnFront
                                                            // check. It runs on every progress tick.
                                                            progressDialog.dismiss();
                                                        }
                                                    })
                                                    .write(new File(path))
                                                    .setCallback(new FutureCallback<File>() {
                                                        @Override
                                                        public void onCompleted(Exception e, File file) {
                                                            // A failed download returns early, so the list is
                                                            // not refreshed.
                                                            if (e != null) {
                                                                Application.showToast("Exception: " + e.getMessage());
                                                                return;
                                                            }
                                                            Application.showToast("Download complete");
                                                            try {
                                                                // Scans the folder again so the new file appears in
                                                                // the list.
                                                                AppointmentLetterActivityPermissionsDispatcher.
                                                                        PDFReaderOfferLetterWithPermissionCheck(
                                                                                AppointmentLetterActivity.this,
                                                                                AppointmentLetterActivity.this);
                                                            } catch (Exception ex) {
                                                                Application.showToast("Can't have permission to read storage.");

                                                            }
                                                        }
                                                    });

                                        } else {
                                            Toast.makeText(AppointmentLetterActivity.this,
                                                    obj.getString("Res"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Application.showToast("Exception: " + e.getMessage());
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures only close the dialog; the user sees no message.
                        dismissDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("EmpID", sharedManager.getCandidateID());
                params.put("Type", "AppointMentLetter");
                params.put("IPAddress", Connectivity.getWifiIPAddress(AppointmentLetterActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };

        // Adding request to request queue
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    //**********************Download offer letter end*********************//


    //********************Permission part**********************//

    void showRationaleForCamera(final PermissionRequest request) {

        // Called by the dispatcher when a rationale is needed. The positive button continues the
        // pending permission request and the negative button cancels it.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_rational), true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.proceed();
                    }
                },
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.cancel();
                    }
                });
    }

    /**
     * Only shows a toast; the guarded action does not run.
     */
    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }

    /**
     * Sends the user to this app's system settings page, the only place a "never ask again" denial
     * can be reversed.
     */
    void showNeverAskForCamera() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission),
                getResources().getString(R.string.app_read_write_permission_never_ask_again), true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to the dispatcher, which then runs or skips the guarded method.
        AppointmentLetterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //********************Permission Part********************//


    //*********************Offer Letter Recycler View**********************//

    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        // The order is day, month, year, hour, minute, second, joined with underscores. This keeps
        // the value usable inside a file name, unlike the colons used for display dates.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        return sdf.format(cal.getTime());
    }


    /**
     * The raw AsyncTask field forces an unchecked execute call.
     */
    @SuppressWarnings("unchecked")
    public void PDFReaderOfferLetter(Context context) {
        // The task handle is kept so onStop can cancel it.
        pdfReaderTask = new PDFReaderAppointmentLetterTask(context).execute(pdfFolder.getAbsolutePath());
    }

    @SuppressLint("StaticFieldLeak")
    class PDFReaderAppointmentLetterTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {

        Context context;

        public PDFReaderAppointmentLetterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) {
                return;
            }
        }

        @Override
        protected ArrayList<PDFInfo> doInBackground(String... strings) {
            ArrayList<PDFInfo> pdfList = new ArrayList<>();
            // listFiles returns null if the path is missing or unreadable; that case gives an
            // empty list.
            File[] allFiles = new File(strings[0]).listFiles();
            PDFInfo pdfInfo;

            if (allFiles != null) {
                pdfList.clear();
                for (File file : allFiles) {
                    // Subfolders are skipped. Files are kept only if their name starts with the
                    // candidate prefix, whatever their extension.
                    if (file.isFile()) {
                        pdfInfo = new PDFInfo();
                        pdfInfo.PdfSimpleName = file.getName();
                        pdfInfo.PdfAbsolutePath = file.getAbsolutePath();
                        pdfInfo.PdfSize = file.length();
                        pdfInfo.PdfAbsoluteFile = file.getAbsoluteFile();
                        // This display format differs from getCurrentDate's underscore format.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        pdfInfo.PdfCreationDate = dateFormat.format(new Date(file.lastModified()));

                        if (pdfInfo.PdfSimpleName.startsWith("Appointment_Letter_" + sharedManager
                                .getCandidateID())) {
                            pdfList.add(pdfInfo);
                        }
                    }
                }
            }
            return pdfList;
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> pdfInfos) {
            super.onPostExecute(pdfInfos);
            // A new adapter is built on every scan, so any earlier row selection is dropped.
            pdfAdapter = new PdfAdapter(context, pdfInfos);
            recycler_view_appointment_letter.setAdapter(pdfAdapter);
            layoutManagerPDF = new LinearLayoutManager(context);
            recycler_view_appointment_letter.setLayoutManager(layoutManagerPDF);
            pdfAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mActionMode != null) {
            // Finishing the action mode also runs onDestroyActionMode, which clears the selection
            // and the mActionMode field.
            mActionMode.finish();
        }
        // The reader task is only started once the storage permission was granted
        if (pdfReaderTask != null && !pdfReaderTask.isCancelled()) {
            pdfReaderTask.cancel(true);
        }
        isActivityOnFront = false;
        // Drops a download-URL request still in the queue so its listener does not fire after the
        // screen is hidden.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    //Offer Letter View Holder Start
    class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
        Context context;
        ArrayList<PDFInfo> pdfList;
        ProgressDialog progressDialog;
        AlertDialogManager alertDialogManager;

        /**
         * Maps an adapter position to true for each selected row. Unselected positions are deleted
         * rather than stored as false, so size() equals the number of selected rows.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public PdfAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place, so the rows show in the reverse of the order
            // listFiles returned.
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
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final PDFInfo info = pdfList.get(position);
            CardView cardView = holder.cardView;
            holder.text_pay_slip_pdf_name.setText("Name: " + info.PdfSimpleName);
            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + info.PdfCreationDate);
            // Divides by 1000, not 1024. A file of 250000 bytes shows as "250.0 KB".
            holder.text_pay_slip_pdf_size.setText("Size: " + String.valueOf(info.PdfSize / 1000f) + " KB");
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no action mode active, a tap opens the PDF. During selection the tap
                    // toggles the row instead.
                    if (instance == null || instance.mActionMode == null) {
                        PDFClass.viewPDFUsingIntent(context, info.PdfAbsoluteFile);
                    } else {
                        // Uses getAdapterPosition instead of the bound position, which can be
                        // stale after the list changes.
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                }
            });

            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (instance != null) {
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire.
                    return true;
                }
            });
            // Views are recycled, so the background must be reset for unselected rows too.
            cardView.setBackgroundColor(mSelectedItemsIds.get(position) ?
                    Color.parseColor("#2196F3") : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date, text_pay_slip_pdf_size;
            ImageView image_pay_slip_pdf;

            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                image_pay_slip_pdf = cardView.findViewById(R.id.image_pay_slip_pdf);
                text_pay_slip_pdf_name = cardView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = cardView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = cardView.findViewById(R.id.text_pay_slip_pdf_size);
            }
        }

        public void toggleSelection(int position) {
            // SparseBooleanArray.get returns false for missing keys, so the first toggle selects
            // the row.
            selectView(position, !mSelectedItemsIds.get(position));
        }

        // Remove selection after closing Action Mode
        public void removeSelection() {
            // Replaces the array instead of clearing it, then redraws every row so highlighted
            // backgrounds are reset.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Select item
        public void selectView(int position, boolean value) {
            // A false value removes the key rather than storing it, which keeps getSelectedCount
            // accurate.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        // Count selected items
        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        // Return all item with their status(True or False)
        public SparseBooleanArray getSelectedIds() {
            // Returns the live array, so deleteRows reads the current selection.
            return mSelectedItemsIds;
        }

    }


    //Offer Letter View Holder Start End

    //***************************List Item Selection**********************//
    public void onListItemSelect(int position, final ArrayList<PDFInfo> pdfInfoList) {
        // Runs the toggle first, so the count below already includes this click. One long press
        // gives count 1 and starts the action mode. Pressing the same row again gives 0 and
        // finishes it.
        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = this.startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Below Honeycomb the compat helper sets the action and keeps delete in the
                    // overflow; newer versions always show it in the bar.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    } else {
                        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.action_delete) {
                        // Deletion goes through the dispatcher's permission check before the
                        // confirmation dialog.
                        AppointmentLetterActivityPermissionsDispatcher.deleteOfferPdfWithPermissionWithPermissionCheck(AppointmentLetterActivity.this, pdfInfoList);
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the selection and the field only while an activity instance is
                    // registered.
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }
                }
            });
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }

        // The title shows the count, for example "2 selected".
        if (mActionMode != null) {
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(pdfAdapter.getSelectedCount()) + " selected");
        }
    }

    //Delete Offer Letter
    public void deleteOfferPdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        // The confirmation appears only while instance is set, and the cancel button has no
        // listener, so it only closes the dialog.
        if (instance != null) {
            alertDialogManager.showDialog("Delete file(s)",
                    "Do you really want to delete the file(s)?",
                    true, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            deleteOfferPDFS(pdfLists, AppointmentLetterActivity.this);
                        }
                    },
                    null);
        }
    }

    /**
     * Called from onDestroyActionMode so the next selection starts a fresh action mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    public String deleteRows(ArrayList<PDFInfo> pdfLists) {
        String message = null;
        SparseBooleanArray selected = pdfAdapter.getSelectedIds();
        // SparseBooleanArray keys are sorted, so this loop goes from the highest position down.
        // Removing index 5 before index 2 keeps the lower indices valid; going upward would shift
        // them and remove the wrong entries.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                File file = new File(pdfLists.get(selected.keyAt(i)).PdfAbsolutePath);

                if (file.exists() && file.isFile()) {
                    // Only the outcome of the last file handled, which is the lowest selected
                    // position, is returned. The result is null if no selected file existed on
                    // disk.
                    message = file.delete()
                            ? "Deleted successfully." :
                            "Unable to delete the file.";
                }
                // The list entry is removed even when the file was already gone, so rows with no
                // file still disappear.
                pdfLists.remove(selected.keyAt(i));
            }
        }
        return message;
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteOfferPDFS(ArrayList<PDFInfo> pdfLists, Context context) {
        // Runs deleteRows off the main thread, with the dialog shown before and dismissed after.
        new DeleteTask(context).execute(pdfLists);
    }

    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, String> {

        Context context;

        public DeleteTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(ArrayList<PDFInfo>... arrayLists) {
            return deleteRows(arrayLists[0]);
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            dismissDialog();
            // A null message means no file was found. In that case the list is not refreshed and
            // the action mode stays open.
            if (message != null) {
                Application.showToast(message);
                pdfAdapter.notifyDataSetChanged();
                // Finishing the action mode clears the selection through onDestroyActionMode, so
                // the old positions do not carry over to the shortened list.
                mActionMode.finish();
            }
        }
    }

    public void showDialog() {
        // The progress dialog is shown only while the activity is between onStart or onResume and
        // onPause or onStop. That keeps a window from being attached to a screen that is not
        // visible.
        if (isActivityOnFront) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (isActivityOnFront) {
            // Checks isShowing so that calling dismiss twice, from both listeners or from onPause,
            // does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this activity for the adapter's static lookups each time the screen becomes
        // visible.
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
        // The cancelled request will not dismiss its dialog, so it is dismissed here.
        dismissDialog();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up arrow just closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen through finish without calling the superclass.
        finish();
    }


}
