package com.ralsadex.mibc.library.view;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives WebActivity's loading bar. activity.errorCode holds the last error code, and a non-zero
 * value at finish shows the error view.
 */
class WebPageClient extends WebViewClient {

    final WebActivity activity;

    WebPageClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) { // load url
        super.onPageStarted(view, url, favicon);
        activity.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {  // load finish
        super.onPageFinished(view, url);
        if (activity.webView != null) activity.webView.setVisibility(View.VISIBLE);
        activity.loadingBar.setVisibility(View.GONE);
        // The view is shown first, then hidden again if an error was recorded.
        if(activity.errorCode != 0){
            if (activity.webView != null) activity.webView.setVisibility(View.GONE);
            activity.showError();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {        // network error
        super.onReceivedError(view, errorCode, description, failingUrl);
        // WebViewClient ERROR_ codes are negative, never 0, so any error marks the load as failed.
        activity.errorCode = errorCode;
    }
}
