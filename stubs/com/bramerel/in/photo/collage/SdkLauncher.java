/*
 * Stand-in for the start of the analytics SDK that App starts: no such service is here, so init
 * starts nothing.
 */
package com.bramerel.in.photo.collage;

public class SdkLauncher {
    private static final SdkLauncher INSTANCE = new SdkLauncher();

    public static SdkLauncher getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
