/*
 * Once the state text has faded out, sets it to the checking-for-updates message before
 * ChainedAnimationListener fades it back in.
 */
package com.ralsadex.ota.firmware.presentation;

import com.ralsadex.ota.R;
import com.ralsadex.ota.utils.Logger;

final class CheckingAnimationListener implements SceneTextView.ExtraAnimationListener {
    final FirmwareFragment fragment;

    CheckingAnimationListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd() {
        Logger.debug(FirmwareFragment.TAG, "onChecking onAnimationEnd");
        this.fragment.tvStateMessage.setText(R.string.checkUpdates);
    }
}
