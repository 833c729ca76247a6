// Stand-in for Google Play Services' Api (not served here): the name of a service API added to a
// GoogleApiClient, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
