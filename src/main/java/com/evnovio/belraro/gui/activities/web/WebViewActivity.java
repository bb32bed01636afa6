/*
 * Shows a web page whose URL arrives in the "KEY_URL" extra, with JavaScript on and followed links
 * kept inside the same WebView. Without any extras, the activity finishes at once.
 */
package com.evnovio.belraro.gui.activities.web;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.permission.ui.LocalizedActivity;

import com.evnovio.belraro.R;

public class WebViewActivity extends LocalizedActivity {

    public class UrlOverrideClient extends WebViewClient {
        public UrlOverrideClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // letting the system hand the link to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // With extras present but no KEY_URL entry, url is null.
            String url = args.getString("KEY_URL");
            WebView web = findViewById(R.id.webView);
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new UrlOverrideClient());
            // Transparent, so the layout background shows through the page.
            web.setBackgroundColor(Color.TRANSPARENT);
            web.getSettings().setJavaScriptEnabled(true);
            web.loadUrl(url);
        } else {
            finish();
        }
    }
}
