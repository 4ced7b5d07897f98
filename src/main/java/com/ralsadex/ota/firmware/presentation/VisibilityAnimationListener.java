/*
 * Applies a stored visibility to a SceneTextView as soon as the animation starts. End and repeat
 * events do nothing.
 */
package com.ralsadex.ota.firmware.presentation;

import android.view.animation.Animation;

final class VisibilityAnimationListener implements Animation.AnimationListener {

    final int visibility;
    final SceneTextView view;


    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Runs at the start of the animation, not at its end.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        this.view.setVisibility(this.visibility);
    }

    VisibilityAnimationListener(SceneTextView view, int visibility) {
        this.view = view;
       this.visibility = visibility;
    }
}
