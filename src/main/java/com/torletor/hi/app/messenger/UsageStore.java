/*
 * Keeps per-package launch counts and last-used times in one SQLite table in usage.db. save first
 * makes sure a row exists and then, for a nonzero time, adds one launch; get turns a row back into
 * an AppUsage; clear deletes every row. Each public method closes the helper when done, so every
 * call opens the database again and no connection outlives a call.
 */
package com.torletor.hi.app.messenger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torletor.hi.app.messenger.usage.AppUsage;

/**
 * Launch counts, one row per package.
 */
public class UsageStore extends SQLiteOpenHelper {

    public UsageStore(Context context) {
        super(context, "usage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name is the primary key, which is what lets INSERT OR IGNORE in save keep
        // exactly one row per package.
        db.execSQL("CREATE TABLE app_usage (package_name TEXT PRIMARY KEY,"
                + " launch_count INTEGER NOT NULL DEFAULT 0, last_used_time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A last-used time of 0 only makes sure the package has a row. Any other time counts one
     * launch at that time.
     */
    public void save(AppUsage appUsage) {
        SQLiteDatabase db = getWritableDatabase();
        // The new row starts with count 0 and time 0, so the UPDATE below always finds a row; for
        // an existing package this insert does nothing.
        db.execSQL("INSERT OR IGNORE INTO app_usage (package_name) VALUES (?)",
                new Object[] {appUsage.getPackageName()});
        if (appUsage.getLastUsedTime() != 0) {
            // Example: on a fresh row, saving time 1000 leaves count 1 and time 1000; a later save
            // with time 0 changes neither. A launch count carried inside the AppUsage is never
            // read, so each save adds at most one.
            db.execSQL("UPDATE app_usage SET launch_count = launch_count + 1, last_used_time = ?"
                    + " WHERE package_name = ?", new Object[] {appUsage.getLastUsedTime(), appUsage.getPackageName()});
        }
        close();
    }

    /**
     * The stored row, or null when the package has none.
     */
    public AppUsage get(String packageName) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT last_used_time, launch_count FROM app_usage WHERE package_name = ?",
                new String[] {packageName});
        AppUsage appUsage = null;
        if (cursor.moveToFirst()) {
            // Column 0 is last_used_time and column 1 is launch_count, following the order of the
            // SELECT list.
            appUsage = new AppUsage(packageName, cursor.getLong(0), cursor.getInt(1));
        }
        cursor.close();
        close();
        return appUsage;
    }

    public void clear() {
        getWritableDatabase().delete("app_usage", null, null);
        close();
    }
}
