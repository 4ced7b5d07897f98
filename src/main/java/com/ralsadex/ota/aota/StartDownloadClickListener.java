/*
 * First-download button handler: each tap sends the download message for the fragment's current
 * app through sendMessageOnce, with no time check.
 */
package com.ralsadex.ota.aota;

import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 下载键，首次下载
final class StartDownloadClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    StartDownloadClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendMessageOnce(fragment.appUpdateInfo, AppListAdapter.MSG_ITEM_DOWNLOAD);
    }
}
