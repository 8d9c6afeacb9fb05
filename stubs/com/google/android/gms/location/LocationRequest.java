/*
 * Stand-in for Google Play services' LocationRequest: the interval and priority of a location request.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long myInterval;
    private long myFastestInterval;
    private int myPriority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        myInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        myFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        myPriority = priority;
        return this;
    }

    /**
     * Unlike Google's class, gives the smaller of both intervals, zero if neither was set.
     */
    public long getFastestInterval() {
        return Math.min(myInterval, myFastestInterval);
    }

    public int getPriority() {
        return myPriority;
    }
}
