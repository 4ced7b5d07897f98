/*
 * Pause button handler: each tap sends the download-pause message for the fragment's current app
 * through sendMessageOnce.
 */
package com.ralsadex.ota.aota;

import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 暂停键
final class PauseClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    PauseClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendMessageOnce(fragment.appUpdateInfo, AppListAdapter.MSG_ITEM_DOWNLOAD_PAUSE);
    }
}
