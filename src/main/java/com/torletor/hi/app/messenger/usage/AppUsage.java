/*
 * Mutable record of one app's package name, last-used time and launch count; the result list uses
 * the package name for PackageManager lookups and displays the count.
 */
package com.torletor.hi.app.messenger.usage;

public class AppUsage {
    private String packageName;
    private long   lastUsedTime;
    private int    launchCount;

    /**
     * Starts the launch count at 0.
     */
    public AppUsage(String packageName, long lastUsedTime) {
        this(packageName, lastUsedTime, 0);
    }

    public AppUsage(String pkgName, long time, int launchCount) {
        this.packageName = pkgName;
        this.lastUsedTime = time;
        this.launchCount = launchCount;
    }

    /**
     * Leaves the package name null and both numbers 0 until the setters fill them.
     */
    public AppUsage() {}

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
}
