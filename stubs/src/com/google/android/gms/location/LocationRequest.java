// Stand-in for Google Play Services' LocationRequest (not served here): how often and after what
// move the fused location service should report.
package com.google.android.gms.location;

/**
 * The stand-in service reads the fastest interval and the smallest displacement; interval and
 * priority are kept as set. LocManager passes priority 100, the high-accuracy value.
 */
public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = 10 * 60 * 1000;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private float smallestDisplacement = 0.0F;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        // Play Services would also set an unset fastest interval to a sixth of this.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
