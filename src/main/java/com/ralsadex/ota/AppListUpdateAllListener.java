/*
 * Button handler that sends the adapter its list-wide download message, with null in place of a
 * single app.
 */
package com.ralsadex.ota;

import android.view.View;

final class AppListUpdateAllListener implements View.OnClickListener {
    final AppListAdapter adapter;

    AppListUpdateAllListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Sends message 201 with no app.
        adapter.sendMessage(null, AppListAdapter.MSG_LIST_DOWNLOAD);
    }
}
