package com.torletor.hi.app.messenger.ads.internal.otherapp;

import android.content.Context;

/**
 * Stand-in for the ad network's ads over other apps, which is not rebuilt here: it never asks to
 * be shown, and init and load do nothing.
 */
public class OtherAppAdManager {
    private static final OtherAppAdManager instance = new OtherAppAdManager();

    public static OtherAppAdManager getInstance(Context context) {
        return instance;
    }

    public static boolean shouldShow(Context context) {
        return false;
    }

    public void init(Context context) {
    }

    public void load() {
    }
}
