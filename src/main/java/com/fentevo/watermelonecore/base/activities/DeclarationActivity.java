/*
 * Lets a candidate fetch a declaration PDF from the HR service, keeps the downloaded copies in a
 * local folder, and lets the user view or delete them. The download button first asks whether a
 * signature is needed, then shows either a signature disclaimer or a checkbox disclaimer, and only
 * after that requests the download URL and writes the file with Ion. Storage work goes through the
 * PermissionsDispatcher-generated DeclarationActivityPermissionsDispatcher, which calls the
 * @NeedsPermission methods once access is granted. The static instance, the shared progress
 * dialog, the isActivityOnFront flag and one Volley tag tie the lifecycle callbacks, the adapter
 * and the network callbacks together.
 */
package com.fentevo.watermelonecore.base.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

@RuntimePermissions
public class DeclarationActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for SignatureActivity and matched again in
     * onActivityResult.
     */
    public static final int SIGNATURE_ACTIVITY = 121;
    Button download_offer_letter, button_open_pdf;
    RecyclerView recycler_view_offer_letter;
    PdfAdapter pdfAdapter;
    LinearLayoutManager layoutManagerPDF;
    /**
     * Set to the running activity in onStart; the adapter's click handlers and the action-mode
     * callbacks route selection back through it.
     */
    public static DeclarationActivity instance;
    /**
     * Non-null only while the contextual delete bar is open; onDestroyActionMode resets it to null
     * through setNullToActionMode.
     */
    public ActionMode mActionMode;
    AsyncTask pdfReaderTask;
    String JSONResponse = "";
    /**
     * Set only by getDownloadURL, so the open button works only after a download during this
     * activity's lifetime.
     */
    File mediaFile;
    String pdfname, path;
    /**
     * The disclaimer dialog currently showing, kept so that sendSignature and the OK and close
     * buttons can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Preview inside the signature disclaimer; onActivityResult draws the returned signature into
     * it.
     */
    ImageView imgEnSignature;
    AlertDialogManager alertDialogManager;
    ConnectionDetector cd;
    SharedPreferenceManager sharedManager;
    /**
     * Once set by onActivityResult it is never cleared, so a later signature dialog accepts OK
     * without signing again.
     */
    Bitmap bitmapSignature = null;
    /**
     * Download folder for all declaration PDFs; getDownloadURL creates it with mkdir, which makes
     * only this last level.
     */
    File pdfFolder = new File(Environment.getExternalStorageDirectory() + "/RRIMS");
    /**
     * One shared progress dialog used by every request, the delete task and the download.
     */
    Dialog progressDialog;
    /**
     * Tag attached to every Volley request here, so one cancelPendingRequests call drops all of
     * them at once.
     */
    String tag_string_req = "DeclarationActivity";
    /**
     * True between onStart/onResume and onPause/onStop. showDialog and dismissDialog do nothing
     * while it is false.
     */
    boolean isActivityOnFront = false;
    /**
     * Lists the declaration PDFs in pdfFolder on a background task. The task is kept in pdfReaderTask so
     * that onStop can cancel it.
     */
    @NeedsPermission({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void PDFReaderOfferLetter(Context context) {
        // The folder path arrives as params[0] in doInBackground; each call starts a fresh task
        // and replaces the stored reference.
        pdfReaderTask = new PDFReaderDeclarationTask(context).execute(pdfFolder.getAbsolutePath());
    }


    /**
     * Runs when the system says a rationale should be shown before asking again for storage
     * access.
     */
    @OnShowRationale({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        // The toast repeats the rationale text, and the dialog below offers the choice.
        Application.showToast(getResources().getString(R.string.app_read_write_permission_rational));
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_rational), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                // proceed shows the system permission prompt again; cancel on the other button
                // stops this request.
                request.proceed();      //proceed the permission
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
            }
        });
    }

    /**
     * Runs when the user refuses storage access; the listing or download is then skipped.
     */
    @OnPermissionDenied({
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        Application.showToast(getResources().getString(R.string.app_read_write_permission_denied));
    }


    /**
     * Runs once the user has chosen not to be asked again, so the only way left is the system
     * settings screen.
     */
    @OnNeverAskAgain({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        alertDialogManager.showDialog(getResources().getString(R.string.app_permission), getResources().getString(R.string.app_read_write_permission_never_ask_again), true, new ICustomClickListener() {
            @Override
            public void onClick() {
                //open app setting screen
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI makes the settings screen open on this app's own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the generated dispatcher can run the pending @NeedsPermission
        // method or the denied or never-ask callback.
        DeclarationActivityPermissionsDispatcher.onRequestPermissionsResult(DeclarationActivity.this, requestCode, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration);
        try {
            // Views must be bound before the listeners below are attached to them.
            getControls();
            progressDialog = ProgressDialogManager.getInstance().progressDialog(this);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Declaration");
            }
            sharedManager = new SharedPreferenceManager(this);
            alertDialogManager = new AlertDialogManager(this);
            cd = new ConnectionDetector(this);
            button_open_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // No file yet means nothing was downloaded in this session; older files are
                    // opened from the list instead.
                    if (mediaFile == null) {
                        Application.showToast("Please download the declaration first.");
                        return;
                    }
                    Intent pdfintent = new Intent(Intent.ACTION_VIEW);
                    // Lets the viewer app read the file it is handed.
                    pdfintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfintent.setDataAndType(Uri.fromFile(mediaFile), "application/pdf");
                    try {
                        // An exception here, such as no app that can show PDFs, is only printed.
                        startActivity(pdfintent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            download_offer_letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The signature check needs the network, so without a connection a dialog
                        // is shown and nothing is sent.
                        if (cd.isConnectingToInternet()) {
                            checkSignatureNeeded();
                        } else {
                            alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title), getResources().getString(R.string.internet_connection_error), false, null, null);
                        }
                    } catch (Exception e) {
                        // Any exception while starting the flow shows the declaration letter
                        // dialog instead.
                        alertDialogManager.showDialog(getResources().getString(R.string.declaration_letter_title), getResources().getString(R.string.declaration_letter_message), false, null, null);
                    }
                }
            });

            try {
                // Lists existing declaration files as soon as the screen opens, asking for storage
                // access first if needed.
                DeclarationActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(DeclarationActivity.this, DeclarationActivity.this);
            } catch (Exception e) {
                Application.showToast("Can't have permission to read storage.");
            }
        } catch (Exception e) {
            // Any setup failure is reported as a toast and the screen stays open.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Reached only through getDownloadURLWithPermissionCheck, after either disclaimer is accepted.
     */
    @NeedsPermission({android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void getDownloadURL() {
        showDialog();
        // A GET request, so the employee data travels in headers built in getHeaders below.
        StringRequest sr = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetDownLoadURLSNew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array or a non-null "Res" text means no download; only the
                        // first element is read.
                        if (jsonArray.length() != 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.has("Error")) {
                                alertDialogManager.showDialog(getResources().getString(R.string.forget_password_otp_status), jsonObject.getString("Error"), false, null, null);
                            } else {
                                // An empty "Res" is the go-ahead; any other text is shown to the
                                // user as a toast.
                                if (jsonObject.getString("Res").equalsIgnoreCase("")) {
                                    if (!pdfFolder.exists()) {
                                        pdfFolder.mkdir();
                                    }
                                    // Name is DeclrationForm, the candidate ID, an underscore and
                                    // the timestamp; the list filter depends on this prefix.
                                    pdfname = "DeclrationForm" + sharedManager.getCandidateID() + "_" + getCurrentDate() + ".pdf";
                                    mediaFile = new File(pdfFolder, pdfname);
                                    path = mediaFile.getAbsolutePath();
                                    // Ion streams the file at "DownloadURL" straight to the chosen
                                    // path and reports back on its callback.
                                    Ion.with(DeclarationActivity.this)
                                            .load(jsonObject.getString("DownloadURL"))
                                            .progress(new ProgressCallback() {
                                                @Override
                                                public void onProgress(long downloaded, long total) {
                                                    // The first progress tick closes the shared progress
                                                    // dialog, so the spinner covers only the wait before
                                                    // data starts to arrive.
                                                    progressDialog.dismiss();
                                                }
                                            })
                                            .write(new File(path))
                                            .setCallback(new FutureCallback<File>() {
                                                @Override
                                                public void onCompleted(Exception e, File file) {
                                                    // A failed download shows the exception message and
                                                    // leaves the list unchanged.
                                                    if (e != null) {
                                                        Application.showToast("Exception: " + e.getMessage());
                                                        return;
                                                    }
                                                    Application.showToast("Download complete");
                                                    try {
                                                        // Relists the folder so the new file appears,
                                                        // passing through the permission check again.
                                                        DeclarationActivityPermissionsDispatcher.PDFReaderOfferLetterWithPermissionCheck(DeclarationActivity.this, DeclarationActivity.this);
                                                    } catch (Exception e1) {
                                                        Application.showToast("Can't have permission to read storage.");
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(DeclarationActivity.this, jsonObject.getString("Res"), Toast.LENGTH_SHORT).show();
                                }

                            }

                        }

                    } catch (JSONException e) {
                        // Malformed JSON is swallowed, leaving the screen as it was.
                        e.getMessage();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only close the progress dialog; nothing is shown to the user.
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Same candidate ID as the file name and the list filter, so downloaded files
                // match the filter.
                params.put("EmpID", sharedManager.getCandidateID());
                params.put("Type", "DeclrationForm");
                params.put("IPAddress", Connectivity.getWifiIPAddress(DeclarationActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };

        // Queued under the shared tag so the pause, stop and destroy handlers can cancel it.
        Application.getInstance().addToRequestQueue(sr, tag_string_req);
    }

    /**
     * Builds the timestamp used in download file names.
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Zero-padded fields joined by underscores on a 24-hour clock, so 2:07:09 PM ends the
        // string with 14_07_09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        return sdf.format(calendar.getTime());
    }

    /**
     * Scans a folder off the main thread and hands the matching files to a new adapter.
     */
    class PDFReaderDeclarationTask extends AsyncTask<String, Void, ArrayList<PDFInfo>> {
        Context context;

        public PDFReaderDeclarationTask(Context context) {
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
            ArrayList<PDFInfo> pdfLists = new ArrayList<PDFInfo>();
            File directory = new File(params[0]);
            // listFiles returns null when the folder is missing or unreadable; the null check then
            // yields an empty list.
            File[] pdfFiles = directory.listFiles();
            PDFInfo pdfInfo;

            if (pdfFiles != null) {
                pdfLists.clear();
                for (File pdfFile : pdfFiles) {
                    // Subfolders are skipped; only plain files become entries.
                    if (pdfFile.isFile()) {
                        pdfInfo = new PDFInfo();
                        pdfInfo.PdfSimpleName = pdfFile.getName();
                        pdfInfo.PdfAbsolutePath = pdfFile.getAbsolutePath();
                        pdfInfo.PdfSize = pdfFile.length();
                        pdfInfo.PdfAbsoluteFile = pdfFile.getAbsoluteFile();
                        // The date shown in each row comes from the file's last-modified time, not
                        // from its name.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        // Create a new Date object
                        // using the timestamp specified
                        // by the lastModified() method
                        Date date = new Date(pdfFile.lastModified());
                        pdfInfo.PdfCreationDate = sdf.format(date);
                       // Keeps only files whose name starts with DeclrationForm followed by this
                       // candidate's ID.
                       if(pdfInfo.PdfSimpleName.startsWith("DeclrationForm"+sharedManager.getCandidateID())) {
                          pdfLists.add(pdfInfo);
                       }
                    }
                }

            }
            return pdfLists;
        }

        @Override
        protected void onPostExecute(ArrayList<PDFInfo> arrayList) {
            super.onPostExecute(arrayList);
            // Each listing builds a new adapter, so any selection from the previous adapter is
            // dropped.
            pdfAdapter = new PdfAdapter(context, arrayList);
            recycler_view_offer_letter.setAdapter(pdfAdapter);
            layoutManagerPDF = new LinearLayoutManager(context);
            recycler_view_offer_letter.setLayoutManager(layoutManagerPDF);
            pdfAdapter.notifyDataSetChanged();

        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Finishing the action mode also clears the adapter's selection through
        // onDestroyActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // cancel(true) may interrupt the listing so onPostExecute does not touch views after the
        // stop.
        if (pdfReaderTask != null && !pdfReaderTask.isCancelled()) {
            pdfReaderTask.cancel(true);
        }
        isActivityOnFront = false;
        // Dropped requests deliver no response, so their callbacks never run after this.
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }

    /**
     * Toggles a row and keeps the contextual action mode in step with how many rows are selected.
     */
    public void onListItemSelect(int position, final ArrayList<PDFInfo> pdfLists) {
        pdfAdapter.toggleSelection(position);
        final boolean hasCheckedItems = pdfAdapter.getSelectedCount() > 0;
        // The first selected row opens the action mode; a later toggle that leaves no rows
        // selected closes it.
        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Below Honeycomb the compat helper is used and the delete item is kept in the
                    // overflow; newer versions show it always.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        MenuItemCompat.setShowAsAction(
                                menu.findItem(R.id.action_delete),
                                MenuItemCompat.SHOW_AS_ACTION_NEVER);
                    } else {
                        menu.findItem(R.id.action_delete).setShowAsAction(
                                MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.action_delete) {
                        // Only asks for confirmation; the files are deleted by DeleteTask once the
                        // user agrees.
                        deleteOfferPdfWithPermission(pdfLists);
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clears the highlight and the reference so the next long press can start a
                    // fresh action mode.
                    if (instance != null) {
                        pdfAdapter.removeSelection();
                        setNullToActionMode();
                    }
                }
            });
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
        }
        // The title tracks the count, for example three selected rows give "3 selected".
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(
                    pdfAdapter.getSelectedCount()) + " selected");
    }

    public void deleteOfferPdfWithPermission(final ArrayList<PDFInfo> pdfLists) {
        if (instance != null) {
            // The positive button runs the deletion; with null for the negative button, declining
            // only closes the dialog.
            alertDialogManager.showDialog("Delete file(s)", "Do you really want to delete the file(s)?", true, new ICustomClickListener() {
                @Override
                public void onClick() {
                    deleteOfferPDFS(pdfLists, DeclarationActivity.this);
                }
            }, null);

        }
    }

    /**
     * pdfLists is the adapter's own list, so rows removed in deleteRows disappear from the
     * adapter.
     */
    public void deleteOfferPDFS(final ArrayList<PDFInfo> pdfLists, Context ctx) {
        new DeleteTask(ctx).execute(pdfLists);
    }

    /**
     * Deletes the selected files off the main thread, with the shared progress dialog showing
     * meanwhile.
     */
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
        protected String doInBackground(ArrayList<PDFInfo>... params) {
            return deleteRows(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissDialog();
            // A null message means no selected file existed on disk; then no toast, refresh or
            // finish happens.
            if (s != null) {
                Application.showToast(s);
                pdfAdapter.notifyDataSetChanged();
                // Finishing the action mode clears the selection, which also refreshes the
                // remaining rows.
                mActionMode.finish();
            }
        }
    }

    /**
     * Deletes every selected file and removes its row, returning a message for the last file
     * handled.
     */
    public String deleteRows(ArrayList<PDFInfo> pdfLists) {
        String msg = null;
        // Keys are adapter positions; since the adapter reversed this same list, they index
        // pdfLists directly.
        SparseBooleanArray selected = pdfAdapter.getSelectedIds();
        if (pdfLists.size() > 0) {
            // Walks the selected positions from highest to lowest so that removing one row never
            // shifts a position still to be handled.
            for (int i = (selected.size() - 1); i >= 0; i--) {
                if (selected.valueAt(i)) {
                    // With rows 1 and 4 selected, row 4 goes first and row 1 still points to the
                    // same entry afterwards.
                    PDFInfo pdfInfo = pdfLists.get(selected.keyAt(i));
                    File file = new File(pdfInfo.PdfAbsolutePath);
                    if (file.exists() && file.isFile()) {
                        if (file.delete()) {
                            // Each file overwrites the message, so the result reflects the
                            // lowest-positioned file handled.
                            msg = "Deleted successfully.";
                        } else {
                            msg = "Unable to delete the file.";
                        }
                    }
                    // The row is removed even when the file was already gone from disk.
                    pdfLists.remove(selected.keyAt(i));
                }
            }
        }
        return msg;
    }


    /**
     * Called when the action mode is destroyed so that mActionMode != null again means a bar is
     * open.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }


    /**
     * Shows one card per PDF and keeps the set of selected positions used by the delete action
     * mode.
     */
    class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {

        ArrayList<PDFInfo> pdfList;
        Context context;
        ProgressDialog progressDialog;
        private SparseBooleanArray mSelectedItemsIds;
        AlertDialogManager alertDialogManager;

        public PdfAdapter(Context context, ArrayList<PDFInfo> pdfList) {
            this.context = context;
            this.pdfList = pdfList;
            // Reverses the caller's list in place, so the list later passed to onListItemSelect
            // shares the displayed order.
            Collections.reverse(this.pdfList);
            mSelectedItemsIds = new SparseBooleanArray();
            alertDialogManager = new AlertDialogManager(context);
        }

        @Override
        public PdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.commoncardpayslip_offer_appo,
                            parent, false);

            return new PdfAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final CardView cardView = holder.cardView;
            final PDFInfo pdfInfo = pdfList.get(position);

            holder.text_pay_slip_pdf_name.setText("Name: " + pdfInfo.PdfSimpleName);
            holder.text_pay_slip_pdf_creation_date.setText("Creation Date: " + pdfInfo.PdfCreationDate);
            // Size is divided by 1000 rather than 1024, so 2500 bytes show as "2.5 KB".
            holder.text_pay_slip_pdf_size.setText("Size: " + String.valueOf(pdfInfo.PdfSize / 1000f) + " KB");
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // During selection a tap toggles the row; otherwise it opens the PDF through
                    // PDFClass.
                    if (instance != null && instance.mActionMode != null) {
                        // getAdapterPosition gives the current position rather than the one
                        // captured when the view was bound.
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    } else {
                        PDFClass.viewPDFUsingIntent(context, pdfInfo.PdfAbsoluteFile);
                    }
                }
            });
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (instance != null) {
                        // A long press always toggles selection, which opens the action mode on
                        // the first pick.
                        instance.onListItemSelect(holder.getAdapterPosition(), pdfList);
                    }
                    return true;
                }
            });
            // Selected rows get a blue background; all others are transparent.
            cardView.setBackgroundColor(mSelectedItemsIds.get(position) ? Color.parseColor("#2196F3") : Color.TRANSPARENT);
        }


        @Override
        public int getItemCount() {
            return pdfList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView text_pay_slip_pdf_name, text_pay_slip_pdf_creation_date, text_pay_slip_pdf_size;
            ImageView image_pay_slip_pdf;

            public ViewHolder(CardView v) {
                super(v);
                cardView = v;
                image_pay_slip_pdf = cardView.findViewById(R.id.image_pay_slip_pdf);
                text_pay_slip_pdf_name = cardView.findViewById(R.id.text_pay_slip_pdf_name);
                text_pay_slip_pdf_creation_date = cardView.findViewById(R.id.text_pay_slip_pdf_creation_date);
                text_pay_slip_pdf_size = cardView.findViewById(R.id.text_pay_slip_pdf_size);

            }
        }

        public void toggleSelection(int position) {
            // A missing position reads as false, so the first toggle selects it.
            selectView(position, !mSelectedItemsIds.get(position));
        }


        public void removeSelection() {
            // A new empty map plus a full refresh clears every highlight.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }


        public void selectView(int position, boolean value) {
            // Unselected positions are deleted rather than stored as false, so the map's size
            // equals the number of selected rows.
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }


        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }


        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }
    }

    /**
     * Shows the progress dialog only while the activity is in front, avoiding a show on a stopped
     * window.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            progressDialog.show();
        }
    }


    public void dismissDialog() {
        if (isActivityOnFront) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the static reference each time the screen comes back.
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
        // The flag makes any late dialog call do nothing on the destroyed activity.
        isActivityOnFront = false;
        Application.getInstance().cancelPendingRequests(tag_string_req);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action-bar home arrow simply closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly.
        finish();
    }

    /**
     * Fetches the declaration text and shows the signature dialog before any download.
     */
    private void getDeclarationDisclaimer() {
        showDialog();
        StringRequest sr = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetEMSDataForMobileNew", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        final JSONObject obj = new JSONObject(response);
                        // The text is the "ValuePart" of the first "Declrationsetting" entry; a
                        // missing key falls into the JSONException handler.
                        JSONArray settings = obj.getJSONArray("Declrationsetting");
                        JSONObject setting = settings.getJSONObject(0);
                        String rules = setting.getString("ValuePart");
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeclarationActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogView = inflater.inflate(R.layout.ruleacceptstwo, null);
                        TextView txtrulepage = dialogView.findViewById(R.id.txtRulepage);
                        CheckBox checked = dialogView.findViewById(R.id.checked);
                        imgEnSignature = dialogView.findViewById(R.id.imgEnSignature);
                        ImageButton btnSignature = dialogView.findViewById(R.id.btnSignature);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        ImageView closedialog = dialogView.findViewById(R.id.closedialog);
                        txtrulepage.setText(rules);
                        builder.setView(dialogView);
                        // builder.show returns the dialog, stored in the field so the buttons and
                        // sendSignature can close it.
                        dialog = builder.show();
                        closedialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        btnSignature.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(DeclarationActivity.this, SignatureActivity.class);
                                // The signature comes back in onActivityResult under
                                // SIGNATURE_ACTIVITY.
                                startActivityForResult(i, SIGNATURE_ACTIVITY);
                            }
                        });
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // OK is refused until a signature bitmap exists.
                                if (bitmapSignature != null) {
                                    sendSignature();
                                } else {
                                    Toast.makeText(DeclarationActivity.this, "please sign signature", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.getMessage();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());

                return params;
            }
        };

        // Queued under the shared tag like every other request here.
        Application.getInstance().addToRequestQueue(sr, tag_string_req);
    }

    /**
     * Uploads the signature and starts the download when the server accepts it.
     */
    private void sendSignature() {
        showDialog();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/UpdateLetterSignature", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // "State" true starts the download with its permission check and closes
                        // the disclaimer; otherwise the server's "Result" text is shown.
                        if (jsonArray.getJSONObject(0).getBoolean("State")) {
                            DeclarationActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(DeclarationActivity.this);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(DeclarationActivity.this, jsonArray.getJSONObject(0).getString("Result"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EMPID", sharedManager.getCandidateID());
                // The bitmap is sent as Base64 text; btnOK calls this only when it is non-null.
                params.put("Signature", encodeFromString(bitmapSignature));
                params.put("Type", "DeclarationForm");
                params.put("IPAddress", Connectivity.getWifiIPAddress(DeclarationActivity.this));
                return params;
            }
        };

        Application.getInstance().addToRequestQueue(sr, tag_string_req);
    }


    /**
     * Turns a bitmap into Base64 text for a form field.
     */
    public static String encodeFromString(Bitmap bitmapImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 50 has no effect on the output.
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, baos);
        // DEFAULT adds line breaks in the output, which the form parameter carries unchanged.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == SIGNATURE_ACTIVITY &&
                    resultCode == Activity.RESULT_OK) {
                // Only a "done" status takes the drawing; any other status leaves the earlier
                // signature in place.
                if (data.getExtras().getString("status").equalsIgnoreCase
                        ("done")) {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream
                            (data.getExtras().getByteArray("draw"));
                    // The same bytes are decoded twice: once for the preview and once for the
                    // stored bitmap.
                    imgEnSignature.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    byte[] bytes = data.getExtras().getByteArray("draw");
                    bitmapSignature = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }


        } catch (Exception e) {
            // Any failure, such as missing extras, is swallowed and the previous signature stays
            // as it was.
            e.toString();
        }
    }

    /**
     * Asks the server whether this candidate must sign and picks the matching disclaimer.
     */
    private void checkSignatureNeeded() {

        showDialog();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/LetterSignatureExists", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        int state = jsonArray.getJSONObject(0).getInt("Status");
                        // Status 1 leads to the signature dialog; any other value leads to the
                        // checkbox dialog.
                        if (state == 1) {
                            getDeclarationDisclaimer();
                        } else {
                            getGeneralDisclaimer();
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Token", ApplicationConfiguration.GetToken());
                params.put("EMPID", sharedManager.getCandidateID());
                params.put("Type", "DeclarationForm");
                params.put("IPAddress", Connectivity.getWifiIPAddress(DeclarationActivity.this));
                return params;
            }
        };

        Application.getInstance().addToRequestQueue(sr, tag_string_req);

    }

    /**
     * Same flow as getDeclarationDisclaimer, but reads "Generalsetting". It asks only for a
     * checked box before downloading.
     */
    private void getGeneralDisclaimer() {
        // Unlike the other requests, it does not call showDialog first; it only dismisses the
        // dialog when a response or error arrives.
        StringRequest sr = new StringRequest(Request.Method.GET, "https://api.hrms.example/api/HRMSECare/GetEMSDataForMobile",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    try {
                        final JSONObject obj = new JSONObject(response);
                        JSONArray settings = obj.getJSONArray("Generalsetting");
                        JSONObject setting = settings.getJSONObject(0);
                        String rules = setting.getString("ValuePart");
                        AlertDialog.Builder builder = new AlertDialog.Builder(DeclarationActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogView = inflater.inflate(R.layout.ruleaccepts, null);
                        TextView txtrulepage = dialogView.findViewById(R.id.txtRulepage);
                        CheckBox checked = dialogView.findViewById(R.id.checked);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        ImageView closedialog = dialogView.findViewById(R.id.closedialog);
                        txtrulepage.setText(rules);
                        builder.setView(dialogView);
                        dialog = builder.show();
                        closedialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // OK starts the download only when the confirmation box is ticked.
                                if (checked.isChecked()) {
                                    DeclarationActivityPermissionsDispatcher.getDownloadURLWithPermissionCheck(DeclarationActivity.this);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(DeclarationActivity.this, "please confirm", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });

                    } catch (JSONException e) {
                        e.getMessage();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Token", ApplicationConfiguration.GetToken());

                return params;
            }
        };

        Application.getInstance().addToRequestQueue(sr, tag_string_req);

    }

    /**
     * Looks up the three views used by the buttons and the list; called first in onCreate.
     */
    private void getControls() {
        download_offer_letter = findViewById(R.id.download_offer_letter);
        button_open_pdf = findViewById(R.id.button_open_pdf);
        recycler_view_offer_letter =  findViewById(R.id.recycler_view_offer_letter);
    }
}
