// Stand-in for Google Play services' LocationCallback: receives the locations delivered by
// the stand-in FusedLocationProviderClient.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
