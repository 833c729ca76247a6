/*
 * Wraps the Google Play services fused location provider behind ICustomLocation. The
 * three-argument constructor builds a GoogleApiClient with this object as its connection, failure
 * and location listener, prepares a LocationRequest, installs a callback that mirrors fixes into
 * mLocation, and starts connecting. The connection completes asynchronously, so updates are
 * actually requested in onConnected. Each fix reaches onLocationChanged, which caches it, saves
 * coordinates, accuracy and the current time to default SharedPreferences, and forwards it to the
 * optional LocationsResponse. disconnect stops updates and drops the client.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;

import static su.lanleto.maxgroup.merchandiser2.MerchApplication.getAppContext;
import static su.lanleto.maxgroup.merchandiser2.log.CustomLogException.PrintToLog;
import static su.lanleto.maxgroup.merchandiser2.log.LogLevel.ADVANCED;
import static su.lanleto.maxgroup.merchandiser2.log.LogLevel.BASE;

public class FusedGoogleLocation implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ICustomLocation {
    /**
     * Log tag used only for the Log.i connection messages.
     */
    private static final String TAG = "location-updates-sample";

    /**
     * Shared object returned by getInstance, created lazily with the no-argument constructor.
     */
    private static FusedGoogleLocation instance;
    /**
     * Requested update interval is 2000 ms. The fastest interval below is half of it, 1000 ms, the
     * quickest rate at which updates are delivered.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private LocationRequest mLocationRequest;
    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Callback installed by processGettingLocation, which onLocationChanged calls for every
     * delivered location. It must be set before updates start, and the constructor ensures this by
     * calling startGettingLocation before startLocationUpdates.
     */
    private getLocation mGetCurrentLocation;
    private Context mContext;
    /**
     * Request priority, defaulting to balanced power accuracy. The constructor overwrites it
     * before buildGoogleApiClient because createLocationRequest reads it there.
     */
    private int accurancy = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Optional receiver of each non-null fix; null is allowed and is checked before use.
     */
    LocationsResponse locationsResponse;

    /**
     * Leaves context, client and request unset; this is the constructor getInstance uses.
     */
    public FusedGoogleLocation() {}

    /**
     * Order matters: context and priority are set first because building the client and the
     * request reads both. Then the fix callback is installed and connect starts. The immediate
     * startLocationUpdates only takes effect if the client is already connected, and onConnected
     * retries otherwise.
     */
    public FusedGoogleLocation(Context context,int _accurancy, LocationsResponse locationsResponse) {
        mContext = context;
        accurancy = _accurancy;
        instance = getInstance();
        this.locationsResponse = locationsResponse;

        buildGoogleApiClient();
        startGettingLocation();
        try {
            startLocationUpdates();
        }catch (Exception ex){

        }
    }

    public static synchronized FusedGoogleLocation getInstance() {
        if (instance == null) {
            instance = new FusedGoogleLocation();
        }
        return instance;
    }

    @Override
    public boolean isAvaliable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mContext);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Prepares the request here so it exists before onConnected asks for updates.
        createLocationRequest();
    }

    @Override
    public Location getLastLocation() {
        // Asks the fused provider for its cached last fix and logs either the coordinates or the
        // failure. Returns null when no fix is known.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            PrintToLog(getAppContext(),"FUSED LAST OK -> "+ (mLastLocation.getLatitude() + " , " + mLastLocation.getLongitude()) ,BASE);
        } else {
            PrintToLog(getAppContext(),"FUSED неудачный запрос послед локации",BASE);
        }

        return mLastLocation == null ? null : mLastLocation;
    }

    @Override
    public Location getCurrentLocation() {
        // Latest fix stored by onLocationChanged or by the mirror callback; null until the first
        // one arrives.
        return mLocation == null ? null : mLocation;
    }

    /**
     * The installed callback copies every delivered location, including null, into mLocation.
     * connect then begins the asynchronous connection.
     */
    private void startGettingLocation() {
        PrintToLog(getAppContext(),"FUSED ПОПЫТКА запроса актуальной локации",BASE);
        processGettingLocation(new getLocation() {
            @Override
            public void onLocationChanged(Location l) {
                mLocation = l == null ? null : l;
            }
        });
    }

    private void processGettingLocation(getLocation g) {
        // Stored before connect so the callback is in place when the first fix arrives.
        mGetCurrentLocation = g;
        connect();
    }

    /**
     * Configures the location request.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(accurancy);
        // With these settings a fix is delivered only after moving at least 1 meter, at most every
        // 2000 ms and no faster than every 1000 ms, at the chosen priority.
        mLocationRequest.setSmallestDisplacement(1.0F);

    }

    public void startLocationUpdates() {
        PrintToLog(getAppContext()," Изм координат -> Попытка перед isConnected",BASE);
        // Before the client connects this does nothing; onConnected calls it again once connected.
        if(mGoogleApiClient.isConnected() ) {
            PrintToLog(getAppContext()," Изм координат -> Попытка isConnected",BASE);

            // Either fine or coarse permission is enough. With neither granted it returns silently
            // and no updates are requested.
            if (ActivityCompat.checkSelfPermission(getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {

                return;
            }
            LocationManager mLocationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);

            // Registers this object as the listener, so fixes arrive in onLocationChanged until
            // stopLocationUpdates or disconnect.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this);
        }
    }

    /**
     * Reports only whether the GPS provider is enabled; the network provider is not considered.
     */
    public static boolean isGpsOn() {

        final LocationManager manager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        return false;
    }

    public void stopLocationUpdates() {
        try {
            // Updates are removed only while the client is connected, and any exception here is
            // swallowed.
            if (mGoogleApiClient!=null & mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }catch (Exception ex){}
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    /**
     * Updates are stopped before disconnecting because stopLocationUpdates removes them only while
     * the client is still connected. The client is then dropped, and any exception is swallowed.
     */
    public void disconnect() {
        try{
            stopLocationUpdates();
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }catch (Exception ex){}

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        try{
        startLocationUpdates();
        }catch (Exception ex){}

    }

    public interface getLocation {
        void onLocationChanged(Location location);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location skips caching, saving and the LocationsResponse. It still reaches
        // mGetCurrentLocation, which then sets mLocation to null.
        if(location != null){
            mLocation = location;
            // Stays -1 if reading the stored time fails, and the length check below rejects that
            // value.
            long currentTime =-1;
            try {
                // The current time is written to preferences first and then read back, so the
                // saved timestamp comes from that shared store.
                CustomLocalTime.setCurrentDateTimeToPREF(getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
               currentTime = SharedFunctions.getCurrentDateTimeFromPref();

            } catch (OfflineSignException e) {
                e.printStackTrace();
            }


            // Saves only when the time has more than 10 digits. For example, -1 is 2 characters
            // and is rejected, while a 13-digit value such as 1000000000000 passes.
            if(String.valueOf(currentTime).length()>10) {

                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
                SharedPreferences.Editor ed = mPrefs.edit();

                PrintToLog(getAppContext(),"FUSED CURR OK -> "+ (String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude())),ADVANCED);

                // These keys hold the last saved fix as strings, plus its time as a long; apply
                // commits them asynchronously.
                ed.putString("strLastLat", String.valueOf(location.getLatitude()));
                ed.putString("strLastLong", String.valueOf(location.getLongitude()));
                ed.putString("strLastAcc", String.valueOf(location.getAccuracy()));
                ed.putLong("longLastLocationtime", currentTime);
                ed.apply();
            }

            // Forwarded even when the time check skipped saving.
            if (locationsResponse!=null)locationsResponse.onComplete(location);
        }
        mGetCurrentLocation.onLocationChanged(location);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away, and the following onConnected requests updates again.
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure is only logged; no reconnect is attempted, so no updates arrive from this
        // client.
        Log.i(TAG, "FUSE Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

}
