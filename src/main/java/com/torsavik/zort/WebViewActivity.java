/*
 * Sets the app-wide locale from UserAuthen.lang before the layout is inflated, then shows the page
 * from the "rturl" extra in a WebView with JavaScript turned on. The title comes from "headertext"
 * only when that extra is present.
 */
package com.torsavik.zort;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavik.data.UserAuthen;

import java.util.Locale;

/**
 * Shows the page given in "rturl", titled by "headertext" when that is given.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is trimmed and lower-cased first, so " EN " also selects English; any other
        // value, such as "ja", falls to Thai.
        if (UserAuthen.lang.trim().toLowerCase().equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // The locale has to be set before this call so that the layout's strings resolve in the
        // chosen language.
        setContentView(R.layout.activity_webview);

        String headertext = getIntent().getStringExtra("headertext");
        // With no "headertext" extra, the screen keeps its default title.
        if (headertext != null) setTitle(headertext);

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of an external browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("rturl"));
    }
}
