package com.fentevo.watermelonecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import hrstub.HrServer;

/**
 * Base of the app's tests and of the start: the stub HR server with the setting pointed at it,
 * and the main looper run until something happens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static HrServer server;

    /**
     * The requests the app has queued in this test, and how many are not yet handled.
     */
    protected static final List<Request<?>> sent = new CopyOnWriteArrayList<>();
    private static final AtomicInteger open = new AtomicInteger();

    protected static HrServer server() throws Exception {
        if (server == null) {
            server = HrServer.start(Integer.getInteger("port", 0));
        }
        // A test of another Robolectric set-up has its own copy of this class, and its own server.
        System.setProperty(Application.SERVER_SETTING, server.baseUrl());
        return server;
    }

    @Before
    public void resetServer() throws Exception {
        // Android creates the manifest's FirebaseInitProvider as the app starts; Robolectric does not (robolectric#8461).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fentevo.watermelonecore.firebaseinitprovider");
        server().reset();
        sent.clear();
        open.set(0);
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request);
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage roots of the first test; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper, where Volley delivers its answers, until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until every request the app has sent is answered and handled.
     */
    protected static void settle() throws Exception {
        waitFor(() -> open.get() == 0);
    }

    /**
     * Waits for the next activity the app starts, and creates it as Android would.
     */
    protected static Activity next() throws Exception {
        // Skips what goes to other apps, such as the system's permission prompt.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Signs the user in as LoginEmpolyeeActivity does: the server's Login reply is stored in the
     * Candidate preferences.
     */
    protected static void signIn(String code) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "api/HRMSECare/Login").openConnection();
        connection.setRequestProperty("UserCode", code);
        connection.setRequestProperty("Password", String.valueOf(server().store().userByCode(code).get("Password")));
        connection.setRequestProperty("Token", ApplicationConfiguration.GetToken());
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).parseJsonResult(new JSONArray(reply).getJSONObject(0).toString());
    }

    /**
     * Opens the screen as a home's card does: a plain Intent, no extras.
     */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Signs the user in, starts the app, which opens their home, and opens the screen from there.
     */
    protected static <T extends Activity> T openAs(String code, Class<T> type) throws Exception {
        signIn(code);
        startApp();
        return open(type);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity.
     */
    protected static Activity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app as the user does, allowing the location prompt of the start; returns the
     * screen the start opens (the lookup tables are then stored).
     */
    protected static Activity startApp() throws Exception {
        Activity splash = launch();
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        answerPermissions(splash, true);
        return next();
    }

    /**
     * Answers the activity's last permission request as the user would, allowing or denying it.
     */
    protected static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        Activity activity = next();
        assertEquals(expected, activity.getClass());
        return (T) activity;
    }
}
