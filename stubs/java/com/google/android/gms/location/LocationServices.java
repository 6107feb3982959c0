// Stand-in for Google Play services' LocationServices entry point: Play services are absent
// under Robolectric, so this hands out plain clients over android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    static android.location.LocationManager locationManager(Context context) {
        return context.getApplicationContext().getSystemService(android.location.LocationManager.class);
    }
}
