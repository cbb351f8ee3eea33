/*
 * Builds the settings screen: it highlights its own tab, wires the shared navigation tabs, and
 * binds one switch to the default-preferences key key_notification_state. The switch reads that
 * key on creation and writes it on each toggle.
 */
package com.torletor.hi.app.messenger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Settings tab. Its switch turns StatisticService's ongoing notification on and off.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatisticActivity.highlightTab(this, findViewById(R.id.settings));
        StatisticActivity.setupNavigationTabs(this);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Switch notification = findViewById(R.id.notification);
        // A missing key reads as true, so the switch starts on until the user first turns it off.
        notification.setChecked(prefs.getBoolean("key_notification_state", true));
        // The listener is attached only after setChecked, so restoring the saved state does not
        // trigger a write back to the same key.
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes to disk asynchronously, but reads in the same process see the new
                // value at once.
                prefs.edit().putBoolean("key_notification_state", isChecked).apply();
            }
        });
    }
}
