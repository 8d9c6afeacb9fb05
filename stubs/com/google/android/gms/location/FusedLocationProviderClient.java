/*
 * Stand-in for Google Play services' FusedLocationProviderClient, which needs Google Play services on
 * the phone. It does the work through Android's LocationManager: the last fix is the newest one the
 * enabled providers know, and updates come from the provider that the request's priority names.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private final LocationManager myManager;
    private final Map<LocationCallback, LocationListener> myListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        myManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : myManager.getProviders(true)) {
            Location location = myManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return new Task<>(last);
    }

    /**
     * Returns nothing, unlike Google's method, which returns a Task.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        myListeners.put(callback, listener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Unlike the fused provider, updates come from one platform provider only, every fastest
        // interval, with no distance threshold.
        myManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = myListeners.remove(callback);
        if (listener != null) {
            myManager.removeUpdates(listener);
        }
    }
}
