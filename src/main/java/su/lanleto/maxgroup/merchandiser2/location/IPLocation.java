/*
 * Gets a rough location once, in the constructor, by making a blocking OkHttp GET to a JSON web
 * service and building a Location from its lat and lon fields. Any network, parse or cast failure
 * leaves mLocation null. getLastLocation always returns null and isAvaliable always returns true.
 */
package su.lanleto.maxgroup.merchandiser2.location;

import android.content.Context;
import android.location.Location;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import su.lanleto.maxgroup.merchandiser2.base.JSONParser;

public class IPLocation implements ICustomLocation {

    private Location mLocation =null;
    OkHttpClient client;
    Request request;
    Response response;


    @Override
    public Location getLastLocation() {
        return null;
    }
    public IPLocation(Context context) {
        startGettingLocation();
    }

    @Override
    public Location getCurrentLocation() {

        return mLocation == null ? null : mLocation;
    }

    @Override
    public boolean isAvaliable() {
        return true;
    }

    private void startGettingLocation() {
        Response response = null;
        String url = "http://ip-api.com/json";

        // Only the write timeout is set, at 30000 ms; connect and read timeouts keep OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();


        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If execute threw, response is still null and mLocation keeps its initial null.
        if (response != null) {
            try {
                JSONObject jsonObject = JSONParser.stringToJson(response.body().string());
                // The body is read fully before the response is closed. A failure reading, parsing
                // or casting lat and lon to Double lands in the catch, which clears mLocation.
                response.close();
                Double lat = (Double) jsonObject.get("lat");
                Double lon = (Double) jsonObject.get("lon");

                Location ipLocation = new Location("ipLocation");
                ipLocation.setLatitude(lat);
                ipLocation.setLongitude(lon);

                mLocation = ipLocation;

            } catch (Exception ex) {
                mLocation = null;
            }
        }

    }
    @Override
    public void disconnect() {
        try{
            response.close();
        }catch (Exception ex){}

    }
}
