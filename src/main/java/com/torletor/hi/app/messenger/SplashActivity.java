package com.torletor.hi.app.messenger;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity and the notification's target: opens the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StatisticActivity.class));
        finish();
    }
}
