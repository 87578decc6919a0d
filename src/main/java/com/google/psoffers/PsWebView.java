/*
 * Activity that loads the linkUrl of the Defender passed as the "info" extra into a full-screen
 * WebView with JavaScript on.
 */
package com.google.psoffers;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.dmservice.Defender;

/**
 * Shows the page of the "info" extra's linkUrl.
 */
public class PsWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Defender defender = (Defender) getIntent().getSerializableExtra("info");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(defender.linkUrl);
    }
}
