/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms:play-services-location),
 * which needs Google Play services on the phone. Only the member the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
