/*
 * Sets up process-wide state when the application starts: onCreate initialises the ad modules,
 * publishes the instance and context in static fields, builds the shared AppCtx, configures the
 * Umeng, Facebook and Google Analytics libraries, and finally starts SupportService. The Google
 * Analytics tracker is created lazily under the instance lock and reused by trackScreen, and
 * BootReceiver writes the static startMode.
 */
package com.torletor.hi.app.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.AppCtx;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.external.setup.AdsInitializer;
import com.torletor.hi.app.messenger.ads.external.setup.AdsRegistrar;
import com.torletor.hi.app.messenger.ads.external.setup.AnalyticsConfig;
import com.torletor.hi.app.messenger.ads.internal.lock.SupportService;
import com.torletor.hi.app.messenger.statistic.StatisticApplication;
import com.umeng.analytics.MobclickAgent;

public class App extends StatisticApplication {

    public static int startMode = 0;
    public static Context context;
    public static App instance;
    public static String channel;
    public static AppCtx appCtx;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AdsInitializer.init();
        instance = this;
        context = this;
        // Assigned before the Facebook SDK calls below, which take appCtx as their context.
        appCtx = AppCtx.newInstance(getApplicationContext(), AdPrefs.getAppCtxKey(getApplicationContext()));
        channel = AdPrefs.getChannel(getApplicationContext());
        // initMobclick reads the static context, so it must run after context is assigned above.
        initMobclick();
        FacebookSdk.sdkInitialize(appCtx);
        AppEventsLogger.activateApp(appCtx);
        AdsRegistrar.register(this);
        // Builds the tracker only if analytics is enabled at this moment; otherwise tracker stays
        // null and a later getTracker call tries again.
        getTracker();
        AdPrefs.setActive(context, false);
        AnalyticsConfig.refresh(context);
        // Record the first launch time once
        if (AdPrefs.getFirstLaunchTime(context) == 0) {
            // A stored 0 means no time was saved yet, so later launches keep the first timestamp.
            AdPrefs.setFirstLaunchTime(context, System.currentTimeMillis());
        }
        startService(new Intent(this, SupportService.class));
    }

    private void initMobclick() {
        // If the analytics classes are missing, the first call throws NoClassDefFoundError;
        // catching it lets onCreate continue, though the remaining calls in the block are skipped.
        try {
            MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setDebugMode(false);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        if (tracker == null && AnalyticsConfig.isEnabled()) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // The period is in seconds, so queued hits are sent every 30 minutes (1800 / 60).
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-XXXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
        }
        return tracker;
    }

    public synchronized void trackScreen(String screenName) {

        Tracker t = getTracker();
        if (t != null) {
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
