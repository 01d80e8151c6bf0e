/*
 * Logs each refreshed Firebase instance-ID token when Firebase calls onTokenRefresh.
 * getDeviceToken reads the current token on demand.
 */
package com.fentevo.watermelonecore.base.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG ="MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * Nothing is cached here; each call asks the FirebaseInstanceId singleton again.
     */
    public String getDeviceToken(){
        return FirebaseInstanceId.getInstance().getToken();
    }
    private void sendRegistrationToServer(String token) {
    }
}
