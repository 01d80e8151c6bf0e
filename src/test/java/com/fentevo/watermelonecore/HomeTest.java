/*
 * Drives the employee, candidate and new-candidate homes: each card and drawer item opens its
 * screen, attendance is marked in and out at a faked last location, and a denied location is
 * reported. It also covers picking and uploading a profile picture through the Gallery provider,
 * logout, and a push message's notification. The screen tables hold "card id, drawer id, screen
 * class" strings that assertOpens splits and resolves by resource name. started() consumes the
 * app's started-activity queue in order, so every click's intent has to be read before the next
 * click.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.activities.HomeCandidateActivity;
import com.fentevo.watermelonecore.base.activities.HomeEmpolyeeActivity;
import com.fentevo.watermelonecore.base.activities.HomeNewCandidateActivity;
import com.fentevo.watermelonecore.base.activities.LoginTypeActivity;
import com.fentevo.watermelonecore.base.activities.SplashScreenActivity;
import com.fentevo.watermelonecore.base.activities.UpdateInfoActivity;
import com.fentevo.watermelonecore.base.firebase.MyFirebaseMessagingService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class HomeTest extends AppTestCase {

    /**
     * Card id, drawer item id and the screen both open, for the employee home.
     */
    private static final String[] EMPLOYEE_SCREENS = {
            "btnLeaveApplication nav_leave_application LeaveApplicationActivity",
            "btnLeaveStatus nav_leave_status LeaveStatusReportActivity",
            "btnVoiceOfAssociate nav_voice_of_associate VoiceofAssociateActivity",
            "btnViewGrievance nav_view_grievance ViewGrievanceActivity",
            "btnPaySlip nav_pay_slip PaySlipActivity",
            "btnAppointmentLetter nav_appointment_letter AppointmentLetterActivity",
            "btnOfferLetter nav_offer_letter OfferLetterActivity",
            "btnDeclaration nav_declaration DeclarationActivity",
            "btnESICInfo nav_esic_info ESICInfoActivity",
            "btnPFInfo nav_pf_info PFInfoActivity",
            "btnFamilyInfo nav_family_info FamilyInfoActivity",
            "btnStartTrip nav_start_trip StartTripActivity",
            "btnDeliveries nav_deliveries DeliveriesEntry",
            "btnEndTrip nav_end_trip EndTripActivity",
            "btnNotification nav_notification NotificationActivity",
            "btnCandidateHome nav_candidate_basic_info UpdateInfoActivity",
            "btnBankDetail nav_candidate_bank_info BankInfoActivity",
            "btnDocumentInfo nav_candidate_document_info DocumentInfoActivity",
            "btnEmployeeReference nav_employee_reference ReferenceActivity",
            "btnChangePassword nav_change_password ChangePasswordActivity"};

    /**
     * HomeCandidateActivity is checked against both this table and CANDIDATE_SCREENS;
     * HomeNewCandidateActivity only against this one.
     */
    private static final String[] NEW_CANDIDATE_SCREENS = {
            "btnCandidateHome nav_candidate_basic_info UpdateInfoActivity",
            "btnDocumentInfo nav_candidate_document_info DocumentInfoActivity",
            "btnBankDetail nav_candidate_bank_info BankInfoActivity",
            "btnJobSearch nav_candidate_job_search JobSearchActivity"};

    private static final String[] CANDIDATE_SCREENS = {
            "btnEmployeeReference nav_employee_reference ReferenceActivity",
            "btnUploadResume nav_candidate_upload_resume UploadResumeActivity",
            "btnNotification nav_notification NotificationActivity"};

    @Test
    public void employeeHomeCardsAndDrawerItemsOpenTheirScreens() throws Exception {
        signIn("T1001");
        HomeEmpolyeeActivity home = (HomeEmpolyeeActivity) startApp();
        // The drawer header shows the signed-in user as "name [ code ]".
        assertEquals("Ravi Kumar [ T1001 ]", text(header(home), R.id.text_candidate_name));

        // The letters and the pay slip wait for the storage permission.
        home.findViewById(R.id.btnOfferLetter).performClick();
        // The offer letter card first asks for storage; its screen is started only after the
        // grant, and only then can started() find it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(home, true);
        assertEquals("OfferLetterActivity", started());
        assertOpens(home, EMPLOYEE_SCREENS);
    }

    @Test
    public void candidateHomesCardsAndDrawerItemsOpenTheirScreens() throws Exception {
        signIn("C2001");
        Activity home = startApp();
        // C2001's start lands on the candidate home, which opens UpdateInfoActivity by itself;
        // that intent is consumed before the cards are checked.
        assertEquals(HomeCandidateActivity.class, home.getClass());
        assertEquals("UpdateInfoActivity", started());
        assertEquals("Amit Sharma [ C2001 ]", text(header(home), R.id.text_candidate_name));
        assertOpens(home, NEW_CANDIDATE_SCREENS);
        assertOpens(home, CANDIDATE_SCREENS);

        // The new-candidate home is built directly, with C2001's session still stored.
        assertOpens(Robolectric.buildActivity(HomeNewCandidateActivity.class).setup().get(), NEW_CANDIDATE_SCREENS);
    }

    @Test
    public void attendanceIsMarkedInThenOutAtTheLastLocation() throws Exception {
        signIn("T1001");
        HomeEmpolyeeActivity home = (HomeEmpolyeeActivity) startApp();
        // The location is set after the start and before the first punch, which reads the last
        // known location.
        locate(18.52, 73.85);
        // The home starts in the OUT state, so the first tap marks IN.
        assertEquals("Attendance : OUT  (tap to mark IN)", text(home.getWindow().getDecorView(), R.id.text_attendance));

        assertTrue(punch(home).startsWith("Attendance IN marked at "));
        assertEquals("IN", new SharedPreferenceManager(app()).getAttendance());
        assertEquals("Attendance : IN  (tap to mark OUT)", text(home.getWindow().getDecorView(), R.id.text_attendance));
        // The store keeps the punch's latitude as a string, so 18.52 is compared as "18.52".
        Map<String, Object> row = server().store().table("attendance").get(0);
        assertEquals("IN", row.get("Attendance"));
        assertEquals("18.52", row.get("Latitude"));

        assertTrue(punch(home).startsWith("Attendance OUT marked at "));
        assertEquals("OUT", new SharedPreferenceManager(app()).getAttendance());
        // The second punch adds a row instead of changing the first.
        assertEquals(2, server().store().table("attendance").size());
    }

    @Test
    public void attendanceRefusedByTheServerKeepsTheState() throws Exception {
        signIn("T1001");
        HomeEmpolyeeActivity home = (HomeEmpolyeeActivity) startApp();
        // A row already marked IN for employee 101 makes the server refuse the app's IN punch.
        Map<String, Object> punched = new HashMap<>();
        punched.put("EmpID", 101);
        punched.put("Attendance", "IN");
        server().store().table("attendance").add(punched);
        locate(18.52, 73.85);

        assertEquals("Attendance IN is already marked.", punch(home));
        // After the refusal the stored state stays OUT.
        assertEquals("OUT", new SharedPreferenceManager(app()).getAttendance());
    }

    @Test
    public void deniedLocationPermissionSaysSo() throws Exception {
        signIn("T1001");
        HomeEmpolyeeActivity home = (HomeEmpolyeeActivity) startApp();
        // Both location permissions are denied before the tap, and the request is then answered
        // with a denial.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        home.findViewById(R.id.btnAttendance).performClick();
        answerPermissions(home, false);
        assertEquals("Location permission denied with never ask again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No attendance row reaches the server when location is refused.
        assertTrue(server().store().table("attendance").isEmpty());
    }

    @Test
    public void profilePictureIsPickedUploadedAndShownOnBothHomes() throws Exception {
        // An 800x600 PNG is written to external storage, and its path is what the Gallery provider
        // reports for the picked image.
        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        signIn("T1001");
        changePicture(startApp());
        // C2001 signs in over T1001's session, so the second upload is stored for the candidate.
        signIn("C2001");
        changePicture(Robolectric.buildActivity(HomeCandidateActivity.class).setup().get());
        // A home opened later shows the stored picture.
        final ImageView shown = header(Robolectric.buildActivity(HomeCandidateActivity.class).setup().get()).findViewById(R.id.img_candidate_profile_pic);
        // A further home, built after both uploads, must load the stored picture at the 400-pixel
        // width the upload produced.
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 400);
    }

    @Test
    public void candidatePictureWithoutAPathOrAFailedUploadIsReported() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        signIn("C2001");
        HomeCandidateActivity home = Robolectric.buildActivity(HomeCandidateActivity.class).setup().get();
        // With no path in the gallery row, the app shows a toast starting "Exception: ".
        Gallery.path = null;
        pick(home);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception: "));

        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        Gallery.path = picture.getAbsolutePath();
        // Pointing the server setting at an unused port makes the upload fail; finally calls
        // server(), which sets it back to the stub for the checks that follow.
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        try {
            pick(home);
            waitFor(() -> home.getString(R.string.record_save_status_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server();
        }
    }

    @Test
    public void logoutFromEachHomeClearsTheSessionAndOpensLoginType() throws Exception {
        // The employee home logs out from its card and the candidate home from its drawer. The
        // new-candidate home then runs with the session that logout cleared.
        signIn("T1001");
        logout(Robolectric.buildActivity(HomeEmpolyeeActivity.class).setup().get(), false);
        signIn("C2001");
        logout(Robolectric.buildActivity(HomeCandidateActivity.class).setup().get(), true);
        logout(Robolectric.buildActivity(HomeNewCandidateActivity.class).setup().get(), false);
    }

    @Test
    public void pushNotificationOpensTheSplashScreen() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A null message posts nothing.
        service.onMessageReceived(null);
        assertEquals(0, shadowOf(manager).size());

        // The message's data supplies the notification's title and body; "x" is only the builder's
        // recipient.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("initiatetitle", "Leave approved")
                .addData("initiatebody", "Your leave of 12-Oct-2026 is approved.").addData("initiateActivity", "Leave").build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(MyFirebaseMessagingService.CHANNEL_ONE_ID, notification.getChannelId());
        assertEquals("Leave approved", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent must start the splash screen.
        notification.contentIntent.send();
        assertEquals(SplashScreenActivity.class.getSimpleName(), started());
    }

    /**
     * Answers the gallery pick from a home with the picture and waits for the upload.
     */
    private static void changePicture(Activity home) throws Exception {
        // pick returns the header image, whose bitmap must show the 400-pixel width once the
        // upload is confirmed.
        ImageView picture = pick(home);
        waitFor(() -> "Profile picture updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        String id = new SharedPreferenceManager(app()).getCandidateID();
        // A non-empty ProfilePic in the store for the stored candidate id shows the upload reached
        // the server.
        assertFalse(String.valueOf(server().store().user(id).get("ProfilePic")).isEmpty());
        // Clearing toasts keeps a later changePicture from matching this one's message.
        ShadowToast.reset();
    }

    /**
     * Picks the gallery's picture from the home's header, once the home's own load is answered.
     */
    private static ImageView pick(Activity home) throws Exception {
        // settle first, so the header's own picture load is answered and cannot replace the picked
        // picture later.
        settle();
        ImageView picture = header(home).findViewById(R.id.img_candidate_profile_pic);
        picture.performClick();
        // Tapping the picture asks for storage first; the gallery pick starts only after the
        // grant.
        answerPermissions(home, true);
        Intent pick;
        // Activities started for a result are skipped until the ACTION_PICK one, and the result is
        // sent back for that intent.
        do {
            pick = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));
        // The result's URI is answered by the Gallery provider with Gallery.path.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        return picture;
    }

    private static void logout(Activity home, boolean fromDrawer) {
        // Setting IN first means the later OUT check proves logout resets the attendance state.
        new SharedPreferenceManager(app()).setAttendance("IN");
        if (fromDrawer) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_candidate_logout, 0);
        } else {
            home.findViewById(R.id.btnLogout).performClick();
        }
        // Logout asks for confirmation; the OK button performs it, and the looper run lets its
        // work finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferenceManager(app()).getSharedPreferenceExistence());
        assertEquals("OUT", new SharedPreferenceManager(app()).getAttendance());
        assertEquals(LoginTypeActivity.class.getSimpleName(), started());
        // The home must finish as LoginTypeActivity is started.
        assertTrue(home.isFinishing());
    }

    /**
     * Clicks the attendance card and returns the message the user gets.
     */
    private static String punch(Activity home) throws Exception {
        // The dialog showing before the tap is kept so the wait picks up only the one the punch
        // brings.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.btnAttendance).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is confirmed before its message is returned, which clears it for the next
        // punch.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks each card, then each drawer item, and checks the screen started.
     */
    private static void assertOpens(Activity home, String... screens) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        for (String screen : screens) {
            // s[0] is the card id, s[1] the drawer item id and s[2] the screen's simple class
            // name; each assertion carries the id so a failure names it.
            String[] s = screen.split(" ");
            assertTrue(s[0], home.findViewById(id(s[0])).performClick());
            assertEquals(s[0], s[2], started());
            assertTrue(s[1], drawer.getMenu().performIdentifierAction(id(s[1]), 0));
            assertEquals(s[1], s[2], started());
        }
    }

    private static int id(String name) {
        // Ids are looked up by resource name, so the tables can name them as strings.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The simple class name of the next screen the app started, skipping what goes to other apps.
     */
    private static String started() {
        Intent intent;
        do {
            // Intents with no component, those meant for other apps, are skipped.
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        // The greedy pattern removes everything up to the last dot, e.g.
        // ".base.activities.UpdateInfoActivity" becomes "UpdateInfoActivity".
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private static android.view.View header(Activity home) {
        // The home's header is the navigation view's first header view.
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /**
     * Makes the given place the device's last known location.
     */
    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time as well as the place.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The gallery: every picked image's MediaStore DATA column is the file written by the test.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static and set by each test before a pick; it is shared across tests, and null gives a
         * row holding null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, answers one row whose DATA column is
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The provider is only read; type, insert, delete and update do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
