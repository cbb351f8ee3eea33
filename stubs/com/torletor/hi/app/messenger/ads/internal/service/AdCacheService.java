package com.torletor.hi.app.messenger.ads.internal.service;

import android.content.Context;
import android.view.ViewGroup;

import com.torletor.hi.app.messenger.ads.internal.loader.callback.AdEventCallbacks.ActionCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network's cache of ad slots, which is not rebuilt here. It only remembers
 * which slots were preloaded and not destroyed; it adds no view, and an interstitial on such a
 * slot closes at once, as there is no ad to show.
 */
public class AdCacheService {
    private static final Set<Integer> preloaded = new HashSet<>();

    public static void preload(int slot) {
        preloaded.add(slot);
    }

    public static void show(int slot, ViewGroup container) {
    }

    public static boolean showInterstitial(int slot, Context context, ActionCallback callback) {
        if (!preloaded.remove(slot)) {
            return false;
        }
        callback.onClosed();
        return true;
    }

    public static void destroy(int slot) {
        preloaded.remove(slot);
    }
}
