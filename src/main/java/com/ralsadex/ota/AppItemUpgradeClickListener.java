/*
 * Handles a tap on an app row's upgrade button by having the shared adapter send a download-cancel
 * message for that row's app.
 */
package com.ralsadex.ota;

import android.view.View;

import com.ralsadex.ota.model.AppUpdateInfo;

final class AppItemUpgradeClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppUpdateInfo app;

    AppItemUpgradeClickListener(AppListAdapter adapter, AppUpdateInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        adapter.sendMessage(app, AppListAdapter.MSG_ITEM_DOWNLOAD_CANCEL);
    }
}
