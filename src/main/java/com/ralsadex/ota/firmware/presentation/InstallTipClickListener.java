/*
 * Click handler that starts FotaHelpActivity with an explicit intent built from the fragment's
 * activity. The start goes through the fragment, so the fragment must still be attached to an
 * activity when the click arrives.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.Intent;
import android.view.View;

import com.ralsadex.ota.FotaHelpActivity;

/**
 * Tap on the instruction link of the install dialog: opens the help screen.
 */
final class InstallTipClickListener implements View.OnClickListener {
    final FirmwareFragment fragment;

    InstallTipClickListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), FotaHelpActivity.class));
    }
}
