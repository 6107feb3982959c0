// Stand-in for Google Play services' LocationSettingsResponse: an empty marker for a
// successful location settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
