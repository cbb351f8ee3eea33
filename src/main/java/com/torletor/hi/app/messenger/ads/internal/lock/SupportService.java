/*
 * Registers an ACTION_USER_PRESENT receiver when the service is created and removes it when it is
 * destroyed, so the popup only fires while the service lives.
 */
package com.torletor.hi.app.messenger.ads.internal.lock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torletor.hi.app.messenger.statistic.StatisticResultActivity;

/**
 * Sticky service, started by App and BootReceiver, that shows the usage popup after each unlock.
 */
public class SupportService extends Service {
    /**
     * Kept as a field so onDestroy unregisters the very instance that onCreate registered.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 48 is the "unlock" position.
            StatisticResultActivity.start(context, 48);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in code rather than in the manifest, so it only receives broadcasts while
        // this service exists.
        registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }
}
