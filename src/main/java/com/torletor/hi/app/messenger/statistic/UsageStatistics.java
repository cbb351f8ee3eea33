/*
 * Reads the watched package set from default preferences, keeps only the installed packages, and
 * looks each one up in UsageStore to build a list sorted by launches. The app count, pie angles
 * and use rate are all taken from that list. Each public method rebuilds the list from scratch,
 * and the store is opened and closed once for every package.
 */
package com.torletor.hi.app.messenger.statistic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.torletor.hi.app.messenger.StatisticService;
import com.torletor.hi.app.messenger.UsageStore;
import com.torletor.hi.app.messenger.usage.AppUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Figures of the usage popup, over the watched packages that are installed.
 */
public class UsageStatistics {

    /**
     * The watched, installed packages with at least one launch, most launches first.
     */
    public static List<AppUsage> getAppUsages(Context context) {
        return getAppUsages(context, getInstalledWatchedPackages(context));
    }

    private static List<AppUsage> getAppUsages(Context context, List<String> installedWatchedPackages) {
        UsageStore store = new UsageStore(context);
        List<AppUsage> appUsages = new ArrayList<>();
        for (String pkg : installedWatchedPackages) {
            AppUsage usage = store.get(pkg);
            // A null row means the package was never saved, and a zero count means it was only
            // registered, so both cases are left out.
            if (usage != null && usage.getLaunchCount() > 0) {
                appUsages.add(usage);
            }
        }
        Collections.sort(appUsages, new Comparator<AppUsage>() {
            @Override
            public int compare(AppUsage left, AppUsage right) {
                // Subtracting gives descending order. Both counts are non-negative ints, so the
                // difference cannot overflow. Collections.sort is stable, so ties keep the order
                // of the watched set.
                return right.getLaunchCount() - left.getLaunchCount();
            }
        });
        return appUsages;
    }

    public static int getAppCount(Context context) {
        return getAppUsages(context).size();
    }

    /**
     * The share of all launches of the first five apps, in degrees.
     */
    public static float[] getSweepAngles(Context context) {
        List<AppUsage> appUsages = getAppUsages(context);
        int total = 0;
        for (AppUsage usage : appUsages) {
            total += usage.getLaunchCount();
        }
        // There are at most five slices. With an empty list the array is empty and the loop never
        // divides, so a total of 0 is never used as a divisor.
        float[] angles = new float[Math.min(5, appUsages.size())];
        for (int i = 0; i < angles.length; i++) {
            // The total covers every app, not just the first five. Example: counts 2 and 1 give a
            // total of 3, so the angles are 240 and 120; with six apps the five slices sum to less
            // than 360.
            angles[i] = appUsages.get(i).getLaunchCount() * 360f / total;
        }
        return angles;
    }

    /**
     * The percentage, rounded down, of the watched, installed packages that were launched.
     */
    public static int getUseRate(Context context) {
        List<String> installed = getInstalledWatchedPackages(context);
        // The empty check prevents division by zero. Integer math rounds down: 2 launched out of 3
        // installed gives 200 / 3 = 66.
        return installed.isEmpty() ? 0 : getAppUsages(context, installed).size() * 100 / installed.size();
    }

    private static List<String> getInstalledWatchedPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<String> installed = new ArrayList<>();
        for (String pkg : PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("watching_pkg", StatisticService.messengerPackages)) {
            try {
                // Only whether the lookup succeeds matters: packages that are not installed throw
                // NameNotFoundException and are skipped.
                packageManager.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }
}
