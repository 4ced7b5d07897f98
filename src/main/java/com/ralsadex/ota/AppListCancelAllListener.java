/*
 * Button handler that sends the adapter its list-wide cancel-all message, with null in place of a
 * single app.
 */
package com.ralsadex.ota;

import android.view.View;

final class AppListCancelAllListener implements View.OnClickListener {
    final AppListAdapter adapter;

    AppListCancelAllListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Sends message 206 with no app.
        adapter.sendMessage(null, AppListAdapter.MSG_LIST_CANCEL_ALL);
    }
}
