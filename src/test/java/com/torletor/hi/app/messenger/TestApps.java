package com.torletor.hi.app.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.torletor.hi.app.messenger.usage.AppUsage;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The phone's side of the tests: installed apps, their launches and the watched set.
 */
public class TestApps {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with a label and a launcher activity named pkg + ".Main". */
    public static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** Stores a row for the package, as the service does for the watched set, then the launches. */
    public static void launch(String pkg, int times) {
        new UsageStore(app()).save(new AppUsage(pkg, 0));
        for (int i = 0; i < times; i++) {
            new UsageStore(app()).save(new AppUsage(pkg, System.currentTimeMillis()));
        }
    }

    public static void watch(String... pkgs) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("watching_pkg", new HashSet<>(Arrays.asList(pkgs))).apply();
    }
}
