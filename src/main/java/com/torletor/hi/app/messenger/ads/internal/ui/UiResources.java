/*
 * Supplies the network page's background color resource id and resolves its text from string
 * resources through the given context.
 */
package com.torletor.hi.app.messenger.ads.internal.ui;

import android.content.Context;

import com.torletor.hi.app.messenger.R;

/**
 * Background and text of the network page.
 */
public class UiResources {

    public static int getBackgroundResource() {
        return R.color.blue_bg;
    }

    public static String getWifiText(Context context) {
        return context.getString(R.string.wifi_text);
    }
}
