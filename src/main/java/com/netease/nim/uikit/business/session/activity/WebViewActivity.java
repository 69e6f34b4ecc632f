/*
 * Shows one web page in a WebView under a toolbar whose title comes from the intent. start packs
 * the title and URL into extras, and onCreate reads them back. A back press first moves back
 * through the pages visited here and closes the screen only when none are left.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.soltetec.im.R;

/**
 * 网页：标题栏显示标题，在应用内打开网址
 */
public class WebViewActivity extends UI {

    /**
     * Extra keys that start writes and onCreate reads; the two must match.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ToolBarOptions options = new NimToolBarOptions();
        // A missing title leaves titleString null and titleId 0, so setToolBar sets no title.
        options.titleString = getIntent().getStringExtra(EXTRA_TITLE);
        setToolBar(R.id.toolbar, options);

        webView = findView(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
