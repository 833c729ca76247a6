// Stand-in for Google Play Services' GoogleApiAvailability (not served here): the service is a
// part of the device, and the stand-in reports it available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always ConnectionResult.SUCCESS: the stand-in location service needs nothing installed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // Play Services itself can return errors.
        return ConnectionResult.SUCCESS;
    }
}
