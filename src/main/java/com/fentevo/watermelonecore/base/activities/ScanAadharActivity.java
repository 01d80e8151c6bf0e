/*
 * Lets the user scan a QR code whose text is XML, saves the root element's attributes as candidate
 * details in the "Candidate" shared preferences, then reports the scan to the server and moves on
 * to a home screen. A scan starts the ZXing scanner, onActivityResult parses the text with
 * parsexml, and only a parse that succeeds goes on to aadharScannedInfo. The invalidAadharFormat
 * field carries the parse outcome between those two calls. The skip button and a successful upload
 * both pick the next screen from the stored candidate code, and back navigation is blocked, so
 * those are the only ways out.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.fentevo.watermelonecore.base.supportclasses.Connectivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScanAadharActivity extends AppCompatActivity {

    public static final String TAG = ScanAadharActivity.class.getSimpleName();

    //Controls
    Button btnScanAadhar;
    TextView btnSkipAadhar;

    /**
     * Reusing the scanner library's own request code lets onActivityResult tell scanner results
     * apart from any other activity result.
     */
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * Passed to setDesiredBarcodeFormats on every scan; nothing in this class adds entries to it.
     */
    List<String> barcodeFormat = new ArrayList<>();
    /**
     * Set to 1 by parsexml when the scanned text is not XML; onActivityResult reads it right after
     * parsing and then resets it to 0, so each scan is judged on its own.
     */
    int invalidAadharFormat = 0;
    //Obj
    SharedPreferenceManager spManager;
    /**
     * Taken from the "otpMobileNo" extra and passed on to the candidate home screens.
     */
    String mobileNo;
    /**
     * These holders are filled by parsexml from the root element's attributes, and keep the values
     * of the last good scan.
     */
    String name;
    String guardian;
    String dateofbirth;
    String house;
    String loc;
    String village;
    String postoffice;
    String dist;
    String state;
    String pincode;
    String aadharNumber;
    String yob;
    String gender;
    String canType;
    String careof;
    String landmark;
    /**
     * Read with a default of true when the extra is absent; nothing else in this class reads it.
     */
    boolean fromBackwards;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_aadhar);

        try {
            getControls();
            spManager = new SharedPreferenceManager(this);
            if (getIntent() != null) {
                // The field stays null when the extra is missing, and null is then forwarded to
                // the next screen.
                if (getIntent().getStringExtra("otpMobileNo") != null) {
                    mobileNo = getIntent().getStringExtra("otpMobileNo");
                }
                fromBackwards = getIntent().getBooleanExtra("FromBackwards", true);
            }

            btnScanAadhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBarcodeScanner();
                }
            });

            btnSkipAadhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing depends on the stored candidate code. An empty code opens the
                    // new-candidate home, a code starting with "C" opens the candidate home, and
                    // any other code opens the employee home. Only the first two screens get the
                    // mobile number and the "FromBackwards" extra.
                    if (spManager.getCandidateCode().equalsIgnoreCase("")) {
                        Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                        intent.putExtra("otpMobileNo", mobileNo);
                        intent.putExtra("FromBackwards", true);
                        startActivity(intent);
                        finish();
                    } else if (spManager.getCandidateCode().startsWith("C")) {
                        Intent intent = new Intent(ScanAadharActivity.this, HomeCandidateActivity.class);
                        intent.putExtra("otpMobileNo", mobileNo);
                        intent.putExtra("FromBackwards", true);
                        startActivity(intent);
                        finish();
                    } else if (spManager.getCandidateCode().startsWith("T")) {
                        startActivity(new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class));
                        finish();
                    }else {
                        startActivity(new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class));
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // Any setup failure is shown as a toast instead of crashing. The screen stays open,
            // and a button wired after the failure point has no listener.
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    private void getControls() {
        btnScanAadhar = findViewById(R.id.btnScanAadhar);
        btnSkipAadhar = findViewById(R.id.btnSkipAadhar);
    }

    //Start BarCode Scanner
    public void startBarcodeScanner() {
        // Opens the custom capture screen; its result returns through onActivityResult under
        // REQUEST_CODE. Rotation stays unlocked while scanning, and no barcode image is kept.
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result;
        if (requestCode == BAR_SCANNER_CODE) {
            // A null intent is ignored, so the user stays here and can scan again.
            if (intent != null) {
                result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // Restores portrait once the scanner returns, whatever orientation it used.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // A cancelled scan, or one without the camera, brings back no contents to parse.
                if (result.getContents() == null) {
                    return;
                }
                // A parse failure shows its own toast and sets the flag, so the success toast and
                // the upload are skipped for that scan.
                parsexml(result.getContents());
                if (invalidAadharFormat != 1) {
                    Toast.makeText(this, "Scan Complete.", Toast.LENGTH_SHORT).show();
                    aadharScannedInfo();
                }
                invalidAadharFormat = 0;
            }

        }
    }

    /**
     * Parses the scanned text into a DOM Document and returns null on any parser setup or parse
     * error. Text that is not XML, such as a bare number, gives a SAXException and so null.
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Refuse DTDs and entity expansion where the parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        // Entity references are kept as nodes instead of being replaced by their text.
        dbf.setExpandEntityReferences(false);
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
        return doc;

    }

    /**
     * Only attributes of the root element are read; child elements are ignored. Under the DOM
     * standard getAttribute returns "" for an absent attribute, never null, so every null check
     * passes and a missing attribute overwrites its field with "".
     */
    public void parsexml(String xml) {
        Document doc = getDomElement(xml); // getting DOM element
        if (doc == null) {
            Toast.makeText(this, "Invalid aadhar card QrCode format.", Toast.LENGTH_SHORT).show();
            invalidAadharFormat = 1;
        } else {
            Element e = doc.getDocumentElement();
            if (e.getAttribute("uid") != null) {
                aadharNumber = e.getAttribute("uid");
            }
            if (e.getAttribute("name") != null) {
                name = e.getAttribute("name");
            }
            if (e.getAttribute("gender") != null) {
                gender = e.getAttribute("gender");
            }
            if (e.getAttribute("yob") != null) {
                yob = e.getAttribute("yob");
            }
            if (e.getAttribute("co") != null) {
                careof = e.getAttribute("co");
            }
            if (e.getAttribute("house") != null) {
                house = e.getAttribute("house");
            }
            if (e.getAttribute("loc") != null) {
                loc = e.getAttribute("loc");
            }
            if (e.getAttribute("gname") != null) {
                guardian = e.getAttribute("gname");
            }
            if (e.getAttribute("lm") != null) {
                landmark = e.getAttribute("lm");
            }
            if (e.getAttribute("vtc") != null) {
                village = e.getAttribute("vtc");
            }
            if (e.getAttribute("po") != null) {
                postoffice = e.getAttribute("po");
            }
            if (e.getAttribute("dist") != null) {
                dist = e.getAttribute("dist");
            }
            if (e.getAttribute("state") != null) {
                state = e.getAttribute("state");
            }
            if (e.getAttribute("pc") != null) {
                pincode = e.getAttribute("pc");
            }
            if (e.getAttribute("dob") != null) {
                dateofbirth = e.getAttribute("dob");
            }
            // Values are written to the "Candidate" preferences file, and both flags mark that a
            // card has been scanned.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Initialized", true);
            editor.putBoolean("isAadharCardScanned", true);
            editor.putString("CandidateName", name);
            String guardianName = "";
            // Uses "gname" when present. Otherwise it falls back to "co", but only when "co"
            // starts with "S/O". For example, "S/O Ram Kumar" gives " Ram Kumar", with its leading
            // space kept, while "W/O Sita" gives "". Because absent attributes are "", this
            // comparison never sees null.
            if (guardian.equalsIgnoreCase("")) {
                if (careof.startsWith("S/O"))
                    guardianName = careof.replace("S/O", "");
            } else {
                guardianName = guardian;
            }
            editor.putString("FatherName", guardianName);
            editor.putString("DOB", dateofbirth);
            // Joins house, loc, vtc, po and dist, leaving out state and care-of. Missing parts
            // stay as empty slots, so house "12", vtc "Rampur" and dist "Agra" give "12, , Rampur,
            // , Agra".
            editor.putString("PermanentAddress", house + ", " + loc + ", " + village + ", " + postoffice + ", " + dist);
            editor.putString("PermanentLandmark", landmark);
            editor.putString("PermanentPincode", pincode);
            editor.putString("AadharNumber", aadharNumber);
            // commit writes synchronously, so the values are stored before the upload starts.
            editor.commit();
        }
    }

    /**
     * Posts a form with the candidate ID, a scanned flag of "1", the device Wi-Fi IP and a token,
     * then routes the user based on the JSON array it gets back. Only the first element of that
     * array is examined.
     */
    public void aadharScannedInfo() {
        StringRequest simpleRequest = new StringRequest(Request.Method.POST, "https://api.hrms.example/api/HRMSECare/AadharScannedInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        // A null or empty body leaves the user on this screen.
                        if (jsonString != null && !jsonString.isEmpty()) {
                            try {
                                JSONArray jArray = new JSONArray(jsonString);
                                // A first element with an "Error" key shows a toast and keeps the
                                // user here.
                                if (jArray.getJSONObject(0).has("Error")) {
                                    Toast.makeText(ScanAadharActivity.this, "Record not found.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // getString throws a JSONException when "Msg" is absent or the
                                // array is empty; the catch below only prints it, so the user
                                // stays here.
                                if (jArray.getJSONObject(0).getString("Msg").equalsIgnoreCase("Updated successfully.")) {
                                    if (spManager.getCandidateCode().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                                        intent.putExtra("otpMobileNo", mobileNo);
                                        intent.putExtra("FromBackwards", true);
                                        startActivity(intent);
                                        finish();
                                    } else if (spManager.getCandidateCode().startsWith("C")) {
                                        Intent intent = new Intent(ScanAadharActivity.this, HomeCandidateActivity.class);
                                        intent.putExtra("otpMobileNo", mobileNo);
                                        intent.putExtra("FromBackwards", true);
                                        startActivity(intent);
                                        finish();
                                    } else if (spManager.getCandidateCode().startsWith("T")) {
                                        startActivity(new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(ScanAadharActivity.this, HomeEmpolyeeActivity.class));
                                        finish();
                                    }
                                } else {
                                    if (spManager.getCandidateCode().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(ScanAadharActivity.this, HomeNewCandidateActivity.class);
                                        intent.putExtra("otpMobileNo", mobileNo);
                                        intent.putExtra("FromBackwards", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only printed, with no toast, and the user
                        // can scan again.
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("EMPID", spManager.getCandidateID());
                params.put("ISAADHARSCANNED", "1");
                params.put("IPAddress", Connectivity.getWifiIPAddress(ScanAadharActivity.this));
                params.put("Token", ApplicationConfiguration.GetToken());
                return params;
            }
        };
        // Queued through the app-wide request queue, tagged with this class's simple name.
        Application.getInstance().addToRequestQueue(simpleRequest, TAG);
    }

    /**
     * super is not called, so the back key does nothing; this screen closes only through the skip
     * button or a successful upload.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
