/*
 * Static accessors over a single private SharedPreferences file named ad_prefs, each reading or
 * writing one key. Setters use apply, so the disk write is asynchronous while later reads in the
 * same process already see the value. Missing keys fall back to fixed defaults: 0 for every stored
 * time, true for the two wifi switches, 3600 for the interval and an empty string for the two text
 * values.
 */
package com.torletor.hi.app.messenger.ads.external.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad and popup settings, kept in SharedPreferences.
 */
public class AdPrefs {
    private static final String NAME = "ad_prefs";

    /**
     * Looked up again on every call; because all accessors pass through here, every key lives in
     * the same ad_prefs file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getAppCtxKey(Context context) {
        return prefs(context).getString("app_ctx_key", "");
    }

    public static String getChannel(Context context) {
        return prefs(context).getString("channel", "");
    }

    public static void setActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("active", active).apply();
    }

    public static long getFirstLaunchTime(Context context) {
        // 0 means no first-launch time has been stored yet, which is how callers can tell a first
        // start apart.
        return prefs(context).getLong("first_launch_time", 0);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    public static long getLastPopupTime(Context context) {
        // 0 until a popup time has been stored.
        return prefs(context).getLong("last_popup_time", 0);
    }

    public static void setLastPopupTime(Context context, long time) {
        prefs(context).edit().putLong("last_popup_time", time).apply();
    }

    public static void setLastStatisticTime(Context context, long time) {
        prefs(context).edit().putLong("last_statistic_time", time).apply();
    }

    public static long getLastWifiShowTime(Context context) {
        return prefs(context).getLong("last_wifi_show_time", 0);
    }

    public static void setLastWifiShowTime(Context context, long time) {
        prefs(context).edit().putLong("last_wifi_show_time", time).apply();
    }

    public static boolean isWifiServerOpen(Context context) {
        return prefs(context).getBoolean("wifi_server_open", true);
    }

    /**
     * Seconds between two network pages.
     */
    public static int getWifiIntervalTime(Context context) {
        // The default of 3600 seconds is one hour.
        return prefs(context).getInt("wifi_interval_time", 3600);
    }

    public static boolean isRemoteWifiAdOpen(Context context) {
        return prefs(context).getBoolean("remote_wifi_ad_open", true);
    }
}
