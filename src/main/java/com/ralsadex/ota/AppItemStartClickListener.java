/*
 * Handles a tap on an app row's start button the same way as a download tap: the adapter sends a
 * download message for the row's app unless its lastClickTime is within the last second.
 */
package com.ralsadex.ota;

import android.view.View;

import com.ralsadex.ota.model.AppUpdateInfo;

final class AppItemStartClickListener implements View.OnClickListener {

    final AppListAdapter adapter;
    final AppUpdateInfo app;

    AppItemStartClickListener(AppListAdapter adapter, AppUpdateInfo app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        //only allow click button every 1000ms.
        if (current - adapter.lastClickTime > 1000) {
            adapter.sendMessage(app, AppListAdapter.MSG_ITEM_DOWNLOAD);
        }

    }
}
