package com.torletor.hi.app.messenger.ads.internal.lock.manager;

import android.app.Activity;

/**
 * Stand-in for the ad network's lock-screen ad, which is not rebuilt here: show does nothing.
 */
public class LockScreenAdManager {
    private static final LockScreenAdManager instance = new LockScreenAdManager();

    public static LockScreenAdManager getInstance() {
        return instance;
    }

    public void show(Activity activity) {
    }
}
