/*
 * Cancel button handler: each tap sends the download-cancel message for the fragment's current app
 * through sendMessageOnce.
 */
package com.ralsadex.ota.aota;

import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 取消键
final class CancelClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    CancelClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.sendMessageOnce(fragment.appUpdateInfo,AppListAdapter.MSG_ITEM_DOWNLOAD_CANCEL);
    }
}
