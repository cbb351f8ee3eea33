package com.torletor.hi.app.messenger.ads.external.setup;

import com.torletor.hi.app.messenger.App;

/**
 * Stand-in for the ad network's registration of the application, which is not rebuilt here:
 * register does nothing.
 */
public class AdsRegistrar {

    public static void register(App app) {
    }
}
