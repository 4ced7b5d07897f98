/*
 * Swipe-to-refresh handler for the app fragment. It ignores the gesture while the fragment's
 * loading flag is set; otherwise it sets the flag and reloads the app list through the download
 * manager.
 */
package com.ralsadex.ota;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AppFragment fragment;

    RefreshListener(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.loading) {
            return;
        }
        fragment.loading = true;
        Log.i("loadAPPList", "swipeRefreshLayout.setOnRefreshListener");
        fragment.downloadManager.loadAppList(true, fragment);
    }
}
