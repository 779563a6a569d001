/*
 * Static helpers for a "rate this app" flow, store links, network checks and preferences, all
 * sharing one private preferences file named by PREFS_NAME. showRateDialog runs only when the
 * activity is alive, the do-not-show flag is unset and a network is available. Either dialog
 * button saves that flag, so the dialog is offered at most until the user answers once. The
 * positive button opens the store page for appPackageName, which keeps its initial text until
 * loadAppInfo has run, so loadAppInfo should be called first. Each typed getter returns the
 * caller's default when the key is absent, and each setter commits synchronously.
 */
package com.bramerel.in.photo.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.Random;

@SuppressWarnings("deprecation")
public class RateHelper {
    public static final String TAG = "com.bramerel.in.photo.collage.zl";

    public static String adNetworkPrefix = "ca-app-pub";
    public static String adAccountSuffix = "YOUR_ADMOB_ID_PART_1";
    public static String adUnitIdOne = "YOUR_ADMOB_ID_PART_2";
    public static String adUnitIdTwo = "YOUR_ADMOB_ID_PART_3";

    /**
     * Set to true by both dialog buttons and by openMarketDetailsForApp; isRateDisabled and
     * showRateDialog read it.
     */
    public static final String PREF_DO_NOT_SHOW_RATE = "donotshowrate";
    public static final String PREF_AD_CONFIG_PARAMS = "ad_config_params";
    public static final String PREFS_NAME = "_preference_";

    /**
     * appTitle and appPackageName start as placeholder text and are overwritten by loadAppInfo
     * from the running activity.
     */
    public static String appsKey = "apps";
    public static String appTitle = "app-title";
    public static String appPackageName = "app-packagename";

    /**
     * Read by rateApp to pick a store action: with "droid" it neither starts with "com." nor
     * differs from itself, so rateApp opens the publisher search.
     */
    public static String appPackage = "droid";
    public static String packagePrefix = "pn";


    /**
     * Used to track the instance of alert dialog
     */
    public static AlertDialog rateDialog;


    public static final int NETWORK_NONE = 2;
    public static final int NETWORK_WIFI = 3;
    public static final int NETWORK_MOBILE = 4;

    /**
     * Must run before openMarketDetailsForApp or the dialog's positive button, which build the
     * store URI from appPackageName.
     */
    static public void loadAppInfo(final Activity activity) {
        appTitle = activity.getResources().getString(R.string.app_name);
        appPackageName = activity.getPackageName();
    }


    /**
     * Uses the per-type getNetworkInfo lookups, which the class-level deprecation suppression
     * covers; CONNECTING counts the same as CONNECTED.
     */
    public static int getNetworkType(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(ctx.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile up reports NETWORK_WIFI.
        if (wifiNetwork != null) {
            NetworkInfo.State wifi = wifiNetwork.getState();
            if (wifi == NetworkInfo.State.CONNECTED
                    || wifi == NetworkInfo.State.CONNECTING) {
                return NETWORK_WIFI;
            }
        }

        if (mobileNetwork != null) {
            NetworkInfo.State mobile = mobileNetwork.getState();
            if (mobile == NetworkInfo.State.CONNECTED
                    || mobile == NetworkInfo.State.CONNECTING) {
                return NETWORK_MOBILE;
            }
        }

        return NETWORK_NONE;
    }

    public static void openMarketSearch(Context context, final String query,
                                        boolean newTask) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
                    + query));
            if (newTask) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        } catch (ActivityNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Same pattern as openMarketSearch, but opens the details page for packageName; failures are
     * swallowed silently.
     */
    public static void openMarketDetails(Context context,
                                         final String packageName, boolean newTask) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (newTask) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            i.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(i);
        } catch (ActivityNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise reports the active network's isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return activeNetwork.isAvailable();
                }
            }
        }

        return false;
    }

    public static boolean isRateDisabled(Context context) {
        if (getBooleanPref(context, PREF_DO_NOT_SHOW_RATE, false)) {
            return true;
        }

        return false;
    }

    public static boolean hasAdConfigParams(Context context) {
        return getBooleanPref(context, PREF_AD_CONFIG_PARAMS, false);
    }

    /**
     * Adds no NEW_TASK flag, so the context should be an Activity.
     */
    public static void openMarketSearchPublisher(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://search?q=pub:" + PublisherInfo.publisherName)));
        } catch (ActivityNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    public static void openMarketDetailsForApp(Context context) {
        try {
            // The flag is saved before startActivity, so the user is not asked again even when no
            // store app exists and the exception below is swallowed.
            putBooleanPref(context, PREF_DO_NOT_SHOW_RATE, true);

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * All getters and setters in this class go through this single file opened in private mode.
     */
    public static android.content.SharedPreferences.Editor getPrefsEditor(
            Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
    }

    public static void removePref(Context context, String keyName) {
        getPrefsEditor(context).remove(keyName).commit();
    }


    /**
     * Returns false without showing anything if the activity is finishing, rating is disabled or
     * no network is available; otherwise returns true.
     */
    public static boolean showRateDialog(final Activity activity) {
        if (activity.isFinishing() || isRateDisabled(activity)) {
            return false;
        }

        if (!isNetworkAvailable(activity)) {
            return false;
        }

        StyledDialog materialDialog = new StyledDialog.Builder(activity)

                .title(R.string.supportus)

                .titleColor(Color.GRAY).backgroundColor(Color.WHITE)
                .customView(R.layout.rate_dialog, false)
                .positiveText(R.string.starts5)
                .negativeText(R.string.cancel)
                .onNegative(new StyledDialog.ButtonCallback() {

                    @Override
                    public void onClick(StyledDialog md, DialogButton which) {
                        // Declining also saves the flag, so the dialog is never offered again.
                        putBooleanPref(activity,
                                RateHelper.PREF_DO_NOT_SHOW_RATE, true);
                        md.cancel();
                    }
                })
                .onPositive(new StyledDialog.ButtonCallback() {

                    @Override
                    public void onClick(@NonNull StyledDialog md,
                                        @NonNull DialogButton which) {
                        // Sets the flag, closes the dialog, then opens the store page;
                        // openMarketDetailsForApp writes the same flag again.
                        putBooleanPref(activity,
                                RateHelper.PREF_DO_NOT_SHOW_RATE, true);
                        md.cancel();
                        openMarketDetailsForApp(activity);
                    }
                }).negativeColor(Color.GRAY).buttonBackground(R.drawable.md_btn_custom,
                        DialogButton.POSITIVE).positiveColor(Color.WHITE).build();

        // The activity may start finishing between the checks above and show, so finishing is
        // checked again and any exception from show is ignored; the method still returns true in
        // these cases.
        try {
            if (!activity.isFinishing()) {
                materialDialog.show();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * getPackageInfo returns null when the lookup throws.
     */
    public static int getVersionCode(final Context ctx) {
        // Reads the int versionCode field, another deprecated API covered by the class-level
        // suppression.
        PackageInfo manifest = getPackageInfo(ctx);
        return manifest.versionCode;
    }

    public static boolean getBooleanPref(final Context context, String keyName,
                                         boolean defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key yields defaultVal; a key stored with another type makes getBoolean throw
        // ClassCastException.
        if (pref.contains(keyName)) {
            return pref.getBoolean(keyName, defaultVal);
        }
        return defaultVal;
    }

    public static boolean isPackageInstalled(final Context context,
                                             final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Existence is tested by the lookup succeeding; NameNotFoundException is the only
            // signal of "not installed", and the returned info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static String getStringPref(final Context context, String keyName,
                                       String defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (pref.contains(keyName)) {
            return pref.getString(keyName, defaultVal);
        }
        return defaultVal;
    }

    public static void putBooleanPref(final Context context, String keyName,
                                      boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putBoolean(keyName, value);
        // commit writes to disk on the calling thread before returning, unlike apply.
        editor.commit();

    }

    public static int getIntPref(final Context context, String keyName,
                                 int defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (pref.contains(keyName)) {
            return pref.getInt(keyName, defaultVal);
        }
        return defaultVal;
    }

    public static void putIntPref(final Context context, String keyName,
                                  int value) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putInt(keyName, value);
        editor.commit();
    }

    public static long getLongPref(final Context context, String keyName,
                                   long defaultVal) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (pref.contains(keyName)) {
            return pref.getLong(keyName, defaultVal);
        }
        return defaultVal;
    }

    public static void putLongPref(final Context context, String keyName,
                                   long value) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putLong(keyName, value);
        editor.commit();
    }

    public static Random random = new Random();

    public static void rateApp(final Activity activity) {

        String app_package = appPackage;
        // A value starting with "com." is treated as a package: if it is installed, the publisher
        // search opens; if not, its details page opens in the current task.
        if (app_package.startsWith("com.")) {
            if (isPackageInstalled(activity, app_package)) {
                openMarketSearchPublisher(activity);
            } else {
                openMarketDetails(activity, app_package, false);
            }
        } else if (app_package.equals(appPackage)) {
            openMarketSearchPublisher(activity);
        } else {
            openMarketSearch(activity, app_package, false);
        }
    }

    public static boolean hasPref(final Context context, String keyName) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pref.contains(keyName);
    }

    public static void putStringPref(final Context context, String keyName,
                                     String value) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putString(keyName, value);
        editor.commit();

    }

    /**
     * Any lookup failure is printed and leaves manifest null, so callers must handle a null
     * result.
     */
    public static PackageInfo getPackageInfo(final Context ctx) {
        PackageInfo manifest = null;
        try {
            manifest = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manifest;
    }


    // Stores the value suffixed with "_" and the current version code
    public static void putVersionedStringPref(final Context context,
                                              final String keyName, final String value) {
        // For value "abc" and version code 12 the stored text is "abc_12", so a stored value can
        // be matched to the app version that wrote it.
        final String versionedValue = StringUtils.concat(value, "_")
                .append(getVersionCode(context)).toString();

        // Stored via ActivityStatsHelper.saveString, not this class's putStringPref.
        ActivityStatsHelper.saveString(context, keyName, versionedValue);
    }
}
