// Stand-in for Google Play services' LocationSettingsStatusCodes: the common status codes
// (RESOLUTION_REQUIRED = 6 is inherited) plus the settings-specific one.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
