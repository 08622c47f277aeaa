/*
 * Process-wide holder of the LocationManager and of one location listener;
 * removeLocationUpdatesListener detaches that listener from the manager and then forgets it.
 */
package com.mellelor.qt.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 定位工具：持有位置监听，页面销毁时移除
 */
public class LocationUtils {
    private static LocationUtils instance;
    private final LocationManager locationManager;
    private LocationListener locationListener;

    private LocationUtils(Context context) {
        // Only the LocationManager obtained through the application context is kept, not the
        // caller's context.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    public void removeLocationUpdatesListener() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Cleared even when the manager is null, so a repeated call does nothing.
        locationListener = null;
    }
}
