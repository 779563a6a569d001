/*
 * Supplies the value from DeviceInfo.getMacAddress under the key "mac" given to KeyedPrefs. Any
 * exception from that lookup is swallowed and yields null.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * Identifier that supplies the device MAC address.
 */
public class MacIdentifier extends KeyedPrefs {

    public static final String KEY = "mac";

    public Context context;

    public MacIdentifier(Context context) {
        super(KEY);
        this.context = context;
    }

    @Override
    public String getIdentifierValue() {
        String mac = null;
        try {
            mac = DeviceInfo.getMacAddress(context);
        } catch (Exception e) {
        }
        return mac;
    }
}
