/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). Baidu's location
 * service is not available here, so a request is answered from the phone's own location
 * providers (android.location): the newest last-known fix, or else one fresh fix from an enabled
 * provider. Coordinates are the phone's (WGS-84), not Baidu's. Without location permission or
 * any provider, no fix is delivered. Listeners are called on the main thread.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    /** The fresh-fix request in progress, if any. */
    private LocationListener pendingUpdate;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void start() {
        started = true;
    }

    /** Stops the client and drops a fresh-fix request still in progress. */
    public void stop() {
        started = false;
        LocationManager manager = getManager();
        if (pendingUpdate != null && manager != null) {
            manager.removeUpdates(pendingUpdate);
        }
        pendingUpdate = null;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for one fix (the client must be started). Returns 0 when the request was made, 1 when
     * the client is not started, 2 when there is no permission or no location service.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final LocationManager manager = getManager();
        if (manager == null || !hasPermission()) {
            return 2;
        }
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best);
                return 0;
            }
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER
                    : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                return 2;
            }
            if (pendingUpdate == null) {
                pendingUpdate = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        manager.removeUpdates(this);
                        pendingUpdate = null;
                        deliver(location);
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
                };
                manager.requestSingleUpdate(provider, pendingUpdate, Looper.getMainLooper());
            }
            return 0;
        } catch (SecurityException e) {
            return 2;
        }
    }

    private LocationManager getManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location location) {
        final BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
