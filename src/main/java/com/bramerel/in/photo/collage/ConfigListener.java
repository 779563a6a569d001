/*
 * A single callback that receives the new ConfigManager.Config.
 */
package com.bramerel.in.photo.collage;

/**
 * Told when the settings of ConfigManager change.
 */
public interface ConfigListener {

    void onConfigChanged(ConfigManager.Config config);
}
