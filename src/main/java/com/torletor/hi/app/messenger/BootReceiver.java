/*
 * Records in App.startMode whether the broadcast was BootActions.BOOT_ACTION (3) or any other
 * action (2), then starts SupportService in either case.
 */
package com.torletor.hi.app.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torletor.hi.app.messenger.ads.BootActions;
import com.torletor.hi.app.messenger.ads.internal.lock.SupportService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BootActions.BOOT_ACTION)) {
            App.startMode = 3;
        } else {
            App.startMode = 2;
        }
        context.startService(new Intent(context, SupportService.class));
    }
}
