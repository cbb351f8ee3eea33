package com.torletor.hi.app.messenger.ads.external.setup;

/**
 * Stand-in for the ad network's set-up, which is not rebuilt here: init does nothing.
 */
public class AdsInitializer {

    public static void init() {
    }
}
