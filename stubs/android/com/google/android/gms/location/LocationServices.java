// Stand-in for Play services' LocationServices: there are no Play services on this host. Only the
// call the app makes is here.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
