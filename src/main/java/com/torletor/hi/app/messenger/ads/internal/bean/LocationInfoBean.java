/*
 * Finds a country code for the device, taking it from the telephony network and falling back to
 * the default locale.
 */
package com.torletor.hi.app.messenger.ads.internal.bean;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocationInfoBean {
    private final Context context;

    public LocationInfoBean(Context context) {
        this.context = context;
    }

    /**
     * The country code of the phone's network, else the default locale's.
     */
    public String getCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives null here; TextUtils.isEmpty treats null and empty
        // alike, so both cases fall back to the locale's code.
        String country = telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }
}
