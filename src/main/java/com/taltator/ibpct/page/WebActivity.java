/*
 * Screen that shows one web page. The string start puts the URL and title into the intent, and
 * onCreate reads both back to set the title bar and load the page in a WebView with JavaScript
 * enabled. The int start only chooses one of two agreement paths on the server's base URL, with
 * its title, and then calls the string start.
 */
package com.taltator.ibpct.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.remote.own.api.btv.BtvWebApi;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Shows one web page of the server, with its title in the title bar. The int form opens an
 * agreement page by its code: 355 the privacy statement, 79 the terms of service.
 */
public class WebActivity extends BaseActivity {

    private static final String URL_K = "url_k";
    private static final String TITLE_K = "title_k";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL_K, url);
        intent.putExtra(TITLE_K, title);
        context.startActivity(intent);
    }

    public static void start(Context context, int code) {
        // Only 355 selects the privacy page; every other code, not just 79, opens the terms of
        // service.
        if (code == 355) {
            // The path is appended straight to getBaseUrl, so that URL has to end with a slash to
            // form a valid address.
            start(context, BtvWebApi.getInstance().getBaseUrl() + "common/agreement/privacy-policy", context.getString(R.string.privacy_statement));
        } else {
            start(context, BtvWebApi.getInstance().getBaseUrl() + "common/agreement/service-agreement", context.getString(R.string.terms_of_service));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        // A launch without TITLE_K passes null as the title.
        getCustomTitleView().setTitleContent(getIntent().getStringExtra(TITLE_K));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links open inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL_K));
    }
}
