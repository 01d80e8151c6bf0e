/*
 * Robolectric tests that drive a signed-in candidate's job search and resume upload screens. They
 * check both what the screens show and what reaches the test server's store. Each test starts from
 * the home screen prepared before it, opens a screen by clicking a home card, then clicks views
 * and menu items and waits for answers from the server. The helper answer waits for a new alert
 * dialog to replace the latest one, so it must be called after the action that sends the request.
 * Some tests pause screens mid-request or change the server setting, to check that progress
 * dialogs close and that failures are reported.
 */
package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentevo.watermelonecore.base.activities.JobSearchActivity;
import com.fentevo.watermelonecore.base.activities.UpdateInfoActivity;
import com.fentevo.watermelonecore.base.activities.UploadResumeActivity;
import com.fentevo.watermelonecore.base.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Sign-in, app start, waiting, text reading and server-store access come from AppTestCase; each
 * test also relies on the home activity kept in the field below.
 */
public class JobsTest extends AppTestCase {

    /** The candidate Amit Sharma signed in, on his home. */
    private Activity home;

    /**
     * Runs before each test: signs in with that account code, starts the app and then expects
     * UpdateInfoActivity as the next screen, so home holds the screen whose cards the tests click.
     */
    @Before
    public void candidateHome() throws Exception {
        signIn("C2001");
        home = startApp();
        next(UpdateInfoActivity.class);
    }

    @Test
    public void openJobsAreListedViewedAndAppliedForOnce() throws Exception {
        // The adapter is set only once the list arrives from the server, hence the wait; idling
        // the main looper afterwards lets the RecyclerView lay out its cards so getChildAt returns
        // views.
        JobSearchActivity jobs = open(R.id.btnJobSearch, JobSearchActivity.class);
        RecyclerView list = jobs.findViewById(R.id.recycler_view_job_info);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Three jobs are expected. Card 0's four text views are joined with spaces, so one
        // assertion checks its reference code, title, designation and interview range together.
        assertEquals(3, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("JB-101 Delivery Driver Driver 05-Jan-2027 - 09-Jan-2027", text(card, R.id.text_job_reference_code) + " "
                + text(card, R.id.text_job_title) + " " + text(card, R.id.text_job_designation_name) + " " + text(card, R.id.text_job_interview_date));

        // View opens an alert dialog whose decor view holds the detail fields; clicking the close
        // layout must dismiss it, which the isShowing check confirms.
        card.findViewById(R.id.button_view).performClick();
        View detail = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("Salary: 15000-18000", text(detail, R.id.txtSalaryRange));
        assertEquals("Venue: Pune office, 12 MG Road", text(detail, R.id.txtVenue));
        detail.findViewById(R.id.llCloseDialog).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The first apply succeeds and the second is refused, each answered by a server dialog
        // read through answer; the store must then hold exactly one application row, so the repeat
        // was not written.
        card.findViewById(R.id.button_apply).performClick();
        assertEquals("Applied successfully for Delivery Driver.", answer());
        card.findViewById(R.id.button_apply).performClick();
        assertEquals("You have already applied for Delivery Driver.", answer());
        List<Map<String, Object>> applied = server().store().table("applications");
        assertEquals(1, applied.size());
        // JobID, CandidateID and Type of that single row are joined into one string: job 1,
        // candidate 201, type Candidate.
        assertEquals("1 201 Candidate", applied.get(0).get("JobID") + " " + applied.get(0).get("CandidateID") + " " + applied.get(0).get("Type"));
    }

    @Test
    public void searchFiltersOnTheServerAndShowsNoRecordWhenNothingMatches() throws Exception {
        JobSearchActivity jobs = open(R.id.btnJobSearch, JobSearchActivity.class);
        RecyclerView list = jobs.findViewById(R.id.recycler_view_job_info);
        waitFor(() -> list.getAdapter() != null);

        // A blank search keeps the dialog open.
        AlertDialog dialog = search(jobs, "  ");
        assertTrue(dialog.isShowing());
        // A non-blank term closes the dialog and filters the list; only Delivery Driver matches,
        // so the wait is on the item count falling to 1.
        search(jobs, "driver");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delivery Driver", text(list.getChildAt(0), R.id.text_job_title));

        // A term with no match must show the no-record layout and hide the list container, rather
        // than leave the earlier row on screen.
        search(jobs, "astronaut");
        waitFor(() -> jobs.findViewById(R.id.llNoRecordFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, jobs.findViewById(R.id.llRecycler).getVisibility());
    }

    /** A pause cuts off the list load and an apply: the list comes again, the dialog closes, no answer reaches a closed screen. */
    @Test
    public void pausedJobsScreenReloadsClosesItsDialogAndGetsNoAnswerOnceClosed() throws Exception {
        ActivityController<JobSearchActivity> jobs;
        synchronized (server().store()) { // the list is not here before the pause
            jobs = Robolectric.buildActivity(JobSearchActivity.class).setup().pause();
        }
        // After resume the list must load again: the wait passes only if the load cut off by the
        // pause is repeated.
        jobs.resume();
        RecyclerView list = jobs.get().findViewById(R.id.recycler_view_job_info);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // Kept so the last check can prove that no answer dialog appeared after the screen was
        // destroyed.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getChildAt(0).findViewById(R.id.button_apply).performClick();
        // The apply shows a progress dialog; pausing and resuming must close it, and a second
        // apply must open a new dialog that is showing.
        Dialog applying = ShadowDialog.getLatestDialog();
        jobs.pause().resume();
        assertFalse(applying.isShowing());
        list.getChildAt(0).findViewById(R.id.button_apply).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != applying && ShadowDialog.getLatestDialog().isShowing());
        // The screen is destroyed while the second apply may still be waiting for its answer;
        // after settle, the latest alert dialog must still be the one captured before the applies.
        jobs.pause().stop().destroy();
        settle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An upload cut off by a pause closes its dialog; a failed one is told. */
    @Test
    public void resumeUploadCutOffOrFailedIsNotLeftHanging() throws Exception {
        // setup runs create, start and resume, so the menu and fields are usable without opening
        // the screen from home.
        ActivityController<UploadResumeActivity> upload = Robolectric.buildActivity(UploadResumeActivity.class).setup();
        UploadResumeActivity screen = upload.get();
        type(screen, R.id.edit_text_key_skills, "Warehouse");
        // A resume is chosen: the path line is what the form checks.
        type(screen, R.id.txtFilePath, "File Path: /sdcard/resume.png");
        // Save starts the upload with a progress dialog; the pause and resume right after it must
        // close that dialog.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        Dialog saving = ShadowDialog.getLatestDialog();
        upload.pause().resume();
        assertFalse(saving.isShowing());

        // Changing the server setting redirects later requests, so the next save must fail and
        // report the saving error in an alert dialog.
        System.setProperty(Application.SERVER_SETTING, "http://127.0.0.1:1/");
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals("Error while saving data, Please try again later", answer());
    }

    @Test
    public void resumePhotographedIsUploadedWithTheKeySkills() throws Exception {
        // A camera app is installed.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        // The package manager gets an activity that answers ACTION_IMAGE_CAPTURE in the default
        // category, so the screen can resolve a camera intent.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        // Public folders lie in external storage, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        UploadResumeActivity screen = open(R.id.btnUploadResume, UploadResumeActivity.class);
        ((TextView) screen.findViewById(R.id.edit_text_key_skills)).setText("Java, driving");

        // Option 0 is the camera; the started intent carries EXTRA_OUTPUT, the Uri where the
        // screen expects the photo.
        Intent shot = pick(screen, 0);
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 60 by 80 JPEG is written to the pictures folder's eCore subfolder, under the name the
        // Uri ends with, before the result is delivered.
        File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "eCore"), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // RESULT_OK with no data makes the screen fall back on the output location it chose
        // itself.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        // The screen reads back the file the camera wrote.
        assertEquals("File Path: " + photo.getPath(), text(screen.getWindow().getDecorView(), R.id.txtFilePath));
        uploads(screen, "Java, driving");
    }

    @Test
    public void resumeNeedsKeySkillsAndAFileThenTheGalleryPickIsUploaded() throws Exception {
        UploadResumeActivity screen = open(R.id.btnUploadResume, UploadResumeActivity.class);
        // With nothing filled in, save stops at key skills; once skills are typed it stops at the
        // missing resume, so the checks run in that order.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals("Please enter your key skills.", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.edit_text_key_skills)).setText("Warehouse");
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals("Please choose your resume.", ShadowToast.getTextOfLatestToast());

        // A real PNG is written to external storage. The fake cursor for the gallery Uri returns
        // its path for the DATA column, reports a first row, and gives -1 for any other column, so
        // the screen resolves the Uri to that file.
        File picture = new File(Environment.getExternalStorageDirectory(), "resume.png");
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri picked = Uri.parse("content://gallery/7");
        shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        // Option 1 is the gallery; the result hands back the picked Uri as the intent's data.
        shadowOf(screen).receiveResult(pick(screen, 1), Activity.RESULT_OK, new Intent().setData(picked));
        uploads(screen, "Warehouse");
    }

    /** Clicks the home's card and returns the screen it opens. */
    private <T extends Activity> T open(int card, Class<T> type) throws Exception {
        home.findViewById(card).performClick();
        return next(type);
    }

    /** Chooses "Take Pic" (0) or "Browse File" (1), allows the permissions and returns the intent started. */
    private static Intent pick(UploadResumeActivity screen, int option) {
        screen.findViewById(R.id.upload_resume).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // The started intent is read only after the permissions are granted.
        answerPermissions(screen, true);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Saves and checks the server holds the picture with the skills. */
    private static void uploads(UploadResumeActivity screen, String skills) throws Exception {
        // Checks the first row of the resumes table: candidate 201 with the given skills, and a
        // non-empty Resume value, so the picture's content reached the server.
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        assertEquals("Resume uploaded successfully.", answer());
        Map<String, Object> resume = server().store().table("resumes").get(0);
        assertEquals("201 " + skills, resume.get("CandidateID") + " " + resume.get("KeySkills"));
        assertFalse(String.valueOf(resume.get("Resume")).isEmpty());
    }

    /** Opens the search dialog, types the text and presses OK. */
    private static AlertDialog search(JobSearchActivity jobs, String text) {
        // The dialog's custom view is cast to TextView, so it must be a text field. OK is clicked
        // even for blank text, which lets the caller check whether the dialog stayed open.
        shadowOf(jobs).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** Waits for a new dialog with the server's answer, confirms it and returns its message. */
    private static String answer() throws Exception {
        // The previous latest dialog is kept so the wait ends only when a new one appears; a
        // dialog already showing before the call does not count.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog and idling the looper dismiss it and run queued UI work, so later
        // clicks reach the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }
}
