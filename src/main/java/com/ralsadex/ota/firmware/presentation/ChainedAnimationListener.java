/*
 * Ends a fade-out by running the caller's callback and then starting a fade-in on the same view.
 * Any change the callback makes, such as new text, happens while the view is faded out.
 */
package com.ralsadex.ota.firmware.presentation;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralsadex.ota.R;

final class ChainedAnimationListener implements Animation.AnimationListener {
    final SceneTextView.ExtraAnimationListener listener;
    final SceneTextView view;

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The callback runs before the fade-in starts, so its changes are already in place when
        // the view reappears.
        this.listener.onAnimationEnd();
        view.startAnimation(AnimationUtils.loadAnimation(
                this.view.getContext(), R.anim.abc_fade_in));
    }

    ChainedAnimationListener(SceneTextView view, SceneTextView.ExtraAnimationListener listener) {
        this.view = view;
        this.listener = listener;
    }
}
