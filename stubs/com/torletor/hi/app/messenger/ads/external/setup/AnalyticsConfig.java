package com.torletor.hi.app.messenger.ads.external.setup;

import android.content.Context;

/**
 * Stand-in for the ad network's remote switch for analytics, which is not rebuilt here: refresh
 * does nothing and analytics stays enabled, so App builds the real Google Analytics tracker.
 */
public class AnalyticsConfig {

    public static void refresh(Context context) {
    }

    public static boolean isEnabled() {
        return true;
    }
}
