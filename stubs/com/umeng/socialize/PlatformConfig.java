/*
 * Stand-in for the umeng share SDK's PlatformConfig (not served by the registry): the app hands it
 * the keys of each share platform, and as no share service stands behind it, they go nowhere.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setSinaWeibo(String key, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setPinterest(String id) {
    }

    public static void setTwitter(String key, String secret) {
    }
}
