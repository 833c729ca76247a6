/*
 * Obtains a single location fix from the platform LocationManager, asking the network and GPS
 * providers at once, through one shared instance. Callers queue an IntLocationsResponse with
 * getLocation. When no request is running, getLocationPr starts one with a 30-second timer, and
 * callers arriving meanwhile only join the queue. The first fix from either provider, or null when
 * the timer runs out, tears the request down and is delivered to every queued callback, emptying
 * the queue. When both providers are off, a dialog offers a retry for callbacks still queued.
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
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.CustomLocalTime;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.OfflineSignException;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;

import static su.lanleto.maxgroup.merchandiser2.MerchApplication.getAppContext;
import static su.lanleto.maxgroup.merchandiser2.log.CustomLogException.PrintToLog;
import static su.lanleto.maxgroup.merchandiser2.log.LogLevel.ADVANCED;

public class KeySoftLocation implements ICustomLocation {


    private Location mLocation =null;

    /**
     * 30-second timeout for the running request, cancelled by clearDataWithoutListeners.
     */
    private CountDownTimer countDownTimerTimeout;//таймер
    private LocationManager locationManager;
    private CustomListener networkListener;
    private CustomListener gpsListener;
    /**
     * True once at least one provider was asked for updates; removeUpdates is called only when it
     * is set.
     */
    private boolean requestSend = false;
    /**
     * Guards listOfResponse only; responsing and the listener fields are read and written without
     * it.
     */
    final Object lock = new Object();

    /**
     * Callbacks waiting for the running request; each one is called once and then removed.
     */
    private final List<IntLocationsResponse> listOfResponse =new ArrayList<>();
    /**
     * True while a request is in progress, so a second getLocationPr does not start another. It is
     * cleared whenever the request is torn down.
     */
    private boolean responsing=false;
    private static KeySoftLocation instance;
    /**
     * Set from getInstance on the first getLocation call, so it refers to the same object as
     * instance.
     */
    private static KeySoftLocation locManager;

    public KeySoftLocation() {}

    /**
     * The request runs on the shared instance, not on this object, while the fix is cached in this
     * object's mLocation. The callback stores coordinates, accuracy and time in default
     * SharedPreferences before forwarding the fix.
     */
    public KeySoftLocation(Context context, LocationsResponse locationsResponse) {
        getLocation(new IntLocationsResponse() {
            @Override
            public void onComplete(Location __location) {
                if(__location != null){
                    mLocation = __location;

                    long currentTime =-1;
                    try {
                        CustomLocalTime.setCurrentDateTimeToPREF(MerchApplication.getAppContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        currentTime = SharedFunctions.getCurrentDateTimeFromPref();
                    } catch (OfflineSignException e) {
                        e.printStackTrace();
                    }


                    // More than 10 digits are required. -1 is two characters, so nothing is saved
                    // when reading the time failed.
                    if(String.valueOf(currentTime).length()>10) {

                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MerchApplication.getAppContext());
                        SharedPreferences.Editor ed = mPrefs.edit();

                        PrintToLog(getAppContext(),"KEYSOFT OK -> "+ (String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude())),ADVANCED);

                        ed.putString("strLastLat", String.valueOf(mLocation.getLatitude()));
                        ed.putString("strLastLong", String.valueOf(mLocation.getLongitude()));
                        ed.putString("strLastAcc", String.valueOf(mLocation.getAccuracy()));
                        ed.putLong("longLastLocationtime", currentTime);
                        ed.apply();
                    }
                }
                // A timeout's null is handed on too, so the caller is told the request ended.
                if (locationsResponse!=null)locationsResponse.onComplete(__location);
            }
        });

    }

    public static synchronized KeySoftLocation getInstance() {
        if (instance == null) {
            instance = new KeySoftLocation();
        }
        return instance;
    }

    @Override
    public boolean isAvaliable() {
        return true;
    }

    /**
     * Static entry point. Every request goes through the shared instance, so all callers share one
     * queue and one running request.
     */
    public static void getLocation(IntLocationsResponse __locationsResponse) {
        if (locManager==null) locManager = getInstance();
        locManager.getLocationPr(__locationsResponse);
    }

    @Override
    public Location getLastLocation() {
        return null;
    }

    @Override
    public Location getCurrentLocation() {
        // mLocation is set only by the callback that the two-argument constructor queues. It stays
        // null until that object's request delivers a non-null fix.
        return mLocation;
    }

    @Override
    public void disconnect() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
                locationManager = null;
                if (networkListener != null) networkListener = null;
                if (gpsListener != null) gpsListener = null;
            }
        }catch (Exception ex){}

    }

    private void makeUseOfNewLocation(Location location) {
        // Teardown comes first: it cancels the timer and removes both listeners so no second fix
        // or timeout delivers again. It also resets responsing, so a callback that calls
        // getLocation starts a new request.
        clearDataWithoutListeners();

        List<IntLocationsResponse> listOfResponseTemp=new ArrayList<>();
        // The queue is copied and cleared under the lock, and callbacks run on the copy outside
        // it. Callbacks added during delivery therefore go to the empty queue and wait for the
        // next request.
        synchronized(lock) {
            if (listOfResponse!=null) listOfResponseTemp.addAll(listOfResponse);
            if (listOfResponse!=null) listOfResponse.clear();
        }

        for(IntLocationsResponse locationsResponse:listOfResponseTemp) {
            locationsResponse.onComplete(location);
        }
    }

    private void clearDataWithoutListeners() {
        // Cancelling the timer here is what stops a late timeout after a fix has arrived. The
        // queue is left untouched, so waiting callbacks survive a restart.
        if (countDownTimerTimeout!=null) countDownTimerTimeout.cancel();

        countDownTimerTimeout =null;
        if (locationManager != null && networkListener!=null && requestSend) locationManager.removeUpdates(networkListener);
        if (locationManager != null && gpsListener!=null && requestSend) locationManager.removeUpdates(gpsListener);
        requestSend = false;
        locationManager = null;
        networkListener = null;
        gpsListener = null;
        responsing=false;

    }

    public interface IntLocationsResponse {
        void onComplete(Location location);
    }

    private void getLocationPr(IntLocationsResponse __locationsResponse) {
        // A null callback adds nothing but can restart the request for callbacks already queued.
        // An empty queue returns without starting anything.
        if(__locationsResponse!=null) { synchronized(lock) { listOfResponse.add(__locationsResponse);}}

        synchronized(lock){ if (listOfResponse.size()== 0 ) return;}

        if (!responsing) {
            // Clearing first makes a restart safe when leftovers from a torn-down request remain.
            clearDataWithoutListeners();
            responsing = true;

            // 30000 ms total with 1000 ms ticks that do nothing; on expiry every waiting callback
            // gets null. For example, a GPS fix at 12 s cancels the timer, while no fix within 30
            // s ends the request with null.
            countDownTimerTimeout = new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    makeUseOfNewLocation(null);
                }
            }.start();
            networkListener =  new CustomListener();
            gpsListener =  new CustomListener();
            locationManager = (LocationManager) MerchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // Zero minimum time and distance, so the first fix from either enabled provider is
            // taken. requestSend records whether any provider was asked.
            requestSend = false;
            if (  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                requestSend = true;
            }
            if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                requestSend = true;
            }
            // Neither provider is enabled, so the request is torn down but the queue is kept.
            // Pressing OK calls getLocationPr(null) to try again for the same callbacks.
            if (requestSend==false) {
                clearDataWithoutListeners();
                Message.showOk(
                        "GPS возможно отключен. Включите и попробуйте еще раз.",new MessageResponse(){
                            @Override
                            public void buttonPress(String __EditText) {
                                getLocationPr(null);
                            }
                        });
            }
        }
    }

    //LocationListener реагирует на обновление геолокации
    class CustomListener implements LocationListener {
        /**
         * The first fix from either provider completes the request for all waiting callbacks.
         */
        public void onLocationChanged(Location location) {
           makeUseOfNewLocation(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        /**
         * Restarts the request so the newly enabled provider is included; queued callbacks stay
         * waiting.
         */
        public void onProviderEnabled(String provider) {
            clearDataWithoutListeners();
            getLocationPr(null);
        }
        /**
         * With both providers off, the request is torn down, the queue is kept and the user is
         * prompted; OK retries for the waiting callbacks.
         */
        public void onProviderDisabled(String provider) {
            // The other provider still on goes on searching.
            if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                return;
            }
            clearDataWithoutListeners();
            Message.showOk(
                    "GPS отключен. Включите и попробуйте еще раз.",new MessageResponse(){
                        @Override
                        public void buttonPress(String __EditText) {
                            getLocationPr(null);
                        }
                    });
        }
    }

}
