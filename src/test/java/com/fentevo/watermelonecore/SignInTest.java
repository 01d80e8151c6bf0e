/*
 * Robolectric tests that drive the sign-in screens by clicking their views, and then check toasts,
 * the "Status" dialog, shared preferences and the test server's stored users and sent SMS. They
 * cover employee password sign-in with Remember Me, form errors and forgotten passwords, Aadhaar
 * QR scanning or skipping after sign-in, and phone verification by OTP with wrong codes,
 * unreadable replies, resend and SMS auto-fill. The private helpers at the end fake a scanner
 * result, build a raw SMS for broadcast, find the Status dialog and read the latest OTP back from
 * the server's sent SMS.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.Request;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.activities.CustomScannerActivity;
import com.fentevo.watermelonecore.base.activities.HomeCandidateActivity;
import com.fentevo.watermelonecore.base.activities.HomeEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.HomeNewCandidateActivity;
import com.fentevo.watermelonecore.base.activities.LoginEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.OtpVerificationActivity;
import com.fentevo.watermelonecore.base.activities.PhoneVerificationActivity;
import com.fentevo.watermelonecore.base.activities.ScanAadharActivity;
import com.fentevo.watermelonecore.base.activities.UpdateInfoActivity;
import com.google.zxing.client.android.Intents;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

public class SignInTest extends AppTestCase {

    /**
     * Scanned XML used by the scan tests. From it they expect the name, the co value with its
     * first three characters dropped, and an address built only from house, loc, vtc, po and dist.
     * The street, lm, subdist, state and pc values do not appear in the expected address.
     */
    private static final String QR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"567890123456\" "
            + "name=\"Kiran Rao\" gender=\"F\" yob=\"1995\" co=\"S/O: Vijay Rao\" house=\"12\" street=\"MG Road\" lm=\"Near Temple\" "
            + "loc=\"Shivaji Nagar\" vtc=\"Pune\" po=\"Shivajinagar\" dist=\"Pune\" subdist=\"Haveli\" state=\"Maharashtra\" "
            + "pc=\"411005\" dob=\"14/02/1995\"/>";

    @Test
    public void scannedEmployeeSignsInWithPasswordToEmployeeHome() throws Exception {
        // Ticking Remember Me before signing in is what lets a freshly built login screen show the
        // saved code and password further down.
        Activity loginType = startApp();
        loginType.findViewById(R.id.button_Sign_In_With_Email).performClick();
        LoginEmpolyeeActivity login = next(LoginEmpolyeeActivity.class);
        type(login, R.id.edit_text_employee_code, "T1001");
        type(login, R.id.edit_text_password, "pass@123");
        login.findViewById(R.id.checkbox_Remeber_Me).performClick();
        login.findViewById(R.id.button_sign_in).performClick();
        next(HomeEmpolyeeActivity.class);
        // The name and ID asserted here come from the server's record for T1001, not from anything
        // typed on the form.
        assertEquals("Ravi Kumar", prefs("Candidate").getString("CandidateName", null));
        assertEquals("101", prefs("Candidate").getString("CandidateID", null));
        assertTrue(request("Login").getHeaders().containsKey("DeviceID"));

        // A new activity instance has to read the remembered values from storage, because nothing
        // is carried over from the first one.
        LoginEmpolyeeActivity again = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        assertEquals("T1001", text(again, R.id.edit_text_employee_code));
        assertEquals("pass@123", text(again, R.id.edit_text_password));
        // Unchecking forgets them.
        again.findViewById(R.id.checkbox_Remeber_Me).performClick();
        // Built after the untick, so empty fields show that the saved credentials were removed.
        LoginEmpolyeeActivity later = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        assertEquals("", text(later, R.id.edit_text_employee_code));
        assertEquals("", text(later, R.id.edit_text_password));
    }

    @Test
    public void passwordFormErrors() throws Exception {
        LoginEmpolyeeActivity login = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        // Validation runs in order: the code is checked first and the password second, and only a
        // filled form reaches the server.
        login.findViewById(R.id.button_sign_in).performClick();
        assertEquals("Please Enter Employee Code.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_employee_code, "T1001");
        login.findViewById(R.id.button_sign_in).performClick();
        assertEquals("Please Enter Password.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_password, "wrong");
        login.findViewById(R.id.button_sign_in).performClick();
        // The refusal comes back from the server asynchronously, so the test polls instead of
        // asserting straight away.
        waitFor(() -> "Invalid employee code or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in must leave no candidate code behind.
        assertEquals("", prefs("Candidate").getString("CandidateCode", ""));
    }

    @Test
    public void forgottenPasswordIsSentBySms() throws Exception {
        LoginEmpolyeeActivity login = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        login.findViewById(R.id.button_forget_password).performClick();
        assertEquals(login.getString(R.string.employee_code_validation), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_employee_code, "T1002");
        login.findViewById(R.id.button_forget_password).performClick();
        AlertDialog dialog = status();
        // The number's last four digits come from the registered mobile number held on the server
        // for T1002.
        assertEquals("Your password has been sent by SMS to your registered mobile number ending 3211.", shadowOf(dialog).getMessage().toString());
        // The SMS ends with the password, the same one the next test signs in with.
        assertTrue(last(server().sentSms()).endsWith("welcome1"));
    }

    @Test
    public void unscannedEmployeeScansAadharToEmployeeHome() throws Exception {
        LoginEmpolyeeActivity login = Robolectric.buildActivity(LoginEmpolyeeActivity.class).setup().get();
        // T1002's record is not yet marked as scanned, so sign-in leads to the scan screen instead
        // of the home screen.
        type(login, R.id.edit_text_employee_code, "T1002");
        type(login, R.id.edit_text_password, "welcome1");
        login.findViewById(R.id.button_sign_in).performClick();
        scan(next(ScanAadharActivity.class), QR);
        assertEquals("Scan Complete.", ShadowToast.getTextOfLatestToast());
        next(HomeEmpolyeeActivity.class);
        // The server flag flips only after a valid scan.
        assertEquals(Boolean.TRUE, server().store().user("102").get("IsAadharScanned"));
        assertEquals("Kiran Rao", prefs("Candidate").getString("CandidateName", null));
        assertEquals(": Vijay Rao", prefs("Candidate").getString("FatherName", null));
        assertEquals("12, Shivaji Nagar, Pune, Shivajinagar, Pune", prefs("Candidate").getString("PermanentAddress", null));
        assertEquals("567890123456", prefs("Candidate").getString("AadharNumber", null));
    }

    @Test
    public void invalidQrIsRefused() throws Exception {
        signIn("T1002");
        ScanAadharActivity scan = Robolectric.buildActivity(ScanAadharActivity.class).setup().get();
        // Plain key=value text without the XML element is rejected.
        scan(scan, "uid=567890123456 name=Kiran Rao");
        assertEquals("Invalid aadhar card QrCode format.", ShadowToast.getTextOfLatestToast());
        // Lets pending work finish, so the null check below cannot pass just because navigation
        // had not run yet.
        settle();
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(Boolean.FALSE, server().store().user("102").get("IsAadharScanned"));
        // A scan that brings back nothing (cancelled, no camera) is ignored.
        scan.findViewById(R.id.btnScanAadhar).performClick();
        // The scanner activity is answered with RESULT_CANCELED and an empty intent.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void skipRoutesCandidateWithoutServer() throws Exception {
        // A candidate code, so Skip routes to the candidate home rather than the employee home.
        signIn("C2002");
        ScanAadharActivity scan = Robolectric.buildActivity(ScanAadharActivity.class).setup().get();
        scan.findViewById(R.id.btnSkipAadhar).performClick();
        next(HomeCandidateActivity.class);
        // Skip must not report a scan to the server.
        assertFalse(sent.stream().anyMatch(r -> r.getUrl().endsWith("AadharScannedInfo")));
    }

    @Test
    public void newCandidateVerifiesPhoneByOtpAndScansAadhar() throws Exception {
        startApp().findViewById(R.id.button_OTP_Sign_In).performClick();
        OtpVerificationActivity otp = sendOtp(next(PhoneVerificationActivity.class), "9000000001");
        // The OTP is read from the SMS the server sent, not from the screen.
        type(otp, R.id.edit_text_otp_no, lastOtp());
        otp.findViewById(R.id.button_Verify).performClick();
        AlertDialog dialog = status();
        assertEquals("Verified", shadowOf(dialog).getMessage().toString());
        // Dismissing the "Verified" dialog is what moves on to the scan screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        scan(next(ScanAadharActivity.class), QR);
        next(HomeNewCandidateActivity.class);
        UpdateInfoActivity profile = next(UpdateInfoActivity.class);
        EditText contact = profile.findViewById(R.id.edit_text_contact_no);
        assertEquals("9000000001", contact.getText().toString());
        // The contact field holds the verified number and is locked.
        assertFalse(contact.isEnabled());
        assertEquals("Kiran Rao", prefs("Candidate").getString("CandidateName", null));
    }

    @Test
    public void phoneAndOtpErrors() throws Exception {
        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        String message = phone.getString(R.string.mobile_validation);
        phone.findViewById(R.id.button_next).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Without this reset, the next assert could match the toast left from the empty click and
        // prove nothing about the 9-digit number.
        ShadowToast.reset();
        type(phone, R.id.edit_text_mobile_no, "900000000");
        phone.findViewById(R.id.button_next).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        OtpVerificationActivity otp = sendOtp(phone, "9000000001");
        // Picks a code that cannot match: if the real OTP is "000000", "111111" is typed;
        // otherwise "000000".
        String wrong = lastOtp().equals("000000") ? "111111" : "000000";
        type(otp, R.id.edit_text_otp_no, wrong);
        otp.findViewById(R.id.button_Verify).performClick();
        AlertDialog refused = status();
        assertEquals("Invalid OTP.", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After the refusal is dismissed, the user stays on the OTP screen with nothing new
        // started.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void unreadableOtpReplyVerifiesNothing() throws Exception {
        OtpVerificationActivity otp = sendOtp(Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get(), "9000000001");
        type(otp, R.id.edit_text_otp_no, lastOtp());
        // Port 0 lets the system choose a free port.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            // The declared length of 4 matches the four bytes of "[{}]" written next: a JSON array
            // holding one object with no fields.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("[{}]".getBytes());
            ex.close();
        });
        bad.start();
        // Points the app at the stub, so the verify call gets the unreadable reply.
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        try {
            otp.findViewById(R.id.button_Verify).performClick();
            status().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            bad.stop(0);
            server();
        }
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void leavingWhileTheOtpIsSentClosesTheProgress() throws Exception {
        ActivityController<PhoneVerificationActivity> phone = Robolectric.buildActivity(PhoneVerificationActivity.class).setup();
        type(phone.get(), R.id.edit_text_mobile_no, "9000000001");
        phone.get().findViewById(R.id.button_next).performClick();
        // The latest dialog at this moment is the progress shown while the OTP request is in
        // flight.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Pausing mid-request must close the progress dialog once the OTP screen opens.
        phone.pause();
        next(OtpVerificationActivity.class);
        assertFalse(progress.isShowing());
    }

    @Test
    public void resendSendsANewOtp() throws Exception {
        OtpVerificationActivity otp = sendOtp(Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get(), "9000000001");
        // Runs main-looper tasks due within 46 seconds of fake time before pressing Resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        otp.findViewById(R.id.btnResend).performClick();
        // Two SMS: the first OTP and the resent one. lastOtp then returns the newer code.
        waitFor(() -> server().sentSms().size() == 2);
        type(otp, R.id.edit_text_otp_no, lastOtp());
        otp.findViewById(R.id.button_Verify).performClick();
        assertEquals("Verified", shadowOf(status()).getMessage().toString());
    }

    @Test
    public void otpSmsFromSenderIsFilledInAndVerified() throws Exception {
        OtpVerificationActivity otp = sendOtp(Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get(), "9000000001");
        // Fakes an incoming SMS from the given sender, whose body is the text the server last
        // sent, delivered as a raw PDU in 3gpp format.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("AM-ACMEDB", last(server().sentSms()))}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        AlertDialog dialog = status();
        // The field is filled from the SMS and verified without pressing Verify.
        assertEquals(lastOtp(), text(otp, R.id.edit_text_otp_no));
        assertEquals("Verified", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void otpTaskSendsTheOtpBySoapAndLoadsTheCandidate() throws Exception {
        PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        type(phone, R.id.edit_text_mobile_no, "9123456780");
        // Calls the OTP task directly, passing null as its second argument instead of tapping
        // Next.
        phone.otpTask("9123456780", null);
        OtpVerificationActivity otp = next(OtpVerificationActivity.class);
        // The code in the SMS must equal the otpNo extra handed to the OTP screen.
        assertTrue(last(server().sentSms()).endsWith(otp.getIntent().getStringExtra("otpNo")));
        assertEquals("C2001", prefs("Candidate").getString("CandidateCode", null));
        // The verified number is stored under OTPMobileNo, separately from the candidate data.
        assertEquals("9123456780", prefs("OTPMobileNo").getString("MobileNo", null));
    }

    private OtpVerificationActivity sendOtp(PhoneVerificationActivity phone, String mobile) throws Exception {
        // Types the number, taps Next and waits for the OTP screen. This assumes the server
        // accepts the number.
        type(phone, R.id.edit_text_mobile_no, mobile);
        phone.findViewById(R.id.button_next).performClick();
        return next(OtpVerificationActivity.class);
    }

    private static void scan(ScanAadharActivity scan, String contents) {
        scan.findViewById(R.id.btnScanAadhar).performClick();
        // Captures the scanner launch intent instead of running the camera flow, and checks that
        // it targets CustomScannerActivity.
        Intent capture = shadowOf(scan).getNextStartedActivity();
        assertEquals(CustomScannerActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Runs the scanner through a full lifecycle with camera permission granted, then delivers
        // the scanned text under Intents.Scan.RESULT.
        Robolectric.buildActivity(CustomScannerActivity.class, capture).setup().pause().stop().destroy();
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /** A GSM SMS-DELIVER PDU with an alphanumeric sender and a 7-bit text (ASCII letters, digits, space, ','). */
    private static byte[] pdu(String from, String text) {
        // The bytes are written in order, and the two length fields are computed from the inputs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // For a nine-character sender such as "AM-ACMEDB" this gives (9*7+3)/4 = 16.
        out.write((from.length() * 7 + 3) / 4);
        out.write(0xD0);
        out.writeBytes(septets(from));
        out.writeBytes(new byte[]{0, 0, 0x62, 0x01, 0x21, 0x01, 0, 0, 0});
        // This counts characters, not packed bytes: a 30-character text writes 30 here, though
        // septets packs it into (30*7+7)/8 = 27 bytes.
        out.write(text.length());
        out.writeBytes(septets(text));
        return out.toByteArray();
    }

    private static byte[] septets(String s) {
        // Rounds the bit count up to whole bytes: 9 characters are 63 bits, so 8 bytes.
        byte[] packed = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < s.length(); i++, bit += 7) {
            // Each character's code is placed as seven bits starting at bit i*7. The compound |=
            // narrows to byte, so bits above the current byte are dropped here. Codes must fit in
            // seven bits, or the eighth bit spills into the next character.
            packed[bit / 8] |= s.charAt(i) << (bit % 8);
            // When the offset is 0 or 1, the seven bits fit in one byte. From offset 2 up, they
            // spill over: at i=1, bit=7, byte 0 gets the character's lowest bit at the top, and
            // byte 1 gets the remaining six bits via c>>1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= s.charAt(i) >> (8 - bit % 8);
            }
        }
        return packed;
    }

    private Request<?> request(String endpoint) {
        // Returns the first recorded request whose URL ends with "/" plus the endpoint. get()
        // throws if there is none, which fails the test.
        return sent.stream().filter(r -> r.getUrl().endsWith("/" + endpoint)).findFirst().get();
    }

    /** The app's "Status" dialog (without Play services here, SmsRetriever adds Google's own dialog). */
    private static AlertDialog status() throws Exception {
        // Polls until a Status dialog is shown, then looks it up again to return it.
        waitFor(() -> statusDialog() != null);
        return statusDialog();
    }

    private static AlertDialog statusDialog() {
        AlertDialog found = null;
        // Scans every shown dialog and keeps the last match, so the most recent Status dialog
        // wins. It returns null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // contentEquals is used because the title is a CharSequence and may not be a String.
            if (d instanceof AlertDialog && "Status".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    private static String lastOtp() throws Exception {
        String sms = last(server().sentSms());
        // Assumes the code is the final six characters of the most recent SMS. It fails if no SMS
        // was sent.
        return sms.substring(sms.length() - 6);
    }

    private static String last(List<String> list) {
        // Throws on an empty list instead of returning null.
        return list.get(list.size() - 1);
    }

    private static SharedPreferences prefs(String name) {
        // These are the same named preference files the app writes, so tests read the stored
        // values directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
