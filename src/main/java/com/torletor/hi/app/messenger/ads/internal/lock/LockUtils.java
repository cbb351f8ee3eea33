/*
 * Reports whether the device is locked by asking the system KeyguardManager on every call; nothing
 * is cached between calls.
 */
package com.torletor.hi.app.messenger.ads.internal.lock;

import android.app.KeyguardManager;
import android.content.Context;

public class LockUtils {

    /**
     * True while the keyguard is showing.
     */
    public static boolean isLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
