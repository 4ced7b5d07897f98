/*
 * Failed-download retry handler: each tap sends the same download message as the first-download
 * button, with no time check.
 */
package com.ralsadex.ota.aota;

import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 下载失败重新下载
final class RetryDownloadClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    RetryDownloadClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendMessageOnce(fragment.appUpdateInfo, AppListAdapter.MSG_ITEM_DOWNLOAD);
    }
}
