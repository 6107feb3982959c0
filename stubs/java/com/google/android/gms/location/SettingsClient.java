// Stand-in for Google Play services' location SettingsClient: the settings check asks
// android.location.LocationManager whether the GPS provider is enabled; when it is not, the
// failure's resolution opens the system's location settings screen.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Checks location settings only by whether the GPS provider is enabled, ignoring the request's
 * contents unlike Play services; when GPS is off, it fails with RESOLUTION_REQUIRED and an intent
 * that opens the system location settings.
 */
public class SettingsClient {

    private final Context appContext;
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.appContext = context.getApplicationContext();
        this.locationManager = LocationServices.locationManager(context);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            source.setResult(new LocationSettingsResponse());
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent resolution = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            Status status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                    "GPS location provider is disabled", resolution);
            source.setException(new ResolvableApiException(status));
        }
        return source.getTask();
    }
}
