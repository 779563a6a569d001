/*
 * Keeps a name and password in a static two-slot array and mirrors every save and clear to
 * CredentialPreferences when a context is given. load prefers the in-memory pair and falls back to
 * the preferences.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.text.TextUtils;

public class CredentialStore {

    public static String[] credentials = new String[2];

    public static void save(Context context, String name, String password) {
        credentials[0] = name;
        credentials[1] = password;
        if (context != null)
            CredentialPreferences.getInstance(context).saveCredentials(name, password);
    }

    public static void clear(Context context) {
        credentials[0] = null;
        credentials[1] = null;
        if (context != null)
            CredentialPreferences.getInstance(context).clearCredentials();

    }

    public static String[] load(Context context) {
        String[] creds;
        // Either slot being null or empty counts as missing. The result is null when nothing is
        // cached and there is no context, or the preferences yield null.
        if (TextUtils.isEmpty(credentials[0]) || TextUtils.isEmpty(credentials[1])) {
            if (context != null && (creds = CredentialPreferences.getInstance(context).loadCredentials()) != null) {
                credentials[0] = creds[0];
                credentials[1] = creds[1];
                // The shared static array is returned, not a copy.
                return credentials;
            }
        } else {
            return credentials;
        }
        return null;
    }

}
