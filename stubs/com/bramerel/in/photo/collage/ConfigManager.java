/*
 * Stand-in for the analytics SDK's online settings: no settings server is here, so no setting ever
 * arrives and each one reads 0 (for SessionTracker: tracking off).
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

public class ConfigManager {
    private static ConfigManager instance;
    private final Config config = new Config();

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public int getInt(int key) {
            return 0;
        }
    }
}
