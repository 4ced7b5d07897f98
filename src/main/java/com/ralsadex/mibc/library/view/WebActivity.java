/*
 * Shows the URL from the "url" extra in a WebView under an action bar titled by the "title" extra,
 * and finishes at once when that URL is empty. loadPage adds an http scheme when one is missing,
 * installs WebPageClient, removes three named JavaScript interfaces and loads the page. Leaving
 * through back or the up arrow also relaunches the notification message's startActivityIntent when
 * that intent resolves. onDestroy detaches and destroys the WebView.
 */
package com.ralsadex.mibc.library.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.view.entity.Message;

public class WebActivity extends Activity {
    private static final String TAG = WebActivity.class.getSimpleName();

    WebView webView;

    ProgressBar loadingBar;

    int errorCode;

    private ActionBar actionBar;

    private WebSettings webSettings;

    private String url;
    private RelativeLayout webViewParent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19 and below the library's consentStyle theme is applied. It must come before
        // setContentView so the layout is inflated with it.
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            setTheme(R.style.consentStyle);
        }

        // getActionBar returns null when the theme has no action bar, hence the check below.
        actionBar = getActionBar();
        setContentView(R.layout.activity_webview);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }

        webViewParent = (RelativeLayout) findViewById(R.id.webViewParent);

        webView = (WebView) findViewById(R.id.webview);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        url = getIntent().getStringExtra("url");

        if (!TextUtils.isEmpty(url)) {
            Logger.info(TAG, "url is = %s ", url);
            loadPage();
        } else {
            Logger.info(TAG, "url is Null!");
            finish();
            return;
        }

    }

    private void loadPage() {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        // The client gets this activity as its constructor argument.
        webView.setWebViewClient(new WebPageClient(this));

        // The interfaces are removed before the first page loads.
        removeJavascriptInterfaces(webView);

        webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(uri.toString());
    }

    final void showError() {
        Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 点击返回箭头时
            case android.R.id.home:
                // The up arrow runs the same path as the back key, including the relaunch of
                // startActivityIntent.
                onBackPressed();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first; the message's activity is started afterwards, then
        // this activity finishes.
        super.onBackPressed();
        //返回主activity
        try {
            Message message = getIntent().getParcelableExtra("EXTRA_MESSAGE");
            if (message != null
                    && message.startActivityIntent != null
                    && getPackageManager().resolveActivity(message.startActivityIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(message.startActivityIntent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the layout still holds the WebView.
        releaseWebView();
        super.onDestroy();
    }

    private void releaseWebView() {
        if (webView != null && webViewParent != null) {
            // Detached from its parent before destroy. Setting the field to null afterwards makes
            // a second call a no-op.
            webViewParent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Each removal has its own try, so a failure on one name does not skip the others.
     */
    private void removeJavascriptInterfaces(WebView webView) {
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.removeJavascriptInterface("accessibility");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
