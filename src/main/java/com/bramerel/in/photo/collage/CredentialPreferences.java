/*
 * A process-wide holder of the preferences from PrefsUtil, storing a name and password under two
 * fixed keys. getInstance creates it once. saveCredentials and clearCredentials always write both
 * keys together, and loadCredentials returns them only as a pair.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the name and password that CredentialStore caches, so they outlive the process.
 */
public final class CredentialPreferences {
    public static final String KEY_NAME = "credential_name";
    public static final String KEY_PASSWORD = "credential_password";

    public static CredentialPreferences instance;

    public final SharedPreferences prefs;

    public CredentialPreferences(Context context) {
        prefs = PrefsUtil.getPreferences(context);
    }

    public static synchronized CredentialPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context keeps an Activity from being held in the static field.
            instance = new CredentialPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void saveCredentials(String name, String password) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later loadCredentials in this process already sees them.
        prefs.edit().putString(KEY_NAME, name).putString(KEY_PASSWORD, password).apply();
    }

    public void clearCredentials() {
        prefs.edit().remove(KEY_NAME).remove(KEY_PASSWORD).apply();
    }

    /**
     * Returns {name, password}, or null when either was never saved.
     */
    public String[] loadCredentials() {
        String name = prefs.getString(KEY_NAME, null);
        String password = prefs.getString(KEY_PASSWORD, null);
        if (name == null || password == null) {
            return null;
        }
        return new String[]{name, password};
    }
}
