/*
 * Launches the app's launcher activity against the stub HR server. It then keeps running the main
 * looper, granting each new permission request and building each activity the app starts, until
 * three seconds pass with neither happening. Finally it prints the class of the screen reached,
 * the text of its visible text views, and the title and message of any showing alert dialog. It
 * relies on AppTestCase for the server, the launch and the permission answers.
 */
package com.fentevo.watermelonecore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: launches the app against the stub server as Android would, allows the
 * permissions it asks for, follows the screens it opens until it rests, and prints the screen
 * reached. Run with: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // server() starts the stub on first use and points the app's server setting at it, so it
        // has to run before launch() or the app would call the wrong address.
        System.out.println("Stub HR server at " + server().baseUrl());
        Activity screen = launch();
        // getLastRequestedPermission keeps returning the same request after it is answered, so the
        // identity check against the last answered one grants each request once rather than on
        // every pass.
        ShadowActivity.PermissionsRequest answered = null;
        // Each granted request or new screen resets this mark, so the loop ends only after 3000 ms
        // in which the app did neither.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                answerPermissions(screen, true);
                quietSince = System.currentTimeMillis();
            }
            // Started intents are consumed one per pass; those with no component, such as the
            // system's permission prompt, are dropped without building anything.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity becomes the screen whose permission requests and text are read
                // from here on.
                screen = Robolectric.buildActivity(type, started).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // The pause gives Volley's network threads time to answer before the looper is run
            // again.
            Thread.sleep(20);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Walks the view tree depth first; isShown is false for a view under any hidden ancestor, so a
     * hidden group's whole subtree is skipped, and empty text views print nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
