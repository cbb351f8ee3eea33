/*
 * Shows how often each watched app has been launched, as a list sorted by launch count with each
 * app's share of the total and its last-used time. From this list the user can launch an app, add
 * apps to the watched set or clear all records. The watched set is kept in default shared
 * preferences under "watching_pkg" and falls back to StatisticService.messengerPackages when that
 * key is absent; per-package counts come from UsageStore. refreshUsageData rebuilds appUsageList
 * and totalLaunchCount from both on every resume and after each add or clear, and AppUsageAdapter
 * with AppUsageViewHolder renders the rows. Static helpers post or cancel the ongoing notification
 * and wire and highlight the bottom tab bar, so other screens can use them too.
 */
package com.torletor.hi.app.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.hi.app.messenger.ads.AdGate;
import com.torletor.hi.app.messenger.ads.internal.loader.callback.AdEventCallbacks;
import com.torletor.hi.app.messenger.ads.internal.lock.manager.LockScreenAdManager;
import com.torletor.hi.app.messenger.ads.internal.otherapp.OtherAppAdManager;
import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;
import com.torletor.hi.app.messenger.usage.AppUsage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatisticActivity extends BaseActivity {


    private static final String LOG_TAG = StatisticActivity.class.getSimpleName();
    /**
     * Replaced by a new list on each refreshUsageData; the adapter reads this field on every call,
     * so it sees the replacement once notifyDataSetChanged runs.
     */
    ArrayList<AppUsage> appUsageList = new ArrayList<>();
    /**
     * Formats a row's last-used time with the pattern yyyy-MM-dd HH:mm in the default locale and
     * time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private AppUsageAdapter usageAdapter;
    /**
     * Sum of the launch counts of the listed rows only, used as the divisor for each row's
     * percentage; reset to zero on every refresh.
     */
    private int totalLaunchCount;
    /**
     * Latest text of the add-app search box, set before each delayed search is posted, so the
     * search always reads a value that has been assigned.
     */
    private String searchKeyword;
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        // Called on each create; a running service only receives another start command, so its
        // poll loop is not started twice.
        startService(new Intent(this, StatisticService.class));
        setContentView(R.layout.activity_main);
        // Must run before onResume calls refreshUsageData, which calls notifyDataSetChanged on the
        // usageAdapter created here.
        setupUsageList();
        checkUsageAccessPermission();
        // Preloads the ad with id 8, the same id that a list tap shows and that onDestroy
        // releases.
        AdCacheService.preload(8);
        OtherAppAdManager otherAppAdManager = OtherAppAdManager.getInstance(this);

        if (OtherAppAdManager.shouldShow(this)) {
            otherAppAdManager.init(this);
            otherAppAdManager.load();
        }


        // Colors the tab bar and sets its icons, with the statistic tab marked active.
        highlightTab(this, findViewById(R.id.statistic));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistic_activity, menu);
        return true;
    }

    /**
     * Builds an ongoing notification with a timestamp of 0 whose tap opens SplashActivity, and
     * posts it under id 1002. The service's poll task calls this once a second while the
     * preference is on, so each call replaces the notification with the same id rather than adding
     * another.
     */
    static public void showNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setWhen(0);
        builder.setContentTitle(context.getString(R.string.notifi_start_messenger_title));
        builder.setContentText(context.getString(R.string.notifi_start_messenger_content));
        builder.setContentIntent(PendingIntent.getActivity(
                context,
                1003,
                new Intent(context, SplashActivity.class),
                PendingIntent.FLAG_ONE_SHOT
        ));
        // The cast requires the launcher icon to resolve to a bitmap drawable; any other drawable
        // type throws ClassCastException here.
        Bitmap appIcon = ((BitmapDrawable) context.getResources()
                .getDrawable(R.mipmap.ic_launcher))
                .getBitmap();
        builder.setLargeIcon(appIcon);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1002, notification);
    }

    /**
     * Removes the notification posted by showNotification through the shared id 1002; does nothing
     * when none is shown.
     */
    static public void cancelNotification(Context context) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1002);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                showAddAppDialog();
                break;
            case R.id.clear:
                new AlertDialog.Builder(StatisticActivity.this)
                        .setTitle("Clear all records")
                        .setMessage("All data removed cannot be recovery. \nStill clear ?")
                        .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Deletes every stored usage record and then the watched-package
                                // preference, so the following refresh falls back to
                                // messengerPackages.
                                new UsageStore(StatisticActivity.this).clear();
                                PreferenceManager.getDefaultSharedPreferences(StatisticActivity.this)
                                        .edit()
                                        .remove("watching_pkg")
                                        .apply();
                                refreshUsageData();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
            default:
                break;
        }
        // Returns the superclass result even for handled items, so the base handler also sees
        // every menu event.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a dialog that lists installed apps filtered by a search box; ticking apps and pressing
     * add merges their package names into the watched set.
     */
    private void showAddAppDialog() {
        // selected holds the ticked package names, so a new search neither moves nor changes them.
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        // Apps whose label matches searchKeyword; empty until the first search runs, so the grid
        // starts hidden.
        final List<ApplicationInfo> filtered = new ArrayList<>();
        final List<String> selected = new ArrayList<>();
        final Dialog dialog = new Dialog(this);

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_add_watched_app, null, false);
        dialog.setContentView(contentView);

        final EditText text = contentView.findViewById(R.id.app_name);
        final GridView grid = contentView.findViewById(R.id.app_grid);
        contentView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.add_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the stored set, because Android does not allow modifying the set returned
                // by getStringSet, and uses messengerPackages when nothing is stored yet. Because
                // the merge is into a set, a selected app that is already watched is not added
                // twice.
                Set<String> watchedPkgs = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(v.getContext())
                        .getStringSet("watching_pkg", StatisticService.messengerPackages));
                watchedPkgs.addAll(selected);
                PreferenceManager.getDefaultSharedPreferences(v.getContext())
                        .edit()
                        .putStringSet("watching_pkg", watchedPkgs)
                        .apply();
                dialog.dismiss();
                // Rebuilds the list so the newly watched apps appear at once.
                refreshUsageData();
            }
        });
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Sets grid visibility as a side effect of each count query, hiding the grid when
                // no app matches.
                if (filtered.size() == 0) {
                    grid.setVisibility(View.GONE);
                } else {
                    grid.setVisibility(View.VISIBLE);
                }
                return filtered.size();
            }

            @Override
            public Object getItem(int position) {
                return filtered.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled cell is fully rebound below, including its tick and click listener,
                // so it never keeps another app's state.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_watched_app, parent, false);
                }
                final ImageView logo = convertView.findViewById(R.id.logo);
                TextView appName = convertView.findViewById(R.id.app_name);
                final ImageView check = convertView.findViewById(R.id.check);
                final ApplicationInfo applicationInfo = filtered.get(position);
                logo.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
                appName.setText(packageManager.getApplicationLabel(applicationInfo));
                // The tick is restored from selected rather than from the view, because scrolling
                // reuses cells.
                check.setVisibility(selected.contains(applicationInfo.packageName) ? View.VISIBLE : View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the tick, then adds or removes the package to match it; an add
                        // only follows an unticked cell, and the tick comes from selected, so
                        // selected gains no duplicates.
                        check.setVisibility(check.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        if (check.getVisibility() == View.VISIBLE) {
                            selected.add(applicationInfo.packageName);
                        } else {
                            selected.remove(applicationInfo.packageName);
                        }
                    }
                });
                return convertView;
            }
        };

        // Case-insensitive substring match of each app label against searchKeyword; an empty
        // keyword matches every installed app. For example, "me" keeps labels such as "Messages"
        // and "Home".
        final Runnable performSearch = new Runnable() {
            @Override
            public void run() {
                filtered.clear();
                for (ApplicationInfo app : installedApplications) {
                    if (packageManager.getApplicationLabel(app).toString().toLowerCase().contains(searchKeyword.toLowerCase())) {
                        filtered.add(app);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKeyword = s.toString();
                // Debounces typing: each edit cancels the pending search and reschedules it 382 ms
                // later, so typing "a", "ab", "abc" quickly runs a single search for "abc".
                text.removeCallbacks(performSearch);
                text.postDelayed(performSearch, 382);
            }
        });
        grid.setAdapter(adapter);
        grid.setNumColumns(3);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads counts each time the screen comes back, for example after an app launched from
        // the list has been used and recorded.
        refreshUsageData();
        showLockScreenAd();
    }

    private void showLockScreenAd() {
        // Shows the lock-screen ad when either of the two ad gate checks passes.
        if (AdGate.isAdEnabled(getApplicationContext()) || AdGate.isAdAllowed(getApplicationContext())) {
            LockScreenAdManager.getInstance().show(this);
        }
    }

    private void setupUsageList() {
        ListView listView = findViewById(R.id.app_usage_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // When an ad is shown the launch runs from its callback, otherwise right away.
                if (!AdCacheService.showInterstitial(8, getApplicationContext(), new AdEventCallbacks.ActionCallback() {
                    @Override
                    public void onClosed() {
                        // Reads the tapped row only after the ad closes. The launch is recorded
                        // here only when usage access is not granted; the service's foreground
                        // poll also records switches to watched packages.
                        try {
                            AppUsage item = (AppUsage) parent.getItemAtPosition(position);
                            launchApp(item.getPackageName());
                            if (!StatisticService.hasUsageStatsPermission(view.getContext())) {
                                StatisticService.recordUsage(view.getContext(), item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Releases the ad that was shown and loads a fresh one under the same id 8
                        // for the next tap.
                        AdCacheService.destroy(8);
                        AdCacheService.preload(8);
                    }
                })) {
                    // Reached when showInterstitial returns false; repeats the callback's launch
                    // and record steps at once, without the ad reload.
                    try {
                        AppUsage item = (AppUsage) parent.getItemAtPosition(position);
                        launchApp(item.getPackageName());
                        if (!StatisticService.hasUsageStatsPermission(view.getContext())) {
                            StatisticService.recordUsage(view.getContext(), item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        usageAdapter = new AppUsageAdapter();
        listView.setAdapter(usageAdapter);
        // Wires the tab bar listeners once the list is set up.
        setupNavigationTabs(this);
    }

    /**
     * Marks the calling activity's tab in a fixed blue and makes each tab open its screen; any
     * activity other than the two checked types is treated as the settings screen.
     */
    public static void setupNavigationTabs(final Activity activity) {
        TextView currentTab;
        if (activity instanceof StatisticActivity) {
            currentTab = activity.findViewById(R.id.statistic);
        } else if (activity instanceof FreeAppNavigationActivity) {
            currentTab = activity.findViewById(R.id.free_app);
        } else {
            currentTab = activity.findViewById(R.id.settings);
        }
        currentTab.setTextColor(0xFF1296DB);
        activity.findViewById(R.id.statistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(activity, StatisticActivity.class);
            }
        });
        activity.findViewById(R.id.free_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(activity, FreeAppNavigationActivity.class);
            }
        });
        activity.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(activity, AboutActivity.class);
            }
        });
    }

    /**
     * Colors the tab that is the same view object as currentTab as active and the others gray, and
     * swaps each tab's top icon to its clicked or plain variant; a null activity or tab does
     * nothing.
     */
    public static void highlightTab(Activity activity, View currentTab) {
        if (activity == null || currentTab == null) {
            return;
        }
        TextView stat = activity.findViewById(R.id.statistic);
        TextView settings = activity.findViewById(R.id.settings);
        TextView apps = activity.findViewById(R.id.free_app);
        int inactiveColor = Color.parseColor("#A2A2A2");
        int activeColor = Color.parseColor("#166EBA");

        stat.setTextColor(stat == currentTab ? activeColor : inactiveColor);
        setTabIcon(stat, stat == currentTab ? R.mipmap.ic_btm_statistic_click : R.mipmap.ic_btm_statistic);

        settings.setTextColor(settings == currentTab ? activeColor : inactiveColor);
        setTabIcon(settings, settings == currentTab ? R.mipmap.ic_btn_setting_click : R.mipmap.ic_btn_setting);

        apps.setTextColor(apps == currentTab ? activeColor : inactiveColor);
        setTabIcon(apps, apps == currentTab ? R.mipmap.ic_btn_apps_click : R.mipmap.ic_btn_apps);
    }

    private static void setTabIcon(TextView textView, int iconResId) {
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its minimum size first; without them the icon has no size and does not show.
        Drawable drawable = textView.getResources().getDrawable(iconResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    private static void navigateTo(Activity activity, final Class targetActivity) {
        // Tapping the current screen's tab does nothing. Otherwise the new screen starts with a
        // fade and the current one finishes, so tab switches do not pile up on the back stack.
        if (activity.getClass().equals(targetActivity)) {
            return;
        }
        activity.startActivity(new Intent(activity, targetActivity));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    /**
     * Builds one row per watched package that is still installed, using zero launches when the
     * store has no record, then sums totalLaunchCount over those rows and sorts them. Unlike
     * recordUsage, it does not write the default set back to preferences.
     */
    private void refreshUsageData() {
        Set<String> watchedPkgs = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet("watching_pkg", null);
        UsageStore store = new UsageStore(this);
        if (watchedPkgs == null) {
            watchedPkgs = StatisticService.messengerPackages;
        }
        this.appUsageList = new ArrayList<>();
        this.totalLaunchCount = 0;
        for (String pkg : watchedPkgs) {
            AppUsage usage = store.get(pkg);
            if (usage == null) {
                usage = new AppUsage(pkg, 0);
            }
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                // Packages that are not installed are skipped, so they add nothing to
                // totalLaunchCount.
                if (packageInfo == null) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            this.appUsageList.add(usage);
            this.totalLaunchCount += usage.getLaunchCount();

        }
        Collections.sort(this.appUsageList, new Comparator<AppUsage>() {
            @Override
            public int compare(AppUsage left, AppUsage right) {
                // Sorts by launch count, highest first: counts 5, 0 and 3 are listed as 5, 3, 0.
                return right.getLaunchCount() - left.getLaunchCount();
            }
        });
        usageAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the first launcher activity found for the package through its explicit component;
     * does nothing when the package is not installed.
     */
    private void launchApp(String pakageName) {
        PackageInfo pi = null;

        try {
            pi = getPackageManager().getPackageInfo(pakageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        try {
            // When the package has no launcher activity the list is empty and next() throws
            // NoSuchElementException; the catch below absorbs it and nothing starts.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName componentName = new ComponentName(packageName,
                        className);
                launchIntent.setComponent(componentName);
                startActivity(launchIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for usage access only on LOLLIPOP or newer, only when the system usage-access screen
     * exists, and only when access is not yet granted. It runs on each create, so declining means
     * the question comes back next time.
     */
    private void checkUsageAccessPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!StatisticService.isUsageAccessSettingsAvailable(this)) {
            return;
        }
        if (StatisticService.hasUsageStatsPermission(this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Permission Needed")
                .setMessage("Messages needs permission to help you track your Messages open rates")
                .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        intent.putExtra("package", StatisticActivity.this.getPackageName());
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    /**
     * Serves rows straight from appUsageList and reuses row views through the AppUsageViewHolder
     * kept in each view's tag.
     */
    private class AppUsageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return StatisticActivity.this.appUsageList.size();
        }

        @Override
        public Object getItem(int position) {
            return StatisticActivity.this.appUsageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppUsageViewHolder holder;
            if (convertView == null) {
                holder = new AppUsageViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_app_usage, parent, false));
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (AppUsageViewHolder) convertView.getTag();
            }
            holder.bind(StatisticActivity.this.appUsageList.get(position));
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad with id 8 that onCreate preloads and that each shown ad reloads.
        AdCacheService.destroy(8);
        super.onDestroy();
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    private class AppUsageViewHolder {
        View itemView;
        ImageView logoView;
        TextView nameView;
        TextView percentView;
        TextView timeView;
        TextView countView;

        AppUsageViewHolder(View itemView) {
            this.itemView = itemView;
            this.logoView = itemView.findViewById(R.id.logo);
            this.nameView = itemView.findViewById(R.id.app_name);
            this.percentView = itemView.findViewById(R.id.launch_percent);
            this.timeView = itemView.findViewById(R.id.launch_time);
            this.countView = itemView.findViewById(R.id.launch_count);
        }

        /**
         * Fills a row from one usage record, taking the name and icon from the installed app.
         */
        void bind(AppUsage appUsage) {
            ApplicationInfo applicationInfo = null;
            try {
                Log.e(LOG_TAG, "" + appUsage.getPackageName());
                applicationInfo = packageManager.getApplicationInfo(appUsage.getPackageName(), PackageManager.GET_META_DATA);
                nameView.setText(packageManager.getApplicationLabel(applicationInfo));
                Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                logoView.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A recycled row must not keep the previous app's name and icon.
                nameView.setText(appUsage.getPackageName());
                logoView.setImageDrawable(null);
            }
            // A last-used time of 0 means the app was never recorded, so the time field is left
            // empty.
            if (appUsage.getLastUsedTime() == 0) {
                timeView.setText("");
            } else {
                timeView.setText(dateFormat.format(new Date(appUsage.getLastUsedTime())));
            }
            // Integer percentage of all listed launches, rounded down: 3 of 8 launches gives 300 /
            // 8 = 37, shown as "37%". A total of 0 shows "0%" instead of dividing by zero.
            if (totalLaunchCount != 0) {
                percentView.setText((appUsage.getLaunchCount() * 100 / totalLaunchCount) + "%");
            } else {
                percentView.setText("0%");
            }
            countView.setText(appUsage.getLaunchCount() + "");
        }
    }
}
