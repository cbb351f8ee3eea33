package com.torletor.hi.app.messenger.ads.internal.loader.callback;

/**
 * Stand-in for the ad network's callbacks, which are not rebuilt here.
 */
public interface AdEventCallbacks {

    /**
     * Told when a full-screen ad has closed.
     */
    interface ActionCallback {
        void onClosed();
    }
}
