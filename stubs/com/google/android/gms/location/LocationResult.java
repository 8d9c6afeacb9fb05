/*
 * Stand-in for Google Play services' LocationResult: the fixes of one location update, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {

    private final List<Location> myLocations;

    private LocationResult(List<Location> locations) {
        myLocations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        return myLocations.isEmpty() ? null : myLocations.get(myLocations.size() - 1);
    }
}
