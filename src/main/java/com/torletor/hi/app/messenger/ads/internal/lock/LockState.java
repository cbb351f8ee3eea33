package com.torletor.hi.app.messenger.ads.internal.lock;

public class LockState {
    /**
     * True while a lock-screen ad shows. The ad network's stand-in never shows one.
     */
    public static boolean showing = false;
}
