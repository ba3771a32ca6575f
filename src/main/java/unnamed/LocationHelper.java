/*
 * Gets a one-shot device location from the Baidu LocationClient and stores it in ConfigManager2 as
 * LATITUDE and LONGITUDE strings. requestLocation throttles itself, creates the client on first
 * use, registers a new listener and asks for a fix. That listener passes the result to the single
 * registered callback, to Analytics and to storage, then unregisters itself and stops the client.
 * getSavedLocation reads back what the last fix stored.
 */
package unnamed;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

public class LocationHelper {
    public interface LocationCallback {
        void onLocation(BDLocation location);
    }

    private static final String TAG = "LocationHelper";

    private LocationClient locationClient;
    private BDLocationListener locationListener;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, that is 20 minutes between accepted requests.
     */
    private static final long UPDATE_INTERVAL_MS = 20 * 60 * 1000;
    /**
     * Starts at 0, so the first requestLocation call always passes the throttle.
     */
    private long lastUpdateTime;
    private LocationCallback callback;

    static class Holder {
        static LocationHelper INSTANCE = new LocationHelper();
    }

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return Holder.INSTANCE;
    }

    private void initClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(LeshangxueApplication.getGlobalContext());
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns {latitude, longitude} as the listener stored them, or null if either key has never
     * been written.
     */
    public String[] getSavedLocation() {
        String lat = ConfigManager2.getInstance().getString("LATITUDE", null);
        String lon = ConfigManager2.getInstance().getString("LONGITUDE", null);

        if (lat == null || lon == null) {
            return null;
        }

        return new String[]{lat, lon};
    }

    public void requestLocation() {

        long timeNow = System.currentTimeMillis();
        // Example: a call 5 minutes after the last accepted one gives 300,000 < 1,200,000 and
        // returns without requesting. The time is recorded before the request is made, so a
        // request that never gets a callback still blocks new ones for the full interval.
        if (timeNow - lastUpdateTime < UPDATE_INTERVAL_MS) {
            Log2.debug(TAG, "Updating location too frequentely.");
            return;
        }

        lastUpdateTime = timeNow;

        initClient();
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix returns before the listener unregisters, so the listener stays
                // registered and the client keeps running until a later fix arrives.
                if (location == null) {
                    Log2.info(TAG, "onRecieveLocation, location is null. There must be something wrong with Baidu location service");
                    return;
                }

                Log2.debug(TAG, "lOCATION: " + location.getLatitude() + " , " + location.getLongitude());

                if (callback != null) {
                    callback.onLocation(location);
                }
                Analytics.setLocation(location);
                ConfigManager2.getInstance()
                        .putString("LATITUDE", "" + location.getLatitude())
                        .putString("LONGITUDE", "" + location.getLongitude())
                        .commit();

                UserAgentManager.reset();

                // Unregistering and stopping here means each listener handles only one non-null
                // fix.
                locationClient.unRegisterLocationListener(this);
                locationClient.stop();
            }
        };

        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        locationClient.registerLocationListener(locationListener);
        locationClient.requestLocation();
    }
}
