/*
 * Supplies device locations through two paths that share static state. In the instance path, a
 * lazily created single LocManager queues LocationsResponse callbacks and registers network and
 * GPS listeners with the platform LocationManager, together with a 15-second timeout. The first
 * fix, or null on timeout, goes to every queued callback, and then the listeners are removed. In
 * the static path, a fused client held in a static field is created on demand, and
 * getCurrentNotLastKnownLocation polls it for 30 seconds, keeping the reading nearest an outlet.
 * getAnyPossibleLocation falls back in turn through saved preferences, the fused reading, the last
 * known platform location and an IP-based source.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;

public class LocManager {

    public enum Locator {START, STOP}

    /**
     * True once at least one provider has accepted requestLocationUpdates;
     * clearDataWithoutListeners calls removeUpdates only when it is set.
     */
    private boolean requestSend = false;
    /**
     * True while an instance request is pending; getLocationPr registers listeners only when it is
     * false, so later callers just join the queue.
     */
    private boolean responsing = false;

    private CountDownTimer countDownTimerTimeout;
    /**
     * Callbacks waiting for the next fix or timeout; every read and change happens under lock.
     */
    private final List<LocationsResponse> listOfResponse = new ArrayList<>();
    private LocationManager locationManager;
    private static LocManager locManager;
    final Object lock = new Object();
    private CustomListener networkListener;
    private CustomListener gpsListener;

    /**
     * Timer of the 30-second static scan; stopTimer cancels it and sets it to null.
     */
    static CountDownTimer countDownTimer;
    /**
     * Static location sources shared across calls; stopLocationScan disconnects them and resets
     * them to null.
     */
    private static ICustomLocation locationKs;
    private static ICustomLocation locationFuse;
    private static ICustomLocation locationFuse1;


    /**
     * Queues the callback and starts a platform request unless one is already pending.
     */
    public static void getLocation(LocationsResponse __locationsResponse) {
        if(locManager == null) {
            locManager = new LocManager();
        }
        locManager.getLocationPr(__locationsResponse);
    }

    /**
     * Only ensures the single instance exists; it queues nothing and starts no request.
     */
    public static void getLocation() {
        if(locManager == null) {
            locManager = new LocManager();
        }
    }

    /**
     * Stops the listeners and timeout first, so a second fix or the timeout cannot deliver again.
     * It then takes a copy of the queue and clears it under lock. Callbacks run on the copy
     * outside the lock, so a callback that calls getLocation again adds to the live list without
     * disturbing this loop. location is null when the call comes from the timeout.
     */
    private void makeUseOfNewLocation(Location location) {
        clearDataWithoutListeners();
        List<LocationsResponse> listOfResponseTemp = new ArrayList<>();
        synchronized (lock){
            if(listOfResponse != null){
                listOfResponseTemp.addAll(listOfResponse);
            }
            if(listOfResponse != null){
                listOfResponse.clear();
            }
        }
        for(LocationsResponse locationsResponse : listOfResponseTemp){
            locationsResponse.onComplete(location);
        }

    }

    /**
     * Ends the current request: it cancels the timeout, unregisters the listeners and resets
     * responsing so the next getLocationPr starts fresh. The callback queue is left as it is.
     */
    private void clearDataWithoutListeners(){
        if(countDownTimerTimeout != null) countDownTimerTimeout.cancel();
        countDownTimerTimeout = null;
        if(locationManager != null
                && networkListener != null
                && requestSend){
            locationManager.removeUpdates(networkListener);
        }
        if(locationManager != null
                && gpsListener != null
                && requestSend){
            locationManager.removeUpdates(gpsListener);
        }
        requestSend = false;
        locationManager = null;
        networkListener = null;
        gpsListener = null;
        responsing = false;
    }

    /**
     * A null argument adds nothing and only retries for callers already queued, as the dialog
     * buttons and onProviderEnabled do. With an empty queue it returns before touching any
     * provider.
     */
    private void getLocationPr(LocationsResponse __locationsResponse) {
        if(__locationsResponse != null){
            synchronized (lock) {
                listOfResponse.add(__locationsResponse);
            }
        }
        synchronized (lock) {
            if(listOfResponse.size() == 0) return;
        }
        if(!responsing) {
            clearDataWithoutListeners();
            responsing = true;

            // After 15 s without a fix, every queued callback receives null; onTick does nothing.
            countDownTimerTimeout = new CountDownTimer(15000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    makeUseOfNewLocation(null);
                }

            }.start();

            networkListener = new LocManager.CustomListener();
            gpsListener = new LocManager.CustomListener();

            // minTime 0 ms asks for updates as often as the provider gives them; minDistance is 10
            // m.
            long minTime = 0;
            float minDistance = 10;
            locationManager = (LocationManager) MerchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // Reset so that, after both checks, it records whether any provider accepted this
            // request.
            requestSend = false;
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        minTime, minDistance, networkListener);
                requestSend = true;
            }

            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        minTime, minDistance, gpsListener);
                requestSend = true;
            }

            // Neither provider is enabled. State is cleared, with no removeUpdates needed since
            // requestSend is false, and a dialog is shown whose button retries for the callbacks
            // still queued.
            if(!requestSend){
                clearDataWithoutListeners();
                Message.showOk("GPS возможно отключен. Включите и попробуйте еще раз.",
                        new MessageResponse() {
                            @Override
                            public void buttonPress(String __EditText) {
                                getLocationPr(null);
                            }
                        });
            }
        }
    }

    private static void stopTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Passes no callback, so it creates no fused client; the result is discarded.
     */
    public static void voidCurrentNotLastKnownLocation(Locator startStop){
        getCurrentNotLastKnownLocationInt(startStop, null, null);
    }

    /**
     * Formats the result as "lat,lon", for example 55.75 and 37.62 give "55.75,37.62". It returns
     * null only when the Int method does, which happens when building the placeholder failed and
     * there is no fused reading.
     */
    public static String getCurrentNotLastKnownLocationSTR(Locator startStop) {
        Location currentBestLocation = getCurrentNotLastKnownLocationInt(startStop, null, null);
        if (currentBestLocation != null) {
            return String.valueOf(currentBestLocation.getLatitude()) + "," + String.valueOf(currentBestLocation.getLongitude());
        }
        return null;
    }

    public synchronized static void getCurrentNotLastKnownLocation(LocManager.Locator startStop, final Location locationOfOutlet, final LocationsResponse locationsResponse) {
        // One-element arrays let the anonymous timer and callback classes update these values.
        // distance[0] holds the latest reading's distance to the outlet and distance[1] the
        // smallest so far.
        final Location[] location = {null};
        final boolean[] isLocationNull = {false};
        final float[] distance = {0, 0};
        final int[] googleLocations = {0};

        // Replaces the static timer without cancelling any earlier one, so two overlapping calls
        // share this field; each timer stops it only while it still holds that timer.
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Only the first tick's call can create the fused client, so its callback
                        // is the one that receives readings; the returned value is ignored.
                        getCurrentNotLastKnownLocationInt(Locator.START, locationOfOutlet, new LocationsResponse() {
                            @Override
                            public void onComplete(Location __location) {
                                if (locationOfOutlet != null) {
                                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Расстояние до точки " + __location.distanceTo(locationOfOutlet) + " м.", LogLevel.ADVANCED);
                                    distance[0] = __location.distanceTo(locationOfOutlet);
                                    // Keeps the nearest reading. For example, readings at 120 m,
                                    // 80 m and then 95 m store 120 first because none is held,
                                    // replace it with 80, and keep 80 when 95 arrives.
                                    if (location[0] == null || distance[1] > distance[0]) {
                                        distance[1] = distance[0];
                                        location[0] = __location;
                                    }
                                } else {
                                    location[0] = __location;
                                }
                            }

                            @Override
                            public void onScannFinish(boolean __finished, Location __location) {

                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                            // Carries no callback, so it only reads the fused client; the result
                            // is ignored.
                            getCurrentNotLastKnownLocationInt(Locator.STOP, locationOfOutlet, null);
                            // When no reading arrived within 30 s, the result is the latitude-89
                            // point with an accuracy of 1000 m.
                            if (location[0] == null) {
                                try {
                                    Location mLastLocation = new Location("");
                                    mLastLocation.setLatitude(89.0);
                                    mLastLocation.setLongitude(0);
                                    mLastLocation.setAccuracy(1000);
                                    location[0] = mLastLocation;

                                } catch (Exception e) {
                                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка установки координат Серв Полюса getCurrentNotLastKnownLocation" + e.toString(), LogLevel.BASE);
                                }
                            }
                                if (countDownTimer == this) stopTimer();
                                // The caller's callback must be non-null; it receives the nearest
                                // reading or the placeholder.
                                locationsResponse.onScannFinish(true, location[0]);
                                // Disconnects and clears the fused client, so the next scan
                                // creates a new one with its own callback.
                                LocManager.stopLocationScan();
                    }

                };
            countDownTimer.start();

    }

    /**
     * The fused client is created only when a callback is given and none exists yet, so a later
     * call's callback is ignored until stopLocationScan clears it. The return value is the fused
     * client's latest reading, or the fixed point at latitude 89 while it has none.
     */
    public static Location getCurrentNotLastKnownLocationInt(Locator startStop, Location locationOfOutlet, LocationsResponse locationsResponse) {
        if(locationsResponse != null && locationFuse == null){
            locationFuse = new FusedGoogleLocation(MerchApplication.getAppContext(), 100, locationsResponse);
        }

        // Placeholder location near the North Pole
        Location mRezult = null;
        try {
            Location mLoc = new Location("");
            mLoc.setLatitude(89.0);
            mLoc.setLongitude(0);
            mLoc.setAccuracy(1000);
            mRezult = mLoc;
        } catch (Exception e) {
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка установки координат Серв Полюса getCurrentNotLastKnownLocation" + e.toString(), LogLevel.BASE);
        }
        // A fused reading, when present, replaces the placeholder.
        if (locationFuse != null && locationFuse.getCurrentLocation() != null) {
            mRezult = locationFuse.getCurrentLocation();
        }
        return mRezult;
    }

    /**
     * Inner class, so it works on the enclosing instance's request state. Network and GPS each get
     * their own instance, and the first fix from either one ends the request for both.
     */
    class CustomListener implements LocationListener {

        public void onLocationChanged(final Location location) {
            makeUseOfNewLocation(location);
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        /**
         * Restarts the request for queued callbacks; clearing first resets responsing so
         * getLocationPr registers the listeners again.
         */
        public void onProviderEnabled(String s) {
            clearDataWithoutListeners();
            getLocationPr(null);
        }

        public void onProviderDisabled(String s) {
            // The other provider still on goes on searching.
            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                return;
            }
            // Both providers are off, so the request is dropped and a dialog offers a retry for
            // the callbacks that remain queued.
            clearDataWithoutListeners();
            Message.showOk("GPS отключен. Включите и попробуйте еще раз.",
                    new MessageResponse() {
                        @Override
                        public void buttonPress(String __EditText) {
                            getLocationPr(null);
                        }
                    });

        }
    }


    /**
     * Each disconnect has its own try, so a null field or a failing disconnect skips only that
     * source. A field is set to null only after its disconnect succeeds.
     */
    public static void stopLocationScan() {
        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "STOP", LogLevel.ADVANCED);

        try {
            locationKs.disconnect();
            locationKs = null;
        }catch (Exception e){}
        try {
            locationFuse.disconnect();
            locationFuse = null;
        }catch (Exception e){}
        try{
            locationFuse1.disconnect();
            locationFuse1 = null;
        }catch (Exception e){}
    }

    /**
     * Construction reads the last known location of every provider; the object is then
     * disconnected and its result discarded.
     */
    public static void runOnceStanrtLocationUpdate() {
        ICustomLocation standartLocation = new StandartAndriodLocation(MerchApplication.getAppContext());
        standartLocation.disconnect();
    }

    /**
     * Returns the saved location when it is not the latitude-89 placeholder. Otherwise it tries
     * the fused client, then the platform's last known location, then the IP-based source, and
     * finally the preferences again.
     */
    public static Location getAnyPossibleLocation() {
        ICustomLocation fallbackSource;
        Location currentLocation = getLocationFromPref();
        // The float cast compares against 89.0 exactly, and the placeholder stores 89.0 exactly.
        if (currentLocation != null && (float) currentLocation.getLatitude() != 89.0) {
            getCurrentNotLastKnownLocationInt(Locator.STOP, null, null);
        } else {
            final Location[] fusedLocation = {null};
            Location mCurrentLocation = null;
            try {
                getCurrentNotLastKnownLocationInt(Locator.START, null, new LocationsResponse() {
                    @Override
                    public void onComplete(Location __location) {
                        fusedLocation[0] = __location;
                    }

                    @Override
                    public void onScannFinish(boolean __finished, Location __location) {

                    }
                });
                // Read as soon as the call returns, so this is non-null only if the callback has
                // already run by then.
                mCurrentLocation = fusedLocation[0];
            }catch (Exception e){}
            if (mCurrentLocation == null) {
                fallbackSource = new StandartAndriodLocation(MerchApplication.getAppContext());
                mCurrentLocation = fallbackSource.getLastLocation();
                fallbackSource.disconnect();
            }

            if (mCurrentLocation == null) {
                fallbackSource = new IPLocation(MerchApplication.getAppContext());
                mCurrentLocation = fallbackSource.getCurrentLocation();
                fallbackSource.disconnect();
            }
            // When every source fails, the preferences are read again, which can yield the
            // placeholder.
            if (mCurrentLocation != null) currentLocation = mCurrentLocation;
            else currentLocation = getLocationFromPref();
        }
        // Disconnects the fused client on both branches, including one created just above.
        stopLocationScan();
        return currentLocation;
    }

    /**
     * Each value is stored as a string. A missing key parses "NOT DEFINED", throws
     * NumberFormatException and yields the latitude-89 placeholder along with a log entry. For
     * example, "55.7", "37.6" and "20" give a location with an accuracy of 20 m.
     */
    static Location getLocationFromPref() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
        Location mLocation = null;
        try {
            double mLastLat = Double.parseDouble(mPrefs.getString("strLastLat", "NOT DEFINED"));
            double mLastLong = Double.parseDouble(mPrefs.getString("strLastLong", "NOT DEFINED"));
            float mLastAcc = Float.parseFloat(mPrefs.getString("strLastAcc", "NOT DEFINED"));
            mLocation = new Location("");
            mLocation.setLatitude(mLastLat);
            mLocation.setLongitude(mLastLong);
            mLocation.setAccuracy(mLastAcc);
        }catch (Exception e) {
            Location mLastLocation = new Location("");
            mLastLocation.setLatitude(89.0);
            mLastLocation.setLongitude(0);
            mLastLocation.setAccuracy(1000);
            mLocation = mLastLocation;
            CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка установки координат из памяти getCurrentNotLastKnownLocation" + e.toString(), LogLevel.BASE);
        }
        return mLocation;

    }

}
