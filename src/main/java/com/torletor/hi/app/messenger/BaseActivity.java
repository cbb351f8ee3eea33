package com.torletor.hi.app.messenger;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each resumed screen is reported to analytics.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        App.instance.trackScreen(getClass().getSimpleName());
    }
}
