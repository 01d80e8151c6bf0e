/*
 * Robolectric tests of an employee's trip: starting it with an odometer reading, a parcel count
 * and a photo, entering deliveries, and ending it, with results read back from the stub server's
 * store. Each test starts signed in as T1001 with a camera app and a GPS fix in place. The helpers
 * drive the camera by writing a small JPEG into the file the screen named, and they read each
 * server answer from the dialog that shows it.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;


import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.activities.DeliveriesEntry;
import com.fentevo.watermelonecore.base.activities.EndTripActivity;
import com.fentevo.watermelonecore.base.activities.StartTripActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

public class TripTest extends AppTestCase {

    /** An employee signed in on a phone with storage, a camera app and a location fix. */
    @Before
    public void signedInWithCameraAndFix() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent the screens send
        // resolves on the shadow package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A fixed GPS fix, so the screens find a last known location when they ask for one.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // T1001 is the EmpCode the first test expects on the stored trip.
        signIn("T1001");
        startApp();
    }

    @Test
    public void startDeliverAndEndLeaveTheWholeTripOnTheServer() throws Exception {
        StartTripActivity start = open(StartTripActivity.class);
        type(start, R.id.txtstartKM, "1200");
        type(start, R.id.txtparcels, "15");
        photo(start);
        start.findViewById(R.id.btnsubmit).performClick();
        // answer() also confirms the dialog, so the next screen opens with no dialog left showing.
        assertEquals("Trip 1 started.", answer());
        // The first trip started gets id 1, and later screens read it from the shared preferences.
        assertEquals(1, SharedPreferenceManager.getTripID(start));
        // A successful start clears the form.
        assertEquals("", text(start, R.id.txtstartKM));

        DeliveriesEntry deliveries = open(DeliveriesEntry.class);
        type(deliveries, R.id.txtrc, "Asha Rao");
        type(deliveries, R.id.txtDVLRD, "12");
        type(deliveries, R.id.txtUNDVLRD, "3");
        deliveries.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Delivery details saved for trip 1.", answer());
        assertEquals("", text(deliveries, R.id.txtrc));

        // An end reading below the start is refused and stays for correction.
        EndTripActivity end = open(EndTripActivity.class);
        type(end, R.id.txtendTrip, "1100");
        photo(end);
        end.findViewById(R.id.btnsubmit).performClick();
        // 1100 is below the start reading of 1200, so the end is refused and the entry stays for
        // correction.
        assertEquals("End KM must be at least the start KM 1200.", answer());
        assertEquals("1100", text(end, R.id.txtendTrip));
        type(end, R.id.txtendTrip, "1265");
        end.findViewById(R.id.btnsubmit).performClick();
        // 1265 - 1200 gives the 65 km reported.
        assertEquals("Trip 1 ended: 65 km.", answer());

        Map<String, Object> trip = server().store().table("trips").get(0);
        // Fields are joined into one string so a single assertion shows every mismatch at once.
        assertEquals("T1001 1200 15 1265 Ended", trip.get("EmpCode") + " " + trip.get("StartKM") + " " + trip.get("NoOfParcel")
                + " " + trip.get("EndKM") + " " + trip.get("Status"));
        assertTrue(trip.get("StartPhoto") != null && trip.get("EndPhoto") != null);
        Map<String, Object> delivery = server().store().table("tripDetails").get(0);
        // TripID 1 ties the delivery row to the trip started above.
        assertEquals("1 Asha Rao 12 3", delivery.get("TripID") + " " + delivery.get("ReceiverName") + " "
                + delivery.get("Delivered") + " " + delivery.get("Undelivered"));
    }

    @Test
    public void startAndEndAskForTheKilometersAndThePhoto() throws Exception {
        StartTripActivity start = open(StartTripActivity.class);
        // Kilometers are checked before the photo: an empty form asks for kilometers, and a form
        // with kilometers but no photo asks for the picture.
        asksForKilometersThenPhoto(start, R.id.txtstartKM, "Please Enter The Start Trip Kilometer");
        // Cancelling the camera brings a toast and no photo.
        shadowOf(start).receiveResult(camera(start), Activity.RESULT_CANCELED, null);
        assertEquals("User Cancel Image Capture", ShadowToast.getTextOfLatestToast());
        asksForKilometersThenPhoto(open(EndTripActivity.class), R.id.txtendTrip, "Please Enter The End Trip Kilometer");
        // Every submit in this test was refused, so the server holds no trip.
        assertTrue(server().store().table("trips").isEmpty());
    }

    /** A photo that comes back to a screen Android rebuilt meanwhile is asked for again. */
    @Test
    public void photoBackOnARebuiltScreenIsAskedForAgain() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<EndTripActivity> end = Robolectric.buildActivity(EndTripActivity.class).setup();
        camera(end.get());
        // The request code of the camera start, needed to hand the result back by hand.
        int request = shadowOf(end.get()).getNextStartedActivityForResult().requestCode;
        // recreate() builds a new activity instance, so the photo result reaches a screen other
        // than the one that started the camera, and that screen asks for the photo again.
        shadowOf(end.recreate().get()).callOnActivityResult(request, Activity.RESULT_OK, null);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Submits twice: first with no kilometers, then with 1200 typed and still no photo.
     */
    private static void asksForKilometersThenPhoto(Activity screen, int km, String kmMessage) {
        screen.findViewById(R.id.btnsubmit).performClick();
        assertEquals(kmMessage, ShadowToast.getTextOfLatestToast());
        type(screen, km, "1200");
        screen.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Take Picture.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveriesWithoutARunningTripAreRefusedAndKept() throws Exception {
        DeliveriesEntry deliveries = open(DeliveriesEntry.class);
        type(deliveries, R.id.txtrc, "Asha Rao");
        deliveries.findViewById(R.id.btnsubmit).performClick();
        // No trip was started, so the trip id the screen sends is 0.
        assertEquals("No running trip 0 for this employee.", answer());
        // A refused entry keeps what was typed.
        assertEquals("Asha Rao", text(deliveries, R.id.txtrc));
        assertTrue(server().store().table("tripDetails").isEmpty());
    }

    /** Taps "Take Picture", allows the permissions if asked, and returns the camera intent started. */
    private static Intent camera(Activity screen) {
        screen.findViewById(R.id.takePicture).performClick();
        // The permission prompt is answered only when the tap actually asked for one.
        if (shadowOf(screen).getLastRequestedPermission() != null) {
            answerPermissions(screen, true);
        }
        Intent intent;
        // Skips any other activities the tap started until it reaches the capture intent.
        do {
            intent = shadowOf(screen).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        return intent;
    }

    /** Takes the odometer photo: the camera writes a small picture to the file the screen named. */
    private static void photo(Activity screen) throws Exception {
        Intent camera = camera(screen);
        // The screen names its output file in EXTRA_OUTPUT, and the file is written under that
        // last path segment.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both the start and end screens keep their photos in the folder named by
        // StartTripActivity.TAG in the app's external pictures directory.
        File folder = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), StartTripActivity.TAG);
        // A 32x24 RGB JPEG is enough for the screen to find a picture in the file.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, output.getLastPathSegment()));
        // The result carries no data, because the picture is already in the file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Waits for the dialog with the server's answer, confirms it and returns its message. */
    private static String answer() throws Exception {
        // A one-element array lets the lambda hand the dialog it found back to this method.
        AlertDialog[] dialog = new AlertDialog[1];
        // The previous answer stays the latest dialog after it is dismissed, so requiring
        // isShowing() keeps an old answer from being returned.
        waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing());
        String message = shadowOf(dialog[0]).getMessage().toString();
        dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work, so the screen has handled the dismissal before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
