/*
 * Shows per-app launch counts under an ad row and a chart row. The "position" extra picks the ad
 * slots: 48 uses slots 48 and 49, any other value uses 50 and 51. onCreate preloads both slots,
 * then either finishes at once or records the show, builds the list and posts loadItems. Leaving
 * through the home button or back opens StatisticActivity and shows the matching exit
 * interstitial. onDestroy releases the in-list slot.
 */
package com.torletor.hi.app.messenger.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.hi.app.messenger.R;
import com.torletor.hi.app.messenger.StatisticActivity;
import com.torletor.hi.app.messenger.ads.external.util.AdPrefs;
import com.torletor.hi.app.messenger.ads.internal.bean.LocationInfoBean;
import com.torletor.hi.app.messenger.ads.internal.loader.callback.AdEventCallbacks.ActionCallback;
import com.torletor.hi.app.messenger.ads.internal.lock.LockState;
import com.torletor.hi.app.messenger.ads.internal.lock.LockUtils;
import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;
import com.torletor.hi.app.messenger.usage.AppUsage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticResultActivity extends AppCompatActivity {
    private RecyclerView  recyclerView;
    /**
     * Also read inside the adapter's onCreateViewHolder, where it decides which slot the ad row
     * uses.
     */
    private int position = 48;
    private PackageManager packageManager;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, StatisticResultActivity.class);
        intent.putExtra("position", position);
        // NEW_TASK is required when starting from a context that is not an Activity, such as a
        // service or receiver.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getIntent().getIntExtra("position", 48);
        if(position == 48) {
            AdCacheService.preload(48);//发起广告请求
            AdCacheService.preload(49);//发起广告请求
        }else{
            AdCacheService.preload(50);//发起广告请求
            AdCacheService.preload(51);//发起广告请求
        }
        long lastTime = AdPrefs.getLastPopupTime(getApplicationContext());
        long currentTime = System.currentTimeMillis();
        // Finishes without a layout if another popup was recorded less than 10 seconds ago, the
        // lock check reports locked, or LockState.showing is set. Example: a popup 4000 ms ago is
        // under 10000, so the page closes. In that case recyclerView stays null and loadItems is
        // never posted, but onDestroy still releases the preloaded slot.
        if ((currentTime - lastTime) < 1000 * 10 || LockUtils.isLocked(getApplicationContext())|| LockState.showing) {
            finish();
        } else {
            // Both stamps are written only on the path that shows the page, so refused launches do
            // not extend the 10-second window.
            AdPrefs.setLastPopupTime(getApplicationContext(), System.currentTimeMillis());
            AdPrefs.setLastStatisticTime(getApplicationContext(), System.currentTimeMillis());
            setContentView(R.layout.activity_statistic_result);
            ActionBar actionBar = getSupportActionBar();
            // Relies on the theme providing an action bar; getSupportActionBar returns null
            // otherwise.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.usage_statistics);

            packageManager = getPackageManager();

            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // Posting defers the usage query until after onCreate returns, still on the main
            // thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadItems();
                }
            });

            LocationInfoBean bean = new LocationInfoBean(this);
            Map<String, String> map = new HashMap<String, String>();
            map.put("country", bean.getCountry());
            // Position 48 is reported as "unlock" and every other position as "apkclean".
            map.put("position", (position == 48? "unlock" : "apkclean"));
            String eventID = "enter_" + this.getClass().getSimpleName() + "_activity_count";
            MobclickAgent.onEvent(this, eventID, map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // StatisticActivity is started before this activity finishes. The interstitial is
            // requested last, after finish, using the application context.
            startActivity(new Intent(this, StatisticActivity.class));
            finish();
            loadExitAd();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the home button; super.onBackPressed finishes the activity.
        startActivity(new Intent(this, StatisticActivity.class));
        super.onBackPressed();
        loadExitAd();
    }

    /**
     * Reads the usage list once; the adapter keeps that list and never reloads it.
     */
    private void loadItems() {
        final List<AppUsage> items = UsageStatistics.getAppUsages(getApplicationContext());

        if (recyclerView != null) {
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Here position is the activity field, the ad slot choice, not an adapter
                    // position. View type 0 gets the ad layout, 1 the chart layout, and any other
                    // type a usage row.
                    return viewType == 0 ? new AdViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(
                                    R.layout.item_app_result_ad, parent, false),position)
                            : viewType == 1
                                    ? new ChartViewHolder(LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.item_app_result_chart, parent, false))
                                    : new AppUsageViewHolder(LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.item_app_result_usage, parent, false), packageManager);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    int type = getItemViewType(position);
                    // The ad row calls AdCacheService.show on every bind, including each time it
                    // is recycled back into view.
                    if (type == 0) {
                        ((AdViewHolder) holder).loadAd();
                    } else if (type == 1) {
                        // the chart row needs no binding
                    } else {
                        ((AppUsageViewHolder) holder).bind(items.get(position - 2));
                    }
                }

                @Override
                public int getItemCount() {
                    // Two fixed rows plus one per app, so an empty list still yields the ad and
                    // chart rows.
                    return items.size() + 2;
                }

                @Override
                public int getItemViewType(int position) {
                    return position == 0 ? 0 : position == 1 ? 1 : 2;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the in-list slot is released here; the interstitial slots are released in their
        // onClosed callbacks.
        AdCacheService.destroy(position == 48 ? 48 : 50);
        super.onDestroy();
    }

    private void loadExitAd() {
        // 开启退出
        if(position == 48) {
            AdCacheService.showInterstitial(49, getApplicationContext(), new ActionCallback() {
                @Override
                public void onClosed() {
                    // Releasing and preloading again keeps the slot ready for the next exit; slot
                    // 51 below follows the same pattern.
                    AdCacheService.destroy(49);
                    AdCacheService.preload(49);
                }
            });
        }else{
            AdCacheService.showInterstitial(51, getApplicationContext(), new ActionCallback() {
                @Override
                public void onClosed() {
                    AdCacheService.destroy(51);
                    AdCacheService.preload(51);
                }
            });
        }
    }

    public static class ChartViewHolder extends RecyclerView.ViewHolder {

        public ChartViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;
        /**
         * 48 selects slot 48; any other value selects slot 50.
         */
        private final int adPosition;

        public AdViewHolder(View itemView, int pos) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container);
            adPosition = pos;
        }

        public void loadAd() {
            if(adPosition == 48) {
                AdCacheService.show(48, adContainer);
            }else{
                AdCacheService.show(50, adContainer);
            }
        }
    }

    public static class AppUsageViewHolder extends RecyclerView.ViewHolder {
        View              rootView;
        ImageView         logo;
        TextView          appNameView;
        TextView          launchCountView;
        private final PackageManager packageManager;

        public AppUsageViewHolder(View itemView, PackageManager packageManager) {
            super(itemView);
            this.rootView = itemView;

            logo = rootView.findViewById(R.id.logo);
            appNameView = rootView.findViewById(R.id.app_name);
            launchCountView = rootView.findViewById(R.id.launch_count);

            this.packageManager = packageManager;
        }

        /**
         * Looks up label and icon through PackageManager by package name; a package that is no
         * longer installed falls into the catch.
         */
        void bind(AppUsage appUsage) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        appUsage.getPackageName(), PackageManager.GET_META_DATA);
                appNameView.setText(packageManager.getApplicationLabel(applicationInfo));
                Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
                logo.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A recycled row must not keep the previous app's name and icon.
                appNameView.setText(appUsage.getPackageName());
                logo.setImageDrawable(null);
            }
            // Concatenating with "" turns the count into text; passing the int directly to setText
            // would treat it as a string resource id.
            launchCountView.setText(appUsage.getLaunchCount() + "");
        }
    }
}
