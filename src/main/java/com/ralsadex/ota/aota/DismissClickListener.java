/*
 * Close button handler that dismisses the detail fragment on each tap, without sending any
 * message.
 */
package com.ralsadex.ota.aota;

import android.view.View;

// 退出键
final class DismissClickListener implements View.OnClickListener {

    final AppDetailFragment fragment;

    DismissClickListener(AppDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
