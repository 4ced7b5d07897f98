/*
 * Retry button handler for the app fragment. Unless a load is already running, it shows the
 * loading view, sets the loading and error flags, and reloads the app list through the download
 * manager.
 */
package com.ralsadex.ota;

import android.util.Log;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final AppFragment fragment;

    RetryClickListener(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.loading) {
            return;
        }
        fragment.showLoading();
        fragment.loading = true;
        fragment.isError = true;
        Log.i("loadAPPList", "mRetry.setOnClickListener");
        fragment.downloadManager.loadAppList(true, fragment);
    }

}
