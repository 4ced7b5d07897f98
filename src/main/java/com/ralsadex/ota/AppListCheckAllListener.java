package com.ralsadex.ota;

import android.view.View;

final class AppListCheckAllListener implements View.OnClickListener {
    final AppListAdapter adapter;

    AppListCheckAllListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Sends message 206 with no app.
        adapter.sendMessage(null, AppListAdapter.MSG_LIST_CANCEL_ALL);
    }
}
