// Stand-in for Google Play Services' LocationServices and its fused location provider (not served
// here): the fixes come from the Android LocationManager's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /**
     * Each fused listener gets one LocationManager listener on the GPS provider, called on the
     * main thread; asking again for the same listener replaces its request.
     */
    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

        private FusedLocationProviderApi() {
        }

        /**
         * The GPS provider's last known fix; null when there is none, when the client is not
         * connected or when location permission is missing.
         */
        public Location getLastLocation(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            try {
                return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                return null;
            }
        }

        /**
         * Throws IllegalStateException when the client is not connected, and the platform's
         * SecurityException when location permission is missing.
         */
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            removeLocationUpdates(client, listener);
            final Forwarder forwarder = new Forwarder(listener, locationManager(client));
            // Play Services calls back on the calling thread's looper and honours interval and
            // priority; here the main looper is used, the fastest interval is the GPS minimum
            // time, and priority is ignored.
            forwarder.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getFastestInterval(), request.getSmallestDisplacement(), forwarder,
                    Looper.getMainLooper());
            forwarders.put(listener, forwarder);
            client.addDisconnectAction(new Runnable() {
                @Override
                public void run() {
                    removeForwarder(forwarder);
                }
            });
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Forwarder forwarder = forwarders.get(listener);
            if (forwarder != null) {
                removeForwarder(forwarder);
            }
        }

        /**
         * Also run when the forwarder's client disconnects; a request made anew for the same
         * listener since then is kept.
         */
        private synchronized void removeForwarder(Forwarder forwarder) {
            if (forwarders.get(forwarder.listener) == forwarder) {
                forwarders.remove(forwarder.listener);
            }
            forwarder.locationManager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Hands each GPS fix on to the fused listener.
     */
    private static final class Forwarder implements android.location.LocationListener {
        private final LocationListener listener;
        private final LocationManager locationManager;

        Forwarder(LocationListener listener, LocationManager locationManager) {
            this.listener = listener;
            this.locationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
