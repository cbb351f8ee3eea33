/*
 * Runs in the background, polling the foreground app once a second and recording each switch to a
 * watched package through UsageStore. On each poll it also posts or cancels the ongoing
 * notification according to the "key_notification_state" preference. The foreground package comes
 * from UsageStatsManager on LOLLIPOP_MR1 and newer, and from the running-task list below that.
 * recordUsage is also called by StatisticActivity and by start intents with the
 * "action_record_app_usage" action; on first use it seeds the "watching_pkg" preference and the
 * store from messengerPackages.
 */
package com.torletor.hi.app.messenger;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.torletor.hi.app.messenger.usage.AppUsage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class StatisticService extends Service {
    /**
     * Default watched packages, used wherever the "watching_pkg" preference is unset; recordUsage
     * writes them into preferences on first use.
     */
    public static final Set<String> messengerPackages = new HashSet<>();
    private static final String TAG = StatisticService.class.getSimpleName();

    static {
        messengerPackages.add("com.facebook.katana");
        messengerPackages.add("com.facebook.orca");
        messengerPackages.add("sk.shortcut.messenger");
        messengerPackages.add("com.google.android.talk");
        messengerPackages.add("com.sec.chaton");
        messengerPackages.add("com.twitter.android");
        messengerPackages.add("com.anoac.litemess");
        messengerPackages.add("com.textfun.text.free.call");
        messengerPackages.add("com.skype.android.qik");
        messengerPackages.add("org.telegram.messenger");
        messengerPackages.add("com.facechat.android");
        messengerPackages.add("com.facebook.lite");
        messengerPackages.add("com.link.messages.sms");
        messengerPackages.add("com.google.android.apps.messaging");
        messengerPackages.add("caller.id.phone.number.block");
        messengerPackages.add("com.textmeinc.textme");
        messengerPackages.add("com.palringo.android");
        messengerPackages.add("com.appredeem.smugchat");
        messengerPackages.add("hoahong.facebook.messenger");
        messengerPackages.add("com.futurebits.instamessage.free");
        messengerPackages.add("com.auratechie.freemessengerfacebookguide");
        messengerPackages.add("com.whatsapp");
        messengerPackages.add("org.sampleauthor.android.messenger");
        messengerPackages.add("net.daum.android.air");
        messengerPackages.add("cordproject.cord");
        messengerPackages.add("com.minus.android");
        messengerPackages.add("kik.android");
        messengerPackages.add("com.sgiggle.production");
        messengerPackages.add("com.tencent.mm");
        messengerPackages.add("de.shapeservices.impluslite");
        messengerPackages.add("com.inbox.boro.lite");
        messengerPackages.add("com.icq.mobile.client");
        messengerPackages.add("com.rounds.android");
        messengerPackages.add("com.snapchat.android");
        messengerPackages.add("com.imo.android.imoim");
        messengerPackages.add("com.chopchat.mobile");
        messengerPackages.add("com.outfit7.tomsmessengerfree");
        messengerPackages.add("com.nimbuzz");
        messengerPackages.add("com.exampledev.messenger");
        messengerPackages.add("com.skype.raider");
        messengerPackages.add("com.yahoo.mobile.client.android.im");
        messengerPackages.add("com.bbm");
        messengerPackages.add("com.bsb.hike");
        messengerPackages.add("jp.naver.line.android");
        messengerPackages.add("com.viber.voip");
        messengerPackages.add("com.kakao.talk");
        messengerPackages.add("com.tenthbit.juliet");
        messengerPackages.add("ch.threema.app");
    }

    /**
     * Created in onCreate on the main thread's looper; the poll task reschedules itself on this
     * handler.
     */
    private Handler handler;
    // Polls the foreground app once a second and records each switch to a new one.
    private Runnable pollTask = new Runnable() {
        // Starts empty so that the first non-null foreground package is always recorded.
        private String lastPackage = "";

        @Override
        public void run() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StatisticService.this);
            // Defaults to on, so the notification shows until the preference is set to false; it
            // is checked on every poll, so a change takes effect within a second.
            if(prefs.getBoolean("key_notification_state", true)){
                StatisticActivity.showNotification(StatisticService.this);
            }else{
                StatisticActivity.cancelNotification(StatisticService.this);
            }
            String packageName = currentForegroundPackage();
            Log.e(TAG, "" + packageName);
            // Records only a change of foreground app: polls reading A, A, B record A once and
            // then B. A null result, for example when usage access is missing, records nothing and
            // leaves lastPackage as it was.
            if (packageName != null && !this.lastPackage.equals(packageName)) {
                StatisticService.recordUsage(StatisticService.this, new AppUsage(packageName, 0));
                this.lastPackage = packageName;
            }
            // Reschedules the same task one second later.
            handler.postDelayed(pollTask, 1000L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        // Starts the poll loop once per service instance; later start commands do not start
        // another loop.
        this.handler.post(this.pollTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles a recording request sent by intent; a null intent, as on a sticky restart, is
        // ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action_record_app_usage":
                    recordUsage(this, new AppUsage(intent.getStringExtra("extra_app_usage_pkg_name"), 0));
                    break;
            }
        }
        // The system restarts the service after killing it.
        return START_STICKY;
    }

    /**
     * Seeds the watched set on first use, then stamps the record with the current time and saves
     * it, but only if its package is watched; other packages are ignored.
     */
    public static void recordUsage(Context context, AppUsage appUsage) {
        Set<String> watchedPackages = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("watching_pkg", null);
        UsageStore store = new UsageStore(context);
        if (watchedPackages == null) {
            // First-time setup: stores messengerPackages as the watched set and saves a zero
            // record for each package.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putStringSet("watching_pkg", messengerPackages)
                    .apply();
            for (String packageName : messengerPackages) {
                store.save(new AppUsage(packageName, 0));
            }
            watchedPackages = messengerPackages;
        }
        if (watchedPackages.contains(appUsage.getPackageName())) {
            appUsage.setLastUsedTime(System.currentTimeMillis());
            store.save(appUsage);
        }
    }

    /**
     * Uses usage stats from LOLLIPOP_MR1 on and the running-task list below it.
     */
    private String currentForegroundPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getForegroundPackageFromUsageStats(this);
        }
        return getForegroundPackageFromTasks(this);
    }

    /**
     * True when some activity handles the usage-access settings intent; any failure of the query
     * reports false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessSettingsAvailable(Context ctx) {
        boolean available = false;
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            available = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    .size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    public static boolean hasUsageStatsPermission(Context ctx) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            // The usage-stats op exists from LOLLIPOP on; below it this method always reports false.
            granted = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return granted;
    }

    /**
     * Returns the package used most recently within the last ten seconds. Keying entries by
     * last-used time in a TreeMap makes lastKey the newest, so of times 100 and 250 the package at
     * 250 wins. When two entries share a time the later one in the list is kept, and an empty
     * query returns null.
     */
    private static String getForegroundPackageFromUsageStats(Context ctx) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        long milli = System.currentTimeMillis();
        List<UsageStats> listOfUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, milli - 10000, milli);
        if (listOfUsageStats != null) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : listOfUsageStats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                return mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        return null;
    }

    private static String getForegroundPackageFromTasks(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the most recent running task.
        return activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
    }
}
