/*
 * Maps a failed Volley request to one fixed message that can be shown to the user, by error
 * subclass, and logs it with its stack trace.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorList {

    /**
     * A user-readable description of a failed request; it is also logged.
     */
    public static String getVolleyErrorStatus(VolleyError error) {
        String status;
        // This comes first because NoConnectionError is a NetworkError in Volley; checked later, a
        // missing connection would get the network message instead.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            status = "Server could not be reached. Please try again.";
        } else if (error instanceof AuthFailureError) {
            status = "Authentication failed.";
        } else if (error instanceof ServerError) {
            status = "Server error. Please try again later.";
        } else if (error instanceof NetworkError) {
            status = "Network error. Please check your connection.";
        } else if (error instanceof ParseError) {
            status = "Unexpected reply from the server.";
        } else {
            // A null error also ends up here, since instanceof is false for null.
            status = "Something went wrong. Please try again.";
        }
        // The error is logged with its stack trace under this class's simple name.
        Log.e(VolleyErrorList.class.getSimpleName(), status, error);
        return status;
    }
}
