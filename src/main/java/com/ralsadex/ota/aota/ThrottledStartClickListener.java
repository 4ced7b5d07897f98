/*
 * Start-download handler that sends the download message only when more than 1000 ms have passed
 * since the fragment's lastTimestamp. This class never updates that timestamp.
 */
package com.ralsadex.ota.aota;

import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 开始下载键，下载到更新
final class ThrottledStartClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    ThrottledStartClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The check is strict, so a tap exactly 1000 ms after lastTimestamp is still ignored.
        if (System.currentTimeMillis() - fragment.lastTimestamp > 1000L) {
            fragment.sendMessageOnce(fragment.appUpdateInfo, AppListAdapter.MSG_ITEM_DOWNLOAD);
        }
    }
}
