/*
 * Robolectric checks of start-up and boot handling: the static App handles are filled, the
 * first-launch time survives a second onCreate, SupportService is started on every start, resumed
 * screens are tracked, and BootReceiver sets different start modes for boot and for other
 * broadcasts.
 */
package com.torletor.hi.app.messenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.internal.lock.SupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Cast to App so the tests can read its static fields and its tracker.
     */
    private final App app = (App) TestApps.app();

    private String nextStartedService() {
        // Takes the next started service off the shadow's queue, so successive calls check
        // successive starts.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void startFillsTheHandlesRecordsTheFirstLaunchOnceAndStartsTheSupportService() {
        assertSame(app, App.instance);
        assertSame(app, App.context);
        assertNotNull(App.channel);
        assertSame(app, App.appCtx.getBaseContext());
        assertEquals(SupportService.class.getName(), nextStartedService());
        long firstLaunch = AdPrefs.getFirstLaunchTime(app);
        assertTrue(firstLaunch > 0);
        // Moving the clock a minute ahead means an overwritten first-launch time would no longer
        // equal the stored one.
        SystemClock.setCurrentTimeMillis(firstLaunch + 60000);
        app.onCreate();
        assertEquals(firstLaunch, AdPrefs.getFirstLaunchTime(app));
        assertEquals(SupportService.class.getName(), nextStartedService());
    }

    @Test
    public void eachResumedScreenIsReportedToAnalytics() {
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The tracker's &cd field is expected to hold the simple class name that BaseActivity
        // reports on resume.
        assertEquals("AboutActivity", app.getTracker().get("&cd"));
    }

    @Test
    public void bootSetsStartModeThreeOtherBroadcastsTwoAndBothStartTheSupportService() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast sent through the system; the next check
        // calls the receiver directly instead.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, App.startMode);
        assertEquals(SupportService.class.getName(), nextStartedService());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(2, App.startMode);
        assertEquals(SupportService.class.getName(), nextStartedService());
    }
}
