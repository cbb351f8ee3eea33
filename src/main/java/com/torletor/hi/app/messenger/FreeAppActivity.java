/*
 * Shows one web page in a WebView with an ad banner below it. launch packs the URL and labels into
 * the intent, and onCreate loads that URL while keeping http and https links inside the same view.
 * The ad with key 37 is preloaded in onCreate, shown into adContainer in onResume and destroyed in
 * onDestroy, so those three calls must keep using the same key.
 */
package com.torletor.hi.app.messenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torletor.hi.app.messenger.ads.internal.service.AdCacheService;

public class FreeAppActivity extends BaseActivity {
    private FrameLayout adContainer;

    public static void launch(Context context, String url, String appLabel, int logoResId) {
        Intent intent = new Intent(context, FreeAppActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_applabel", appLabel);
        intent.putExtra("extra_logo", logoResId);
        // NEW_TASK lets callers start this activity from a context that is not an activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // The up button closes the screen, and super still runs for every item, including that
        // one.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the ad before the layout is built, so it may be ready by the time
        // onResume shows it.
        AdCacheService.preload(37);
        setContentView(R.layout.activity_free_app2);
        adContainer = findViewById(R.id.ad_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView myWebView = findViewById(R.id.web_app);
        WebSettings webViewSettings = myWebView.getSettings();  // Get the settings from the view
        if (webViewSettings != null) {
            webViewSettings.setJavaScriptEnabled(true);  // Turn on javascript
            // The app cache path is set only when a cache directory exists, and caching stays off
            // otherwise.
            if (getCacheDir() != null) {
                webViewSettings.setAppCachePath(getCacheDir().getAbsolutePath());
                webViewSettings.setAppCacheEnabled(true);  // Turn on caching
            }
            webViewSettings.setDomStorageEnabled(true);  // Turn on DOM storage
            webViewSettings.setDisplayZoomControls(false);  // Disable default zoom controls
            webViewSettings.setBuiltInZoomControls(true);  // Turn on Android zoom controls
            webViewSettings.setSupportZoom(true);  // Turn on zooming
            webViewSettings.setAllowContentAccess(false); // Disable access to content providers by webpages loaded in this WebView
        }

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A toast appears for each error the WebView reports through this callback.
                Toast.makeText(FreeAppActivity.this, "Failed to open web page", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Both clients are attached first, so this first load already goes through them.
        myWebView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is shown again when the user comes back to this
        // screen.
        AdCacheService.show(37, adContainer);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad with key 37 before the activity itself is torn down.
        AdCacheService.destroy(37);
        super.onDestroy();
    }
}
