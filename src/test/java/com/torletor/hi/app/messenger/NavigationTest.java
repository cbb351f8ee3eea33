/*
 * Robolectric checks of navigation: the launcher path through SplashActivity, the three tabs, the
 * site grid and the web page it opens, and the notification switch on the settings screen. The
 * idle and text helpers are shared with StatisticActivityTest.
 */
package com.torletor.hi.app.messenger;

import static com.torletor.hi.app.messenger.StatisticActivityTest.idle;
import static com.torletor.hi.app.messenger.StatisticActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Application app = TestApps.app();

    /**
     * setup runs create, start and resume, so views are bound and onResume has run before the test
     * reads anything.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void launcherOpensTheMainScreenAndFinishes() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Built with the real launch intent so the splash screen receives exactly what a launcher
        // would send.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(StatisticActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // isFinishing confirms that the splash screen closed itself after starting the main
        // screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tabsHighlightTheCurrentScreenAndOpenTheOthers() {
        // screens and tabs are parallel arrays, so index i pairs each screen with its own tab id.
        Class<?>[] screens = {StatisticActivity.class, FreeAppNavigationActivity.class, AboutActivity.class};
        int[] tabs = {R.id.statistic, R.id.free_app, R.id.settings};
        for (int i = 0; i < 3; i++) {
            Activity activity = start(screens[i].asSubclass(Activity.class));
            for (int j = 0; j < 3; j++) {
                int color = ((TextView) activity.findViewById(tabs[j])).getCurrentTextColor();
                // The expected value is i != j: every tab except the current one must have the
                // grey color, and the current tab must not.
                assertEquals(screens[i].getSimpleName() + " tab " + j, i != j, color == Color.parseColor("#A2A2A2"));
            }
            activity.findViewById(tabs[i]).performClick();
            // Tapping the tab of the current screen starts nothing and keeps the screen open.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            // (i + 1) % 3 wraps around, so for i = 2 the settings screen opens the statistics
            // screen; opening another screen also finishes the current one.
            activity.findViewById(tabs[(i + 1) % 3]).performClick();
            assertEquals(screens[(i + 1) % 3].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void gridShowsTheSitesInFourColumnsAndATapOpensTheSite() {
        FreeAppNavigationActivity activity = start(FreeAppNavigationActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.web_app_grid);
        assertEquals(4, grid.getNumColumns());
        // 48 cells, matching the 48 icon names checked in the next test.
        assertEquals(48, grid.getAdapter().getCount());
        // Position 5 is the sixth site; its name and URL are checked against the intent started by
        // the tap.
        View cell = grid.getAdapter().getView(5, null, grid);
        assertEquals("VK", text(cell, R.id.app_name));
        cell.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeAppActivity.class.getName(), page.getComponent().getClassName());
        // The URL travels to FreeAppActivity as the extra_url string extra.
        assertEquals("https://vk.com/", page.getStringExtra("extra_url"));
        // Without a preloaded interstitial the site opens directly.
        AdCacheService.destroy(8);
        cell.performClick();
        // After AdCacheService.destroy(8), the second tap must still start the page with the same
        // URL.
        assertEquals("https://vk.com/", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));
    }

    @Test
    public void eachCellShowsTheIconOfItsName() {
        // Indexed by grid position; each entry is compared with the fp_ prefix added.
        String[] icons = {"facebook", "twitter", "instagram", "snapchat", "dailymotion", "vk", "pinterest",
                "outlook", "google_mail", "quora", "yahoo", "aol", "yandex", "vine", "badoo", "flickr", "9gag",
                "google_plus", "zoosk", "vimeo", "linkedin", "flipboard", "topface", "myspace", "mocospace",
                "tumblr", "reddit", "mailru", "aaeaaq", "buzzfeed", "weheartit", "yelp", "sound_cloud", "fandango",
                "cyworld", "digg", "classmates_media", "136e5a", "oyybaf", "lastfm", "pyybafil", "boxlogo", "q4ybaf",
                "33890", "slack", "netflix", "medium", "meetup"};
        GridView grid = (GridView) start(FreeAppNavigationActivity.class).findViewById(R.id.web_app_grid);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 48; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // getCreatedFromResId recovers the resource id the cell's drawable was loaded from.
            int icon = shadowOf(((ImageView) cell.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId();
            // The cell's name is the assertion message, so a failure names the cell whose icon is
            // wrong.
            assertEquals(text(cell, R.id.app_name), "fp_" + icons[i], app.getResources().getResourceEntryName(icon));
            seen.add(icon);
        }
        // 48 distinct ids show that no two cells share an icon.
        assertEquals(48, seen.size());
    }

    @Test
    public void webPageLoadsTheUrlKeepsWebLinksAndReportsErrors() {
        Intent intent = new Intent(app, FreeAppActivity.class).putExtra("extra_url", "https://vk.com/");
        FreeAppActivity activity = Robolectric.buildActivity(FreeAppActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_app);
        // The page loads its extra_url as soon as it is created.
        assertEquals("https://vk.com/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true for an http link means the client handles it by loading it into the same
        // WebView, as the check of the last loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://9gag.com/"));
        assertEquals("http://9gag.com/", shadowOf(web).getLastLoadedUrl());
        // A non-web scheme returns false, which leaves the link to the system.
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:someone@example.com"));
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://9gag.com/");
        // A host-lookup failure is expected to show this toast text.
        assertEquals("Failed to open web page", ShadowToast.getTextOfLatestToast());
        // The home item in the action bar finishes the page.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationSwitchTurnsTheOngoingNotificationOffAndOn() {
        // The service is created before the switch is toggled, since the test expects it to react
        // to the preference change and remove or restore notification 1002.
        Robolectric.buildService(StatisticService.class).create();
        Switch notification = (Switch) start(AboutActivity.class).findViewById(R.id.notification);
        // Checked at first because the preference is missing and defaults to true.
        assertTrue(notification.isChecked());
        notification.performClick();
        // Advancing the main looper by a second lets any work posted by the change run before the
        // check.
        idle(1000);
        // 1002 is the id the ongoing notification is posted under, the same id the
        // StatisticActivityTest notification check reads.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002));
        notification.performClick();
        idle(1000);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002));
    }
}
