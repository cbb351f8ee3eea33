/*
 * Tests WifiReceiver, the network page it opens, and the country lookup in LocationInfoBean under
 * Robolectric. Each test sets up the platform through shadows (the active network, the Wi-Fi
 * connection info and the network country code) and through values stored in ad_prefs and AdPrefs.
 * It then fires the connectivity broadcast or builds WifiActivity. The receiver starts its page
 * only once the main looper has advanced 3 s, so the helper receive() runs the receiver, advances
 * the looper and reads the wifi_name extra from the next started activity.
 */
package com.torletor.hi.app.messenger.ads.internal.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.hi.app.messenger.R;
import com.torletor.hi.app.messenger.TestApps;
import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.internal.bean.LocationInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private final Application app = TestApps.app();

    /**
     * Makes the connectivity manager report one active network of the given type, in the connected
     * or disconnected state, with subtype 0 and marked available.
     */
    private void connect(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** The name on the page the receiver opens 3 s later, or null when it opens none. */
    private String receive() {
        // Calls the receiver directly instead of broadcasting, so only WifiReceiver reacts; it
        // schedules the page on the main looper rather than starting it at once.
        new WifiReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three seconds of looper time reach the delayed start, and getNextStartedActivity removes
        // the intent from the queue, so each call sees only its own page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent page = shadowOf(app).getNextStartedActivity();
        return page == null ? null : page.getStringExtra("wifi_name");
    }

    @Test
    public void wifiConnectionOpensTheNetworkPageThreeSecondsLater() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        // The receiver reads the page name from the WifiManager's connection info, so the SSID is
        // set there.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        connect(ConnectivityManager.TYPE_WIFI, true);
        // Sent as a real broadcast, so the test passes only if WifiReceiver actually receives
        // CONNECTIVITY_ACTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // At 2.9 s nothing has started yet; the next 0.1 s reaches the 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WifiActivity.class.getName(), page.getComponent().getClassName());
        // Compared with getSSID() rather than the literal, so any quoting that WifiInfo adds to
        // the name does not matter.
        assertEquals(wifi.getSSID(), page.getStringExtra("wifi_name"));
        assertTrue(AdPrefs.getLastWifiShowTime(app) > 0);
    }

    @Test
    public void receiverGoesOnOnlyWhenDueWithTheServerOpenAndAConnection() {
        // Nothing is stored in ad_prefs yet, so the default interval and server switch let this
        // first connection through; a mobile connection is named "mobile network" instead of an
        // SSID.
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("mobile network", receive());
        // The show just recorded blocks an immediate repeat under the default interval.
        assertNull(receive());
        // wifi_interval_time is in seconds: with 60, a last show 59 000 ms ago is too soon and one
        // 61 000 ms ago is late enough.
        app.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE).edit().putInt("wifi_interval_time", 60).commit();
        AdPrefs.setLastWifiShowTime(app, System.currentTimeMillis() - 59000);
        assertNull(receive());
        AdPrefs.setLastWifiShowTime(app, System.currentTimeMillis() - 61000);
        assertEquals("mobile network", receive());
        // Zeroing the last show time removes the interval as a block, so only the server switch
        // decides the next receive.
        AdPrefs.setLastWifiShowTime(app, 0);
        app.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE).edit().putBoolean("wifi_server_open", false).commit();
        assertNull(receive());
        app.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE).edit().putBoolean("wifi_server_open", true).commit();
        // A disconnected Wi-Fi network and, below, no active network at all both open nothing.
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertNull(receive());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(receive());
        // None of the blocked receives records a show, so the zeroed time stays zero.
        assertEquals(0, AdPrefs.getLastWifiShowTime(app));
    }

    @Test
    public void networkPageShowsTheNameTextAndSpeedAndCloses() {
        // The page needs only the wifi_name extra to fill its views.
        Intent intent = new Intent(app, WifiActivity.class).putExtra("wifi_name", "HomeNet");
        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class, intent).setup().get();
        // Runs whatever the page posts to the main looper before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(app.getString(R.string.wifi_text), ((TextView) activity.findViewById(R.id.tv_wifi_text)).getText().toString());
        // The speed value varies, so only its "/s" unit is checked.
        assertTrue(((TextView) activity.findViewById(R.id.tv_body)).getText().toString().endsWith("/s"));
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
        assertEquals(app.getResources().getColor(R.color.blue_bg), ((ColorDrawable) root.getBackground()).getColor());
        // The last child of the root is the close control, and clicking it finishes the page.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryComesFromTheNetworkElseTheLocale() {
        // An empty network country code falls back to the default locale's country.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("");
        assertEquals(Locale.getDefault().getCountry(), new LocationInfoBean(app).getCountry());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("br");
        assertEquals("br", new LocationInfoBean(app).getCountry());
    }
}
