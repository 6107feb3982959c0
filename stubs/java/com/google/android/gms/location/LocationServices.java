// Stand-in for Google Play services' LocationServices entry point: Play services are absent
// under Robolectric, so this hands out plain clients over android.location.LocationManager.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    /** The application context's LocationManager, shared by both clients. */
    static android.location.LocationManager locationManager(Context context) {
        Context app = context.getApplicationContext();
        return (android.location.LocationManager) (app != null ? app : context)
                .getSystemService(Context.LOCATION_SERVICE);
    }
}
