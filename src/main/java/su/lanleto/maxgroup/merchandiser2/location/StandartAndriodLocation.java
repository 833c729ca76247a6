/*
 * Chooses, once at construction, the most accurate last known location across all platform
 * providers and returns it from getLastLocation. getCurrentLocation always returns null, and the
 * object requests no updates of its own.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;

public class StandartAndriodLocation implements ICustomLocation {
    Response response;
    OkHttpClient client;
    Request request;
    LocationManager locationManager;
    private Location mLocation = null;

    @Override
    public Location getLastLocation() {

        return mLocation != null ? mLocation : null;
    }

    @Override
    public Location getCurrentLocation() {
        return null;
    }

    public StandartAndriodLocation(Context context) {
        startGettingLocation();
    }

    /**
     * A bestAcc of 0 means no candidate yet, and after that a smaller accuracy value wins. For
     * example, readings of 30 m, 12 m and 50 m keep the 12 m one. A provider whose
     * getLastKnownLocation throws, such as a SecurityException without permission, counts as
     * having no reading.
     */
    private void startGettingLocation(){
        locationManager = (LocationManager) MerchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLoc = null;
        float bestAcc = 0;
        Location tLoc = null;
        List<String> matchingProviders = locationManager.getAllProviders();
        for (String providerDef : matchingProviders) {
            try {
                tLoc = locationManager.getLastKnownLocation(providerDef);
            }catch (Exception e){
                tLoc = null;
            }
            if (tLoc != null) {
                float accuracy = tLoc.getAccuracy();
                if (bestAcc == 0){
                    bestAcc = accuracy;
                    bestLoc = tLoc;
                }else {
                    if (accuracy < bestAcc) {
                        bestAcc = accuracy;
                        bestLoc = tLoc;
                    }
                }
            }
        }
        mLocation = bestLoc;
    }

    /**
     * Drops only the manager reference; the location already chosen stays readable through
     * getLastLocation.
     */
    @Override
    public void disconnect() {
        try {
            locationManager = null;
        }catch (Exception e){

        }
    }

    @Override
    public boolean isAvaliable() {
        return true;
    }
}
