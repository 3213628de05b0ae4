/*
 * Shows the page at a given URL full screen, with a close button. The URL travels in the "url"
 * extra from start to onCreate.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a page of the SDK (account binding and the like) in a WebView over the game.
 */
public class FloatWebViewActivity extends BaseActivity {

    /**
     * Starts from an Activity, so this needs no new-task flag, unlike BaseActivity.start.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FloatWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_float_webview_layout"));
        WebView webView = (WebView) findViewById(id("ln_float_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // leaving it for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        // The close view must be in the layout set above, so this call comes after setContentView.
        finishOnClick("ln_float_webview_close");
    }
}
