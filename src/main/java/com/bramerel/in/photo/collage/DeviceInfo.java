/*
 * One static lookup of the Wi-Fi MAC address through the system WifiManager, which is fetched from
 * the application context so it is not tied to an Activity.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class DeviceInfo {

    /**
     * The Wi-Fi MAC address as the system reports it; needs ACCESS_WIFI_STATE, else throws.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
