/*
 * After the state text fades out in the downloading scene, shows the pausing text and fades in the
 * progress bar. The pause reason or a verified state can rule this out.
 */
package com.ralsadex.ota.firmware.presentation;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.ralsadex.ota.R;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

final class DownloadingAnimationListener implements SceneTextView.ExtraAnimationListener {
    final FirmwareFragment fragment;

    @Override
    public void onAnimationEnd() {
        Logger.debug(FirmwareFragment.TAG, "onDownloading onAnimationEnd");
        // Skipped when the fragment-wide pause reason is 5 or 8, or when the presenter is already
        // VERIFIED. In those cases the text and progress bar are left untouched.
        if (FirmwareFragment.PAUSE_REASON != 5 && FirmwareFragment.PAUSE_REASON != 8 && Ota.State.VERIFIED != FirmwarePresenter.getInstance().currentState()) {
            this.fragment.tvStateMessage.setText(R.string.fratio_pausing);
            this.fragment.pbProgress.setVisibility(View.VISIBLE);
            this.fragment.pbProgress.startAnimation(AnimationUtils.loadAnimation(this.fragment.getContext(), R.anim.abc_fade_in));
        }
    }

    DownloadingAnimationListener( FirmwareFragment fragment) {
        this.fragment = fragment;
    }
}
