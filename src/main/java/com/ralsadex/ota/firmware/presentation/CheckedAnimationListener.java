/*
 * Once the state text has faded out, sets it to the update-found message, which then fades back in
 * through ChainedAnimationListener.
 */
package com.ralsadex.ota.firmware.presentation;

import com.ralsadex.ota.R;
import com.ralsadex.ota.utils.Logger;

final class CheckedAnimationListener implements SceneTextView.ExtraAnimationListener {
    final FirmwareFragment fragment;

    @Override
    public void onAnimationEnd() {
        Logger.debug(FirmwareFragment.TAG, "onChecked onAnimationEnd");
        this.fragment.tvStateMessage.setText(R.string.updateFound);
    }

    CheckedAnimationListener(FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
