/*
 * Open button handler. If the shown app's package name equals the hosting activity's own package,
 * the tap only dismisses the fragment. Any other package sends the installed-item click message
 * through sendMessageOnce.
 */
package com.ralsadex.ota.aota;

import android.text.TextUtils;
import android.view.View;

import com.ralsadex.ota.AppListAdapter;

// 打开键
final class OpenOrDismissClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    OpenOrDismissClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.equals(fragment.appUpdateInfo.getPackageName(),
                fragment.getActivity().getPackageName())) {
            fragment.dismiss();
        } else {
            fragment.sendMessageOnce(fragment.appUpdateInfo, AppListAdapter.MSG_LIST_INSTALLED_ITEM_CLICK);
        }
    }
}
