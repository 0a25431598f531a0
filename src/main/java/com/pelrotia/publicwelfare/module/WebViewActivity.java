/*
 * Shows a web page, given by the "url" intent extra, in a WebView with JavaScript and DOM storage
 * on and caching off. The title bar starts with the "title" extra and is then replaced by each
 * loaded page's own title. The WebViewClient keeps link navigation inside the view, drives the
 * swipe-refresh spinner from page start and finish, and cancels loading on certificate errors.
 * Pulling to refresh calls onRefresh, whose body is empty.
 */
package com.pelrotia.publicwelfare.module;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.publicwelfare.R;

/**
 * webview界面
 *
 */
public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Without a title extra, the title view keeps its layout text until onPageFinished sets
        // the page title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView.loadUrl(url);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
    private void initView() {
        titleView = findViewById(R.id.title_view);
        swipeRefreshLayout = findViewById(R.id.my_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above, HTTP subresources are blocked on HTTPS pages; earlier
            // versions keep the platform default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    public void onRefresh() {

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "http", https included, is loaded in this same WebView. Because
            // every URL returns true, other schemes such as tel: or mailto: are neither loaded
            // here nor handed to another app.
            if (url.contains("http")) {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!TextUtils.isEmpty(view.getTitle())) {
                titleView.setText(view.getTitle());
            }
            // Stops the spinner now and again one second later, which covers the case where the
            // runnable posted in onPageStarted runs after this callback.
            swipeRefreshLayout.setRefreshing(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000L);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Posting defers setRefreshing to the view's message queue rather than calling it
            // inside the callback.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

    }
}
