/*
 * Lets the candidate fetch the offer letter and manage the saved copies. A download tap, after an
 * internet check and the storage permission, asks the server for a URL, has Ion write the PDF into
 * Downloads under a name built from the candidate id and a timestamp, and then relists the folder.
 * The listing runs on an AsyncTask and feeds PdfAdapter, whose rows open the PDF on tap or start
 * multi-selection on long press through the static instance. Selection lives in the adapter's
 * SparseBooleanArray, and the contextual delete action confirms before DeleteTask removes the
 * chosen files and rows by those positions. isActivityOnFront gates the progress dialog, and
 * stopping the screen ends selection, cancels the listing and drops pending requests.
 */
package com.fentevo.watermelonecore.base.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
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

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Downloads the offer letter into the public Downloads folder and lists, opens and deletes the
 * saved copies. The twin of AppointmentLetterActivity, with its own type and file prefix.
 */
@RuntimePermissions
public class OfferLetterActivity extends AppCompatActivity {
    Button download_offer_letter;
    RecyclerView recycler_view_offer_letter;
    LinearLayoutManager layoutManagerPDF;
    PdfAdapter pdfAdapter;
    SharedPreferenceManager sharedManager;
    AlertDialogManager alertDialogManager;
    ConnectionDetector cd;
    /**
     * One dialog shared by the URL request and DeleteTask; it is shown and dismissed only through
     * showDialog and dismissDialog.
     */
    Dialog progressDialog;
    /**
     * Read once when the activity is built. It is both the download target and the folder the
     * listing scans.
     */
    File pdfFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Kept so that onStop can cancel a listing that is still running.
     */
    AsyncTask pdfReaderTask;
    String tag_string_req = OfferLetterActivity.class.getSimpleName();
    /**
     * Set in onStart and onResume, cleared in onPause and onStop. While it is false, showDialog
     * and dismissDialog do nothing, so no dialog is touched on a hidden screen.
     */
    boolean isActivityOnFront = false;
    /**
     * Set in onStart. The adapter's click handlers use it to reach this activity's action mode and
     * onListItemSelect.
     */
    public static OfferLetterActivity instance = null;
    /**
     * Non-null while the contextual delete bar is shown; it decides whether a row tap opens the
     * PDF or toggles the row's selection.
     */
    public ActionMode mActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the appointment letter layout and its recycler view id.
        setContentView(R.layout.activity_appointment_letter);
        try {
            download_offer_letter = findViewById(R.id.download_offer_letter);
            recycler_view_offer_letter = findViewById(R.id.recycler_view_appointment_letter);
            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Offer Letter");
            }
            sharedManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);
            download_offer_letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is checked before the permission, so an offline tap never
                    // prompts for storage.
                    if (cd.isConnectingToInternet()) {
                        OfferLetterActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(OfferLetterActivity.this);
                    } else {
                        alertDialogManager.showDialog("No Internet Connection",
                                "Please enable internet and try again.", false, null, null);
                    }
                }
            });
            try {
                // Lists the saved letters at launch. Without the permission, the dispatcher runs
                // the rationale or denial handlers instead and the list stays empty.
                OfferLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(this, this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Asks the server for the letter's URL. An empty "Res" means Ion downloads it; other text is
     * shown as a toast.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void getDownloadURL() {
        // Dismissed on the response, on a request error, or once Ion reports its first progress.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.hrms.example/api/WaterMelonHRMSECare/GetDownLoadURLSNew",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        dismissDialog();
                        try {
                            JSONArray array = new JSONArray(s);
                            // An empty array shows nothing and leaves the list as it was.
                            if (array.length() != 0) {
                                JSONObject obj = array.getJSONObject(0);
                                if (obj.has("Error")) {
                                    alertDialogManager.showDialog(getString(R.string.forget_password_otp_status),
                                            obj.getString("Error"), false, null, null);
                                } else if (obj.getString("Res").equalsIgnoreCase("")) {
                                    if (!pdfFolder.exists()) {
                                        pdfFolder.mkdir();
                                    }
                                    // For candidate id 42 the name is "Offer_Letter_42_" followed
                                    // by day_month_year_hour_minute_second and ".pdf". This is the
                                    // prefix the listing filters on, and the per-second stamp
                                    // keeps repeated downloads apart.
                                    File mediaFile = new File(pdfFolder, "Offer_Letter_" + sharedManager.getCandidateID()
                                            + "_" + new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime()) + ".pdf");
                                    Ion.with(OfferLetterActivity.this)
                                            .load(obj.getString("DownloadURL"))
                                            .progress(new ProgressCallback() {
                                                @Override
                                                public void onProgress(long downloaded, long total) {
                                                    // Closes the progress dialog as soon as bytes
                                                    // arrive, so the rest of the download runs without
                                                    // it.
                                                    progressDialog.dismiss();
                                                }
                                            })
                                            .write(mediaFile)
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    // A failed write shows the exception text and skips
                                                    // the relist.
                                                    if (e != null) {
                                                        Application.showToast("Exception: " + e.getMessage());
                                                        return;
                                                    }
                                                    Application.showToast("Download complete");
                                                    // Relists through the permission check so that the
                                                    // new file shows up in the list.
                                                    OfferLetterActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(
                                                            OfferLetterActivity.this, OfferLetterActivity.this);
                                                }
                                            });
                                } else {
                                    Toast.makeText(OfferLetterActivity.this, obj.getString("Res"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Application.showToast("Exception: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request only closes the dialog and shows no message.
                        dismissDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The lookup values travel as headers; Type "OfferLetter" is the value that
                // selects this letter on the server.
                Map<String, String> params = new HashMap<>();
                params.put("EmpID", sharedManager.getCandidateID());
                params.put("Type", "OfferLetter");
                params.put("IPAddress", Connectivity.getWifiIPAddress(OfferLetterActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForCamera(final PermissionRequest request) {
        alertDialogManager.showDialog(getString(R.string.app_permission),
                getString(R.string.app_read_write_permission_rational), true,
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

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForCamera() {
        Application.showToast(getString(R.string.app_read_write_permission_denied));
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForCamera() {
        alertDialogManager.showDialog(getString(R.string.app_permission),
                getString(R.string.app_read_write_permission_never_ask_again), true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which calls getDownloadURL, PDFReaderOfferLetter or
        // deleteOfferPdfWithPermission, or the denied or never-ask handler.
        OfferLetterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Lists this candidate's offer letters in Downloads, newest last on disk, shown reversed.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void PDFReaderOfferLetter(final Context context) {
        // The folder path is passed as the task's single argument. listFiles returns null for a
        // missing or unreadable folder, which yields an empty list.
        pdfReaderTask = new AsyncTask<String, Void, ArrayList<PDFInfo>>() {
            @Override
            protected ArrayList<PDFInfo> doInBackground(String... strings) {
                ArrayList<PDFInfo> pdfList = new ArrayList<>();
                File[] allFiles = new File(strings[0]).listFiles();
                if (allFiles != null) {
                    for (File file : allFiles) {
                        // Keeps only files whose names start with this candidate's prefix.
                        if (file.isFile() && file.getName().startsWith("Offer_Letter_" + sharedManager.getCandidateID())) {
                            PDFInfo pdfInfo = new PDFInfo();
                            pdfInfo.PdfSimpleName = file.getName();
                            pdfInfo.PdfAbsolutePath = file.getAbsolutePath();
                            pdfInfo.PdfSize = file.length();
                            pdfInfo.PdfAbsoluteFile = file.getAbsoluteFile();
                            // The shown creation date is the file's last-modified time, formatted
                            // as dd-MM-yyyy HH:mm:ss.
                            pdfInfo.PdfCreationDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(file.lastModified()));
                            pdfList.add(pdfInfo);
                        }
                    }
                }
                return pdfList;
            }

            @Override
            protected void onPostExecute(ArrayList<PDFInfo> pdfInfos) {
                // A fresh adapter replaces any earlier one, together with any selection that
                // adapter held.
                pdfAdapter = new PdfAdapter(context, pdfInfos);
                recycler_view_offer_letter.setAdapter(pdfAdapter);
                layoutManagerPDF = new LinearLayoutManager(context);
                recycler_view_offer_letter.setLayoutManager(layoutManagerPDF);
            }
        }.execute(pdfFolder.getAbsolutePath());
    }

    /**
     * Toggles one row; the first selection starts the contextual delete bar, the last one ends it.
     */
    public void onListItemSelect(int position, final ArrayList<PDFInfo> pdfInfoList) {
        // Positions refer to the adapter's list, which the adapter reversed in place. pdfInfoList
        // is that same list object, so deleteRows indexes the rows as the user saw them.
        pdfAdapter.toggleSelection(position);
        boolean hasCheckedItems = pdfAdapter.mSelectedItemsIds.size() > 0;
        if (hasCheckedItems && mActionMode == null) {
            // Ending the mode by any route runs onDestroyActionMode, which clears the selection
            // and resets mActionMode.
            mActionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Keeps the delete item on the bar itself rather than in an overflow menu.
                    menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.action_delete) {
                        OfferLetterActivityPermissionsDispatcher.deleteOfferPdfWithPermissionWithPermissionCheck(OfferLetterActivity.this, pdfInfoList);
                    }
                    // Returning false leaves the bar open; DeleteTask finishes it once the files
                    // are removed.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        mActionMode = null;
                    }
                }
            });
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }
        if (mActionMode != null) {
            // The title counts the selected rows, for example "2 selected".
            mActionMode.setTitle(pdfAdapter.mSelectedItemsIds.size() + " selected");
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void deleteOfferPdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        if (instance != null) {
            // Only OK starts DeleteTask; dismissing the dialog keeps the selection and the bar.
            alertDialogManager.showDialog("Delete file(s)", "Do you really want to delete the file(s)?", true,
                    new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            new DeleteTask().execute(pdfLists);
                        }
                    }, null);
        }
    }

    /**
     * Deletes the selected files from the highest position down, so removals never shift a
     * position still to be visited.
     */
    public String deleteRows(ArrayList<PDFInfo> pdfLists) {
        String message = null;
        SparseBooleanArray selected = pdfAdapter.mSelectedItemsIds;
        // For example, with positions 1 and 3 selected in a list of five, index 3 goes first;
        // doing 1 first would shift the old 3 to 2 and remove the wrong row. SparseBooleanArray
        // keeps its keys in ascending order, so counting i down walks the positions down.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            File file = new File(pdfLists.get(selected.keyAt(i)).PdfAbsolutePath);
            if (file.exists() && file.isFile()) {
                // message keeps only the outcome of the last file handled, which is the lowest
                // selected position. A row whose file is already gone is still removed from the
                // list but leaves message unchanged.
                message = file.delete() ? "Deleted successfully." : "Unable to delete the file.";
            }
            pdfLists.remove(selected.keyAt(i));
        }
        // Null when none of the selected files existed; DeleteTask then shows no toast and leaves
        // the bar open.
        return message;
    }

    class DeleteTask extends AsyncTask<ArrayList<PDFInfo>, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts, so the dialog covers the deletion in
            // doInBackground.
            showDialog();
        }

        @Override
        protected String doInBackground(ArrayList<PDFInfo>... arrayLists) {
            return deleteRows(arrayLists[0]);
        }

        @Override
        protected void onPostExecute(String message) {
            dismissDialog();
            if (message != null) {
                Application.showToast(message);
                // Redraws after rows were removed from the shared list, and finishing the bar then
                // clears the selection.
                pdfAdapter.notifyDataSetChanged();
                mActionMode.finish();
            }
        }
    }

    class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
        Context context;
        ArrayList<PDFInfo> pdfList;
        SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

        public PdfAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place rather than a copy, so the adapter and
            // onListItemSelect's callers see one list in one order.
            Collections.reverse(pdfList);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.commoncardpayslip_offer_appo, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final PDFInfo info = pdfList.get(position);
            holder.text_pay_slip_pdf_name.setText("Name: " + info.PdfSimpleName);
            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + info.PdfCreationDate);
            // Divides by 1000 rather than 1024, so 153600 bytes shows as 153.6 KB.
            holder.text_pay_slip_pdf_size.setText("Size: " + (info.PdfSize / 1000f) + " KB");
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the selection bar a tap opens the PDF; while selecting, a tap
                    // toggles the row just as a long press does.
                    if (instance == null || instance.mActionMode == null) {
                        PDFClass.viewPDFUsingIntent(context, info.PdfAbsoluteFile);
                    } else {
                        // The position is read at click time, so it follows the row's current
                        // place in the list.
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                }
            });
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (instance != null) {
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                    // Consuming the long press stops a click from following it.
                    return true;
                }
            });
            // Selected rows are painted blue and the rest transparent; the full redraw in
            // toggleSelection reapplies this to every row.
            holder.cardView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        public void toggleSelection(int position) {
            // A missing key reads as false, so the first tap stores true and the second deletes
            // the key. This keeps size() equal to the number of selected rows.
            if (mSelectedItemsIds.get(position))
                mSelectedItemsIds.delete(position);
            else
                mSelectedItemsIds.put(position, true);
            notifyDataSetChanged();
        }

        public void removeSelection() {
            // Replaces the selection with a new empty array rather than clearing the old one.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date, text_pay_slip_pdf_size;

            public ViewHolder(CardView cardView) {
                super(cardView);
                this.cardView = cardView;
                text_pay_slip_pdf_name = cardView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = cardView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = cardView.findViewById(R.id.text_pay_slip_pdf_size);
            }
        }
    }

    public void showDialog() {
        // Skipped while the screen is not in front.
        if (isActivityOnFront) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        // Checks isShowing so that a dialog already closed, for example by Ion's progress
        // callback, is not dismissed twice.
        if (isActivityOnFront && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before any row can be clicked, so the row handlers find this activity.
        instance = this;
        isActivityOnFront = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends selection mode, and its destroy callback also clears the
        // selected rows.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (pdfReaderTask != null && !pdfReaderTask.isCancelled()) {
            // A cancelled AsyncTask does not reach onPostExecute, so no adapter is installed on a
            // stopped screen.
            pdfReaderTask.cancel(true);
        }
        isActivityOnFront = false;
        // Drops the URL request so its listener never runs after the screen stops.
        Application.getInstance().cancelPendingRequests(tag_string_req);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow simply finishes, returning to the screen below.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
