/*
 * Robolectric checks of the statistics screen, StatisticService's recording paths and UsageStore.
 * Tests install fake apps and record launches through TestApps, then read rows straight from the
 * list adapter. The add dialog, the clear dialog, the usage-access prompt and the ongoing
 * notification are driven through their views, with the main looper advanced by hand wherever the
 * code posts delayed work.
 */
package com.torletor.hi.app.messenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;
import com.torletor.hi.app.messenger.usage.AppUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {
    /**
     * Package names used across the tests; VIBER is launched in the ordering test but never
     * installed, which shows that uninstalled packages are dropped.
     */
    static final String WHATSAPP = "com.whatsapp";
    static final String TELEGRAM = "org.telegram.messenger";
    static final String KAKAO = "com.kakao.talk";
    static final String VIBER = "com.viber.voip";

    private final Application app = TestApps.app();
    /**
     * Opened on the same application context, so it reads the same usage.db that the screen and
     * the service write.
     */
    private final UsageStore store = new UsageStore(app);
    /**
     * The default preferences hold watching_pkg, the set of watched packages.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static StatisticActivity start() {
        return Robolectric.buildActivity(StatisticActivity.class).setup().get();
    }

    private static ListView list(StatisticActivity activity) {
        return (ListView) activity.findViewById(R.id.app_usage_list);
    }

    /**
     * Asks the adapter for a fresh row view instead of reading a laid-out child, so rows are
     * checked whether or not they are on screen.
     */
    private static View row(StatisticActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    /**
     * Package-visible so NavigationTest can reuse it.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every message due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void setUsageAccess(int mode) {
        // Sets the android:get_usage_stats app-op for this app's uid; the tests switch it between
        // allowed and ignored.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void listShowsEachInstalledWatchedAppWithItsLaunches() {
        TestApps.install(WHATSAPP, "WhatsApp");
        // Two launches of the only listed app give a count of 2 and a 100% share.
        TestApps.launch(WHATSAPP, 2);
        View row = row(start(), 0);
        assertEquals("WhatsApp", text(row, R.id.app_name));
        assertEquals("2", text(row, R.id.launch_count));
        assertEquals("100%", text(row, R.id.launch_percent));
        // The time column is the stored last-used time formatted as yyyy-MM-dd HH:mm in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(store.get(WHATSAPP).getLastUsedTime())),
                text(row, R.id.launch_time));
    }

    @Test
    public void listOrdersByLaunchesRoundsSharesDownAndLeavesOutAppsNotInstalled() {
        TestApps.install(WHATSAPP, "WhatsApp");
        TestApps.install(TELEGRAM, "Telegram");
        TestApps.install(KAKAO, "KakaoTalk");
        TestApps.launch(WHATSAPP, 1);
        TestApps.launch(TELEGRAM, 2);
        // VIBER has the most launches but is not installed, so it gets no row and its 5 launches
        // stay out of the shares.
        TestApps.launch(VIBER, 5);
        StatisticActivity activity = start();
        assertEquals(3, list(activity).getAdapter().getCount());
        // Shares round down: 2 of 3 launches gives 66%, and 1 of 3 gives 33%.
        assertEquals("Telegram 66%", text(row(activity, 0), R.id.app_name) + " " + text(row(activity, 0), R.id.launch_percent));
        assertEquals("WhatsApp 33%", text(row(activity, 1), R.id.app_name) + " " + text(row(activity, 1), R.id.launch_percent));
        // The installed app with no launches still gets a row, placed last, with 0% and an empty
        // time.
        assertEquals("KakaoTalk 0%", text(row(activity, 2), R.id.app_name) + " " + text(row(activity, 2), R.id.launch_percent));
        assertEquals("", text(row(activity, 2), R.id.launch_time));
    }

    @Test
    public void listShowsZeroSharesWhenNothingWasLaunched() {
        TestApps.install(WHATSAPP, "WhatsApp");
        // With no launches at all, every share is 0% rather than the result of dividing by a zero
        // total.
        assertEquals("0%", text(row(start(), 0), R.id.launch_percent));
    }

    @Test
    public void listReloadsOnResume() {
        TestApps.install(WHATSAPP, "WhatsApp");
        // setup has already loaded the list, so the launch recorded afterwards can only appear if
        // onResume reloads it.
        ActivityController<StatisticActivity> controller = Robolectric.buildActivity(StatisticActivity.class).setup();
        TestApps.launch(WHATSAPP, 1);
        controller.pause().resume();
        assertEquals("1", text(row(controller.get(), 0), R.id.launch_count));
    }

    @Test
    public void firstRecordStoresTheDefaultSetThenCountsWatchedLaunchesOnly() {
        // The first record finds no stored set, saves the default messengerPackages set, and is
        // expected to register a zero row for each default package, which is why kik.android has a
        // row with count 0.
        StatisticService.recordUsage(app, new AppUsage(WHATSAPP, 0));
        // A package outside the watched set gets no row at all.
        StatisticService.recordUsage(app, new AppUsage("com.example.other", 0));
        assertEquals(StatisticService.messengerPackages, prefs.getStringSet("watching_pkg", null));
        assertEquals(0, store.get("kik.android").getLaunchCount());
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
        // The AppUsage passed in carries time 0, yet one launch and a positive time are expected,
        // so the time that is saved is not the one passed in.
        assertTrue(store.get(WHATSAPP).getLastUsedTime() > 0);
        assertNull(store.get("com.example.other"));
    }

    @Test
    public void serviceRecordsThePackageOfItsIntent() {
        // action_record_app_usage with the package in extra_app_usage_pkg_name is the intent form
        // of recordUsage.
        Intent intent = new Intent(app, StatisticService.class).setAction("action_record_app_usage")
                .putExtra("extra_app_usage_pkg_name", WHATSAPP);
        // create followed by startCommand delivers the intent once, which gives exactly one
        // launch.
        Robolectric.buildService(StatisticService.class, intent).create().startCommand(0, 1);
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
    }

    private void foreground(String pkg) {
        long now = System.currentTimeMillis();
        // Adds a daily usage-stats entry whose last use is now, which makes pkg the most recent
        // foreground package.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    @Test
    public void pollRecordsTheForegroundPackageWhenItChanges() {
        // Creating the service is expected to start its polling on the main looper.
        Robolectric.buildService(StatisticService.class).create();
        foreground(WHATSAPP);
        idle(1000);
        // Two polls that see the same foreground package still count only one launch, because only
        // a change is recorded.
        idle(1000);
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
        foreground(TELEGRAM);
        // Switching the foreground to another package is counted on the next poll.
        idle(1000);
        assertEquals(1, store.get(TELEGRAM).getLaunchCount());
    }

    @Test
    public void serviceKeepsTheOngoingNotificationThatOpensTheApp() {
        Robolectric.buildService(StatisticService.class).create();
        // The ongoing notification is read back by id 1002.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002);
        assertEquals(app.getString(R.string.notifi_start_messenger_title), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.notifi_start_messenger_content), shadowOf(notification).getContentText());
        assertEquals(R.mipmap.ic_launcher, notification.icon);
        // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification opens SplashActivity, which then forwards to the main screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void addDialogFiltersInstalledAppsAfterAPauseAndWatchesTheTickedOnes() {
        TestApps.install(WHATSAPP, "WhatsApp");
        TestApps.install("com.example.chat", "Example Chat");
        StatisticActivity activity = start();
        // Selecting the add item directly opens the dialog without inflating a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        ((EditText) dialog.findViewById(R.id.app_name)).setText("chat");
        // The filter runs after a delay: at 381 ms the grid is still empty, and at 382 ms after
        // the text change the one matching app appears.
        idle(381);
        assertEquals(0, grid.getAdapter().getCount());
        idle(1);
        // Exactly one installed app matches the search text.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        dialog.findViewById(R.id.add_action).performClick();
        assertTrue(prefs.getStringSet("watching_pkg", null).contains("com.example.chat"));
        // Two rows: the ticked app joins the installed app that was already watched by default.
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void addDialogKeepsTheTickedAppWhenTheSearchChanges() {
        TestApps.install("com.example.alpha", "Alpha");
        TestApps.install("com.example.beta", "Beta");
        start().onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        ((EditText) dialog.findViewById(R.id.app_name)).setText("alpha");
        idle(382);
        grid.getAdapter().getView(0, null, grid).performClick();
        ((EditText) dialog.findViewById(R.id.app_name)).setText("beta");
        idle(382);
        // The newly listed app shows no tick after the search changes, while the tick on the
        // earlier app is kept until the add action.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.check).getVisibility());
        dialog.findViewById(R.id.add_action).performClick();
        assertTrue(prefs.getStringSet("watching_pkg", null).contains("com.example.alpha"));
        // Only the app ticked before the search changed is added to the watched set.
        assertFalse(prefs.getStringSet("watching_pkg", null).contains("com.example.beta"));
    }

    @Test
    public void addDialogCancelChangesNothing() {
        TestApps.install("com.example.chat", "Example Chat");
        start().onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.app_name)).setText("chat");
        idle(382);
        GridView grid = (GridView) dialog.findViewById(R.id.app_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        // Cancel closes the dialog and leaves the watching_pkg key unstored, even though an app
        // was ticked.
        dialog.findViewById(R.id.cancel_action).performClick();
        assertFalse(dialog.isShowing());
        assertNull(prefs.getStringSet("watching_pkg", null));
    }

    /**
     * Clicks a button of the latest alert dialog, then runs whatever work that click posted for
     * the current looper time.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    public void clearAsksFirstThenEmptiesTheStoreAndForgetsTheWatchedSet() {
        // The package is put in the watched set first, so watching_pkg exists before the clear.
        TestApps.watch(WHATSAPP);
        TestApps.launch(WHATSAPP, 1);
        StatisticActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        // The negative button keeps both the stored row and the watched set.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(store.get(WHATSAPP));
        assertNotNull(prefs.getStringSet("watching_pkg", null));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        // The positive button empties the store and removes the watching_pkg key itself, since
        // reading it with a null default gives null.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(store.get(WHATSAPP));
        assertNull(prefs.getStringSet("watching_pkg", null));
    }

    @Test
    public void tapOpensTheAppAndRecordsItOnlyWithoutUsageAccess() {
        TestApps.install(WHATSAPP, "WhatsApp");
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        StatisticActivity activity = start();
        // With usage access ignored, the tap both opens the app and records the launch itself.
        list(activity).performItemClick(row(activity, 0), 0, 0);
        // The test expects WHATSAPP + ".Main" to be the launch activity of the installed fake app.
        assertEquals(WHATSAPP + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
        // Without a preloaded interstitial the app opens directly.
        AdCacheService.destroy(8);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        list(activity).performItemClick(row(activity, 0), 0, 0);
        assertEquals(WHATSAPP + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With access allowed the count stays at 1, because recording is then left to the
        // usage-stats poll.
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
    }

    @Test
    public void missingUsageAccessAsksForItAndEnableOpensItsSettings() {
        // Registers an activity for the usage-access settings intent, so the screen has something
        // to resolve and start.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        StatisticActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // alertTitle is the appcompat id of the dialog's title view.
        assertEquals("Permission Needed", text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A fresh screen shows the prompt again, since the first one was dismissed with the
        // negative button.
        activity = start();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storeKeepsZeroRowsCountsLaunchesAndClears() {
        assertNull(store.get(WHATSAPP));
        // A time of 0 only creates the row, so the count stays at 0.
        store.save(new AppUsage(WHATSAPP, 0));
        assertEquals(0, store.get(WHATSAPP).getLaunchCount());
        store.save(new AppUsage(WHATSAPP, 1000));
        // After time 1000 counts one launch, a further save with 0 leaves both the count and the
        // time unchanged.
        store.save(new AppUsage(WHATSAPP, 0));
        assertEquals(1, store.get(WHATSAPP).getLaunchCount());
        assertEquals(1000, store.get(WHATSAPP).getLastUsedTime());
        // The three-argument AppUsage carries 7 launches, but save only ever adds one, so the
        // stored count is 1.
        store.save(new AppUsage(TELEGRAM, 2000, 7));
        assertEquals(1, store.get(TELEGRAM).getLaunchCount());
        // clear deletes every row, so both packages read back as null.
        store.clear();
        assertNull(store.get(WHATSAPP));
        assertNull(store.get(TELEGRAM));
    }
}
