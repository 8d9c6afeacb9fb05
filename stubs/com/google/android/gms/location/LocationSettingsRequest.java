/*
 * Stand-in for Google Play services' LocationSettingsRequest: the location requests whose settings an
 * app would have checked. Without Google Play services there is nothing to check them against.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
