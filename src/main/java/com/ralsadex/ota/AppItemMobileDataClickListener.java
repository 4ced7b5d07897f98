/*
 * Click handler for one app row that asks the adapter to download that row's app.
 */
package com.ralsadex.ota;

import android.view.View;

import com.ralsadex.ota.model.AppUpdateInfo;

final class AppItemMobileDataClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    /**
     * Fixed at construction, so a row showing another app needs a new listener.
     */
    final AppUpdateInfo app;

    AppItemMobileDataClickListener(AppListAdapter adapter, AppUpdateInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Same message 200 as the throttled listeners, but sent on every click.
        adapter.sendMessage(app, AppListAdapter.MSG_ITEM_DOWNLOAD);
    }
}
