package com.fentevo.watermelonecore.base.app;

import android.os.StrictMode;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley queue and shows toasts from anywhere.
 */
public class Application extends android.app.Application {

    public static final String TAG = Application.class.getSimpleName();

    /**
     * Setting (a JVM system property) naming a server base URL such as "http://127.0.0.1:8089/".
     * When it is set, every request goes to that server with its path kept; unset, the URLs go out
     * as written.
     */
    public static final String SERVER_SETTING = "watermelonecore.server";

    private static Application mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Files are handed to other apps as file:// URIs (PDF and image viewers).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static synchronized Application getInstance() {
        return mInstance;
    }

    public static void showToast(String message) {
        Toast.makeText(mInstance.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the URL to call: the written one, or with the setting, the same path on that server.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+/", server.endsWith("/") ? server : server + "/");
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return serverUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag == null || tag.isEmpty() ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
