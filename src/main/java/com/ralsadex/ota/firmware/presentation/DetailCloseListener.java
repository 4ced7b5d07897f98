/*
 * Click handler that dismisses the detail fragment when the view it is set on is clicked.
 */
package com.ralsadex.ota.firmware.presentation;

import android.view.View;

final class DetailCloseListener implements View.OnClickListener {
    final FirmwareDetailFragment fragment;

    DetailCloseListener(FirmwareDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dismiss();
    }
}
