/*
 * Shows a full-screen page after a network connects. The page names the network from the
 * "wifi_name" extra, shows the device's received-byte rate refreshed once a second, and hosts ads
 * from two slots. onCreate preloads slots 12 and 27, fills the views, seeds the byte and time
 * counters and starts speedRunnable, which reposts itself until onDestroy removes it. onResume
 * places slot 12 into adContainer. onDestroy first tries the slot 27 interstitial, then releases
 * slot 12 and stops the ticks.
 */
package com.torletor.hi.app.messenger.ads.internal.wifi;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.hi.app.messenger.BaseActivity;
import com.torletor.hi.app.messenger.R;
import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.external.util.Logger;
import com.torletor.hi.app.messenger.ads.internal.bean.LocationInfoBean;
import com.torletor.hi.app.messenger.ads.internal.loader.callback.AdEventCallbacks.ActionCallback;
import com.torletor.hi.app.messenger.ads.internal.ui.UiResources;
import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WifiActivity extends BaseActivity {
    private final String tag = getClass().getSimpleName();

    private TextView          speedView;
    private Handler           handler;
    private ViewGroup         adContainer;
    /**
     * Byte total and wall-clock time of the previous tick; each tick computes the rate against
     * them and then overwrites them.
     */
    private long              lastRxBytes    = 0;
    private long              lastSpeedTime  = 0;
    private Runnable          speedRunnable  = new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     long rxBytes = getRxBytes();
                                                     long nowTime = System.currentTimeMillis();
                                                     // Avoids division by zero: when two readings fall in
                                                     // the same millisecond, the divisor becomes the
                                                     // whole timestamp, so the rate shown is about zero.
                                                     // Example: 256000 new bytes over 500 ms gives 256000
                                                     // * 1000 / 500 = 512000 bytes per second.
                                                     long diff = (nowTime == lastSpeedTime) ? nowTime
                                                         : nowTime - lastSpeedTime;
                                                     long speed = (rxBytes - lastRxBytes) * 1000
                                                         / diff;
                                                     speedView.setText(Formatter.formatFileSize(
                                                         getApplicationContext(), speed) + "/s");
                                                     lastSpeedTime = nowTime;
                                                     lastRxBytes = rxBytes;
                                                     // Reschedules itself every 1000 ms; the loop only
                                                     // ends through removeCallbacks in onDestroy.
                                                     handler.postDelayed(speedRunnable, 1000);
                                                 }
                                             };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 12 is the in-page ad shown in onResume, and slot 27 is the interstitial tried in
        // onDestroy; preloading here gives both time to load.
        AdCacheService.preload(12);
        AdCacheService.preload(27);
        setContentView(R.layout.activity_wifi);
        View root = findViewById(R.id.root);
        if (root != null) {
            root.setBackgroundResource(UiResources.getBackgroundResource());
        }

        TextView textView = findViewById(R.id.tv_wifi_text);
        if (textView != null) {
            textView.setText(UiResources.getWifiText(getApplicationContext()));
        }

        String name = getIntent().getStringExtra("wifi_name");
        TextView tvName = findViewById(R.id.tv_number);
        // A missing extra gives null, which TextView shows as empty text.
        tvName.setText(name);
        adContainer = findViewById(R.id.ad_container);
        speedView = findViewById(R.id.tv_body);
        handler = new Handler();
        // The first tick measures from here, not from boot and the epoch.
        lastRxBytes = getRxBytes();
        lastSpeedTime = System.currentTimeMillis();
        // The first tick runs right away, usually in the same millisecond as the seed above, so it
        // typically shows a rate near zero.
        handler.post(speedRunnable);

        LocationInfoBean bean = new LocationInfoBean(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("country", bean.getCountry());
        String eventID = "enter_" + this.getClass().getSimpleName() + "_activity_count";
        MobclickAgent.onEvent(this, eventID, map);
    }

    /**
     * Takes a View so it can serve as a click handler; finishing leads to onDestroy and with it
     * the exit interstitial.
     */
    public void close(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page asks for slot 12 again in the same
        // container.
        AdCacheService.show(12, adContainer);
    }

    @Override
    protected void onDestroy() {
        // The interstitial is requested before slot 12 is released. removeCallbacks is needed
        // because the handler would otherwise keep running the runnable, which writes to
        // speedView, after the activity is gone.
        loadWifiAd();
        AdCacheService.destroy(12);
        handler.removeCallbacks(speedRunnable);
        super.onDestroy();
    }

    /**
     * The app's own UID is used only to test whether traffic accounting is supported. The value
     * returned is the device-wide received-byte total, or 0 when unsupported, in which case every
     * tick shows a zero rate.
     */
    private long getRxBytes() {
        long rxBytes = 0L;
        int uid = getApplicationInfo().uid;
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
            rxBytes = 0;
        } else {
            rxBytes = TrafficStats.getTotalRxBytes();
        }
        return rxBytes;
    }

    private void loadWifiAd() {
        boolean open = AdPrefs.isRemoteWifiAdOpen(getApplicationContext());
        Logger.d(tag, " remote_wifi_ad " + (open ? "open" : "close"));
        // The interstitial is shown only when the remote switch in AdPrefs is on; otherwise
        // nothing happens.
        if (open) {
            AdCacheService.showInterstitial(27, getApplicationContext(),
                new ActionCallback() {
                    @Override
                    public void onClosed() {
                        // After the user closes it, the slot is released and loaded again so a
                        // later page has one ready.
                        AdCacheService.destroy(27);
                        AdCacheService.preload(27);
                    }
                });
        }
    }
}
