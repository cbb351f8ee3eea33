/*
 * Shows a four-column grid of web pages built from three parallel arrays of names, icon resources
 * and URLs, and a tap opens FreeAppActivity with that entry's URL. Before opening, it tries to
 * show the full-screen ad with key 8. If that ad is shown, the page opens only after the ad
 * closes, and the ad is then reloaded for the next tap. A bottom banner with key 36 is preloaded
 * in onCreate, shown in onResume and destroyed in onDestroy.
 */
package com.torletor.hi.app.messenger;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.hi.app.messenger.ads.internal.loader.callback.AdEventCallbacks;
import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;

public class FreeAppNavigationActivity extends BaseActivity {

    /**
     * Entry i of appNames, appIcons and appUrls describes the same item, so all three arrays must
     * keep the same order. getCount uses this array's length, so the other two must be at least as
     * long; each now holds 48 entries.
     */
    public static final String[] appNames = new String[] {
        "Facebook",
        "Twitter",
        "Instagram",
        "Snapchat",
        "Dailymotion",
        "VK",
        "Pinterest",
        "Outlook",
        "Gmail",
        "Quora",
        "Yahoo Messenger",
        "Aol",
        "Yandex mail",
        "Vine",
        "Badoo",
        "Flickr",
        "9gag",
        "Google+",
        "Zoosk",
        "Vimeo",
        "Linkedin",
        "Flipboard",
        "Topface",
        "My space",
        "Mocospace",
        "Tumblr",
        "Reddit",
        "Mail.ru",
        "Plenty of fish",
        "Buzzfeed",
        "Weheartit",
        "Yelp",
        "Soundcloud",
        "Fandango",
        "Cyworld",
        "Digg",
        "Classmates",
        "Matchandtalk",
        "Meetme",
        "Last.fm",
        "Twoo",
        "Box",
        "Ok",
        "Wayn",
        "Slack",
        "Netflix",
        "Medium",
        "Meetup"
    };
    /**
     * Icon for the name at the same index in appNames; an entry out of step shows the wrong logo.
     */
    public static final int[] appIcons = new int[] {
        R.mipmap.fp_facebook,
        R.mipmap.fp_twitter,
        R.mipmap.fp_instagram,
        R.mipmap.fp_snapchat,
        R.mipmap.fp_dailymotion,
        R.mipmap.fp_vk,
        R.mipmap.fp_pinterest,
        R.mipmap.fp_outlook,
        R.mipmap.fp_google_mail,
        R.mipmap.fp_quora,
        R.mipmap.fp_yahoo,
        R.mipmap.fp_aol,
        R.mipmap.fp_yandex,
        R.mipmap.fp_vine,
        R.mipmap.fp_badoo,
        R.mipmap.fp_flickr,
        R.mipmap.fp_9gag,
        R.mipmap.fp_google_plus,
        R.mipmap.fp_zoosk,
        R.mipmap.fp_vimeo,
        R.mipmap.fp_linkedin,
        R.mipmap.fp_flipboard,
        R.mipmap.fp_topface,
        R.mipmap.fp_myspace,
        R.mipmap.fp_mocospace,
        R.mipmap.fp_tumblr,
        R.mipmap.fp_reddit,
        R.mipmap.fp_mailru,
        R.mipmap.fp_aaeaaq,
        R.mipmap.fp_buzzfeed,
        R.mipmap.fp_weheartit,
        R.mipmap.fp_yelp,
        R.mipmap.fp_sound_cloud,
        R.mipmap.fp_fandango,
        R.mipmap.fp_cyworld,
        R.mipmap.fp_digg,
        R.mipmap.fp_classmates_media,
        R.mipmap.fp_136e5a,
        R.mipmap.fp_oyybaf,
        R.mipmap.fp_lastfm,
        R.mipmap.fp_pyybafil,
        R.mipmap.fp_boxlogo,
        R.mipmap.fp_q4ybaf,
        R.mipmap.fp_33890,
        R.mipmap.fp_slack,
        R.mipmap.fp_netflix,
        R.mipmap.fp_medium,
        R.mipmap.fp_meetup
    };
    /**
     * URL opened for the name at the same index; both http and https entries stay inside
     * FreeAppActivity's WebView.
     */
    public static final String[] appUrls = new String[] {
        "https://www.facebook.com/",
        "https://twitter.com/login",
        "https://www.instagram.com/?hl=en",
        "https://accounts.snapchat.com/accounts/login",
        "http://www.dailymotion.com",
        "https://vk.com/",
        "https://in.pinterest.com/",
        "https://outlook.live.com/owa/",
        "https://mail.google.com/mail/u/0/",
        "https://www.quora.com/",
        "https://messenger.yahoo.com/",
        "http://www.aol.in/",
        "https://mail.yandex.com/",
        "https://vine.co/",
        "https://badoo.com/",
        "https://www.flickr.com/",
        "http://9gag.com/",
        "https://plus.google.com/",
        "https://www.zoosk.com/",
        "https://vimeo.com/",
        "https://in.linkedin.com/",
        "https://flipboard.com/",
        "https://topface.com/",
        "https://myspace.com/signin",
        "http://www.mocospace.com/",
        "https://www.tumblr.com/",
        "https://www.reddit.com/",
        "https://mail.ru/",
        "http://www.pof.com/",
        "https://www.buzzfeed.com/?country=in",
        "http://weheartit.com/",
        "https://www.yelp.com/sf",
        "https://soundcloud.com/",
        "http://www.fandango.com/",
        "http://www.cyworld.com/cymain/?f=cymain",
        "http://digg.com/",
        "http://www.classmates.com/",
        "https://www.matchandtalk.com/en/",
        "https://www.meetme.com/",
        "https://www.last.fm/",
        "https://www.twoo.com/",
        "https://www.box.com/home",
        "https://ok.ru/",
        "http://www2.wayn.com/",
        "https://slack.com/",
        "https://www.netflix.com/in/",
        "https://medium.com/",
        "https://www.meetup.com/"
    };
    /**
     * Banner holder created in code in onCreate and filled by AdCacheService.show in onResume.
     */
    private FrameLayout adContainer;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ads start loading before the layout is built: key 8 is the full-screen ad used on
        // taps, and key 36 is the bottom banner.
        AdCacheService.preload(8);
        AdCacheService.preload(36);
        // Inflated without a parent, so its root layout attributes are dropped and the wrapper
        // FrameLayout gives it default params when it is added as the first child, beneath the
        // banner.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_free_app_navigation, null);
        // The wrapper lets the banner container overlay the inflated screen without being part of
        // that layout.
        FrameLayout layout = new FrameLayout(getApplicationContext());
        layout.addView(view);
        adContainer = new FrameLayout(getApplicationContext());
        // Full width, wrapped height. Bottom gravity pins the banner to the foot of the screen.
        FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainerParams.gravity = Gravity.BOTTOM;
        // Added after the grid and tabs, so the banner draws on top of them.
        layout.addView(adContainer, adContainerParams);
        setContentView(layout);
        // These calls look views up in the content view, so they must run after setContentView.
        StatisticActivity.highlightTab(this, findViewById(R.id.free_app));
        StatisticActivity.setupNavigationTabs(this);
        GridView mGridView = findViewById(R.id.web_app_grid);
        // With 4 columns, the 48 entries fill 12 rows.
        mGridView.setNumColumns(4);
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return FreeAppNavigationActivity.appNames.length;
            }

            @Override
            public Object getItem(int position) {
                return FreeAppNavigationActivity.appNames[position];
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids run from 0 to 47 and stay stable as long
                // as the arrays keep their order.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so a new view is inflated only when none is offered. Every
                // field and the click listener are set again below, so a reused view never keeps
                // an older position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_watched_app, parent, false);
                }
                ImageView logo = convertView.findViewById(R.id.logo);
                TextView label = convertView.findViewById(R.id.app_name);
                logo.setImageResource(FreeAppNavigationActivity.appIcons[position]);
                label.setText(FreeAppNavigationActivity.appNames[position]);
                // Captured for the ad callback, which runs later and needs a context to start the
                // activity.
                final View view = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the page directly when no full-screen ad is shown, otherwise after the ad
                        if (!AdCacheService.showInterstitial(8, FreeAppNavigationActivity.this.getApplicationContext(), new AdEventCallbacks.ActionCallback() {
                            @Override
                            public void onClosed() {
                                // After the ad closes, the page opens; the used ad is then
                                // destroyed and key 8 is preloaded again, so the next tap can show
                                // a fresh one.
                                FreeAppActivity.launch(view.getContext(), FreeAppNavigationActivity.appUrls[position], FreeAppNavigationActivity.appNames[position], FreeAppNavigationActivity.appIcons[position]);
                                AdCacheService.destroy(8);
                                AdCacheService.preload(8);
                            }
                        })) {
                            // Reached when showInterstitial returns false, and the page opens at
                            // once. For example, tapping position 2 passes appUrls[2], appNames[2]
                            // and appIcons[2].
                            FreeAppActivity.launch(v.getContext(), FreeAppNavigationActivity.appUrls[position], FreeAppNavigationActivity.appNames[position], FreeAppNavigationActivity.appIcons[position]);
                        }
                    }
                });
                return convertView;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is shown again when the user returns from a page.
        AdCacheService.show(36, adContainer);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner ad before the activity is torn down.
        AdCacheService.destroy(36);
        super.onDestroy();
    }
}
