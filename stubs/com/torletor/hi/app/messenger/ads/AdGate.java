package com.torletor.hi.app.messenger.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's gates, which is not rebuilt here: no ad is enabled or allowed.
 */
public class AdGate {

    public static boolean isAdEnabled(Context context) {
        return false;
    }

    public static boolean isAdAllowed(Context context) {
        return false;
    }
}
