/*
 * Tests the usage popup StatisticResultActivity, the SupportService that opens it on unlock, the
 * Chart view and the figures from UsageStatistics, all under Robolectric. TestApps installs,
 * launches and watches apps, storing the usage rows and the watched set that the code under test
 * reads. The popup is built with the position extra 48 and the main looper idled. Whether it stays
 * open depends on the last popup time in AdPrefs, the keyguard, and the static LockState.showing,
 * which the @After method resets. The chart and statistics tests share one fixture: 21 launches
 * spread over six used apps out of seven watched.
 */
package com.torletor.hi.app.messenger.statistic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.hi.app.messenger.R;
import com.torletor.hi.app.messenger.StatisticActivity;
import com.torletor.hi.app.messenger.TestApps;
import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.internal.lock.LockState;
import com.torletor.hi.app.messenger.ads.internal.lock.SupportService;
import com.torletor.hi.app.messenger.usage.AppUsage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticResultTest {
    private final Application app = TestApps.app();

    /**
     * LockState.showing is static and would outlive this test; clearing it keeps later popups from
     * being finished for a lock left over.
     */
    @After
    public void unlock() {
        LockState.showing = false;
    }

    /** Apps a to f launched 6 to 1 times, g installed but unused; all watched. */
    private static void sixUsedApps() {
        String[] pkgs = {"a.app", "b.app", "c.app", "d.app", "e.app", "f.app", "g.app"};
        TestApps.watch(pkgs);
        // g.app gets 6 - 6 = 0 launches; launch still stores its zero-time row, which is not
        // counted. So a to f give 6+5+4+3+2+1 = 21 launches, and 6 of the 7 watched apps are used.
        for (int i = 0; i < pkgs.length; i++) {
            TestApps.install(pkgs[i], "App " + pkgs[i].charAt(0));
            TestApps.launch(pkgs[i], 6 - i);
        }
    }

    private StatisticResultActivity popup() {
        // Position 48 is the value SupportService puts on the popup it opens.
        Intent intent = new Intent(app, StatisticResultActivity.class).putExtra("position", 48);
        StatisticResultActivity activity = Robolectric.buildActivity(StatisticResultActivity.class, intent).setup().get();
        // Runs the work the activity posts to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unlockOpensThePopupWhileTheStickySupportServiceRuns() {
        ServiceController<SupportService> service = Robolectric.buildService(SupportService.class).create();
        // A null intent, as a sticky restart may deliver, must still be handled and still ask for
        // START_STICKY.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        // Unlocking while the service runs opens the popup with position 48.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(StatisticResultActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(48, popup.getIntExtra("position", 0));
        // Once the service is destroyed, unlocking opens nothing, so its listening ends with it.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void popupListsTheUsedAppsUnderTheAdAndTheChart() {
        TestApps.install("a.app", "App a");
        TestApps.install("b.app", "App b");
        TestApps.watch("a.app", "b.app");
        TestApps.launch("a.app", 1);
        TestApps.launch("b.app", 2);
        StatisticResultActivity activity = popup();
        assertEquals("Usage statistics", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Showing the popup stamps the last popup time.
        assertTrue(AdPrefs.getLastPopupTime(app) > 0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Four rows: the ad at 0, the chart at 1, then one row per used app, here two.
        assertEquals(4, adapter.getItemCount());
        assertNotNull(adapter.createViewHolder(list, adapter.getItemViewType(0)).itemView.findViewById(R.id.ad_container));
        assertTrue(((ViewGroup) adapter.createViewHolder(list, adapter.getItemViewType(1)).itemView).getChildAt(0) instanceof Chart);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(2));
        // Row 2, the first app row, holds b.app with 2 launches against a.app's 1, so rows run
        // from most launches down. The zero-time row added by launch is not counted in the "2".
        adapter.bindViewHolder(row, 2);
        assertEquals("App b", ((TextView) row.itemView.findViewById(R.id.app_name)).getText().toString());
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.launch_count)).getText().toString());
    }

    @Test
    public void popupOnlyFinishesWhenShownLessThanTenSecondsAgoOrLocked() {
        // A last popup 9 s ago is within the 10 s gap, so the new popup finishes at once; 11 s ago
        // is outside it.
        AdPrefs.setLastPopupTime(app, System.currentTimeMillis() - 9000);
        assertTrue(popup().isFinishing());
        AdPrefs.setLastPopupTime(app, System.currentTimeMillis() - 11000);
        assertFalse(popup().isFinishing());
        // The popup that stayed open stamped a fresh time, so zeroing it leaves only the lock
        // checks to finish the next popups.
        AdPrefs.setLastPopupTime(app, 0);
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Restricted input mode on the keyguard counts as locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertTrue(popup().isFinishing());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        LockState.showing = true;
        assertTrue(popup().isFinishing());
        // Popups that finished at once recorded no time.
        assertEquals(0, AdPrefs.getLastPopupTime(app));
    }

    @Test
    public void upAndBackOpenTheMainScreenAndClose() {
        StatisticResultActivity activity = popup();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(StatisticActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The first popup stamped the time; without zeroing it, the second would finish on
        // creation before back is pressed.
        AdPrefs.setLastPopupTime(app, 0);
        activity = popup();
        activity.onBackPressed();
        assertEquals(StatisticActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chartDrawsASliceForEachOfTheFirstFiveAppsAndTheUseRate() {
        sixUsedApps();
        View row = LayoutInflater.from(app).inflate(R.layout.item_app_result_chart, null);
        Chart chart = (Chart) ((ViewGroup) row).getChildAt(0);
        // The chart is given a 200 x 200 size before it draws.
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // Six apps are used, but only the first five get an arc.
        assertEquals(5, shadowOf(canvas).getArcPaintHistoryCount());
        // a.app's slice is 6 of 21 launches: 6 * 360 / 21 ≈ 102.86 degrees.
        assertEquals(6 * 360f / 21, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01f);
        // The use rate is drawn as a whole number (6 of 7 apps is 85.7, drawn as 85), followed by
        // its label.
        assertEquals("85", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("Use Rate", shadowOf(canvas).getDrawnTextEvent(1).text);
    }

    @Test
    public void chartMadeInCodeDrawsAndRedrawsTheSameSeparators() {
        sixUsedApps();
        // Both code constructors are covered, with no layout involved.
        for (Chart chart : new Chart[] {new Chart(app), new Chart(app, null, 0)}) {
            chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 200, 200);
            int[] points = new int[2];
            for (int i = 0; i < 2; i++) {
                Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
                chart.draw(canvas);
                assertEquals(5, shadowOf(canvas).getArcPaintHistoryCount());
                // Path 3's point count is taken from two draws on fresh canvases; equal counts
                // show that a redraw does not add to it.
                points[i] = shadowOf(shadowOf(canvas).getDrawnPath(3)).getPoints().size();
            }
            assertEquals(points[0], points[1]);
        }
    }

    @Test
    public void statisticsCountOnlyUsedInstalledWatchedAppsMostLaunchesFirst() {
        sixUsedApps();
        // z.notwatched is installed and launched 9 times but is not in the watched set.
        TestApps.launch("z.notwatched", 9);
        TestApps.install("z.notwatched", "Not watched");
        // Watching replaces the whole set; y.notinstalled is watched and launched but never
        // installed.
        TestApps.watch("a.app", "b.app", "c.app", "d.app", "e.app", "f.app", "g.app", "y.notinstalled");
        TestApps.launch("y.notinstalled", 9);
        List<AppUsage> usages = UsageStatistics.getAppUsages(app);
        // Neither z.notwatched nor y.notinstalled is counted, leaving a to f.
        assertEquals(6, UsageStatistics.getAppCount(app));
        assertEquals("a.app", usages.get(0).getPackageName());
        assertEquals("f.app", usages.get(5).getPackageName());
        float[] angles = UsageStatistics.getSweepAngles(app);
        assertEquals(5, angles.length);
        // The total stays 21, so the launches of z and y are left out: b.app's 5 launches give 5 *
        // 360 / 21 ≈ 85.71 degrees.
        assertEquals(5 * 360f / 21, angles[1], 0.01f);
        // 6 used of the 7 installed watched apps: 600 / 7 = 85.7, truncated to 85; y.notinstalled
        // does not enter the base.
        assertEquals(85, UsageStatistics.getUseRate(app));
    }

    @Test
    public void statisticsFallBackToTheDefaultSet() {
        // With no watched set stored, the statistics use a default set that includes these two
        // packages.
        TestApps.install("com.whatsapp", "WhatsApp");
        TestApps.install("com.kakao.talk", "KakaoTalk");
        TestApps.launch("com.whatsapp", 1);
        assertEquals(1, UsageStatistics.getAppCount(app));
        // The one used app takes the whole 360 degrees, and 1 used of 2 installed gives a use rate
        // of 50.
        assertArrayEquals(new float[] {360f}, UsageStatistics.getSweepAngles(app), 0.01f);
        assertEquals(50, UsageStatistics.getUseRate(app));
    }
}
