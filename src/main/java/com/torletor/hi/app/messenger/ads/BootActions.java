/*
 * Exposes the system boot-completed broadcast action under its own constant.
 */
package com.torletor.hi.app.messenger.ads;

import android.content.Intent;

public class BootActions {
    public static final String BOOT_ACTION = Intent.ACTION_BOOT_COMPLETED;
}
