/*
 * Stand-in for the OAID (ad identifier) SDK (can't be had here): with no vendor's identifier
 * service, the device's ANDROID_ID is the identifier; none gives an error.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

public final class DeviceID {
    private final Context context;

    private DeviceID(Context context) {
        this.context = context;
    }

    public static DeviceID with(Context context) {
        return new DeviceID(context);
    }

    public void doGet(IGetter getter) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            getter.onDeviceIdGetError(new IllegalStateException("no device identifier on this device"));
        } else {
            getter.onDeviceIdGetComplete(id);
        }
    }
}
